package beta.framework.android.util;

import java.util.Locale;

import beta.framework.android.FrameworkLoader;

/**
 * Locale helpers based on the FrameworkLoader locale setting.
 */
public class LocaleUtils {

    /**
     * Builds a Locale from FrameworkLoader's language tag (e.g. "en"); falls back to the default
     * locale when the tag is empty.
     */
    public static Locale getLocale() {
        String tag = FrameworkLoader.getLocale();
        if (GeneralUtils.isNullOrEmpty(tag)) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(tag.replace('_', '-'));
    }
}
