#!/usr/bin/env bash
# Android's build step, run by Maven in generate-sources: puts each unpacked AAR's classes on the
# class path (target/classes), generates R for the app, the framework and every library package
# with Debian's aapt, packages target/resources.ap_ and tells Robolectric where both are.
set -euo pipefail
T=target
res=()
packages=beta.framework.android
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for file in "$T"/aars/*.aar; do
  aar="${file%.aar}"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ]; then unzip -qqo "$aar/classes.jar" -d "$T/classes" -x 'META-INF/*' || true; fi
  if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then packages="$packages:$pkg"; fi
done
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.e.schulte
PROPS
