/*
 * Checks the running app's version against a required minimum and opens the app's store listing.
 * checkVersion stores the minimum and sends a broadcast when the app is older than it.
 * isVersionInvalid repeats that test later from the stored minimum. openGP prefers the Play Store
 * app and otherwise opens the web listing.
 */
package beta.framework.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import beta.framework.android.FrameworkLoader;

public class VersionControl {

    /**
     * compareVersions is true only when the minimum is greater, so equal versions are valid.
     * Example: minimum "2.1" against app "2.0.5" compares 2 with 2, then 1 with 0, and the result
     * is invalid. Input that cannot be parsed yields false, so it counts as valid. The minimum is
     * saved whatever the result.
     */
    public static boolean checkVersion(String minAppVersion) {
        boolean isValidVersion = !compareVersions(minAppVersion, FrameworkLoader.getAppVersion());
        SharedPreferencesManager.setMinAppVersion(minAppVersion);
        if (!isValidVersion) {
            // Receivers must register for this exact action string to react to an outdated app.
            Intent intent = new Intent("broadcast_update_app_version");
            FrameworkLoader.getContext().sendBroadcast(intent);
        }
        return isValidVersion;
    }

    public static boolean isVersionInvalid() {
        return compareVersions(SharedPreferencesManager.getMinAppVersion(), FrameworkLoader.getAppVersion());
    }

    /**
     * Returns true only when v1 is greater than v2. The dot-separated parts are compared as
     * numbers from the left, a missing part counting as 0, so "2.0" is greater than "1.10". A null
     * or non-numeric input returns false.
     */
    public static boolean compareVersions(String v1, String v2) {
        boolean bool = false;
        try {
            String[] p1 = v1.split("\\."), p2 = v2.split("\\.");
            int cmp = 0;
            for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
                int it1 = i < p1.length ? Integer.parseInt(p1[i]) : 0;
                int it2 = i < p2.length ? Integer.parseInt(p2[i]) : 0;
                // Only the first differing part decides the result. Later parts are still parsed,
                // so a non-numeric part anywhere lands in the catch and gives false.
                if (cmp == 0) cmp = Integer.compare(it1, it2);
            }
            bool = cmp > 0;
        } catch (Exception ex) {
        }
        return bool;
    }

    public static void openGP() {
        Context context = FrameworkLoader.getContext();
        if (context == null) {
            return;
        }
        final String packageName = context.getPackageName();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        final PackageManager pm = context.getPackageManager();
        boolean appStoreOpened = false;
        // Only the resolver from the com.android.vending package is used; other apps that handle
        // market links are skipped.
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
            if (!resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                continue;
            }

            ActivityInfo activity = resolveInfo.activityInfo;
            final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setComponent(name);
            context.startActivity(intent);
            appStoreOpened = true;
            break;
        }
        // Without the Play Store app, the listing opens through the web URL in whatever app
        // handles it.
        if (!appStoreOpened) {
            Uri fallbackUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            context.startActivity(new Intent(Intent.ACTION_VIEW, fallbackUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
