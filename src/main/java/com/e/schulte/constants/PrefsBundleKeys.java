/*
 * Names the preference keys under which the settings are stored; SPManager reads each of them from
 * the default shared preferences, the size as a string and the rest as booleans.
 */
package com.e.schulte.constants;

public class PrefsBundleKeys {
    /**
     * Read as a string and parsed to an int by SPManager.getSizeSettings, so the stored value must
     * be numeric text.
     */
    public static final String SP_SETTINGS_SIZE = "size";
    public static final String SP_SETTINGS_MIX = "mix";
    public static final String SP_SETTINGS_HIDE = "hide";
    public static final String SP_SETTINGS_SWITCH_MOD = "switchingMethod";
    public static final String SP_SETTINGS_TEXT_COLOR = "textColor";
    public static final String SP_SETTINGS_BG_COLOR = "bgColor";
    public static final String SP_SETTINGS_ANIM_TEXT = "animText";
    public static final String SP_SETTINGS_RESET_ANIM = "resetAnim";
    public static final String SP_SETTINGS_DOT = "redDotCenter";
    public static final String SP_SETTINGS_LETTER = "letter";
    public static final String SP_SETTINGS_CIRCLE = "circle";
    public static final String SP_SETTINGS_CHANGE_COLOR = "colorChange";
    public static final String SP_SETTINGS_RED_BALCK = "reedBlack";

}
