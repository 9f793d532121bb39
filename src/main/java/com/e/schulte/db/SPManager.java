/*
 * Reads the app's settings from the default SharedPreferences, which are fetched with the
 * framework context on first use and then kept in a static field. Each getter reads one key from
 * PrefsBundleKeys with a fallback for a missing key: the size is parsed from a string with default
 * "5", and every other setting is a boolean defaulting to false.
 */
package com.e.schulte.db;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import beta.framework.android.FrameworkLoader;
import beta.framework.android.util.SharedPreferencesManager;

import com.e.schulte.constants.PrefsBundleKeys;

public class SPManager extends SharedPreferencesManager {
    public static SharedPreferences defSp;
    /**
     * Fetched on first use, so FrameworkLoader must have a context by then; later calls reuse the
     * stored instance.
     */
    protected static SharedPreferences getSp() {
        if (defSp == null)
            defSp = PreferenceManager.getDefaultSharedPreferences(FrameworkLoader.getContext());
        return defSp;
    }

    public static int getSizeSettings() {
        // The value is stored as text, so "6" gives 6; non-numeric text makes parseInt throw
        // NumberFormatException, and a stored value that is not a string makes getString throw
        // ClassCastException.
        return Integer.parseInt(getSp().getString(PrefsBundleKeys.SP_SETTINGS_SIZE,"5"));
    }

    public static boolean getMixSettings() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_MIX,false);
    }

    public static boolean getHideSettings() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_HIDE,false);
    }

    public static boolean getSwitchModSettings() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_SWITCH_MOD,false);
    }

    public static boolean getTextColorSettings() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_TEXT_COLOR,false);
    }

    public static boolean getBgColorSettings() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_BG_COLOR,false);
    }

    public static boolean getAnimTextSettings() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_ANIM_TEXT,false);
    }

    public static boolean getAnimReset() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_RESET_ANIM,false);
    }

    public static boolean getRadDot() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_DOT,false);
    }

    public static boolean getLetter() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_LETTER,false);
    }

    public static boolean getCircle() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_CIRCLE,false);
    }

    public static boolean getChangeBg() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_CHANGE_COLOR,false);
    }
    public static boolean getRedBlack() {
        return getSp().getBoolean(PrefsBundleKeys.SP_SETTINGS_RED_BALCK,false);
    }
}
