/*
 * Keeps one "first launch" flag in a private SharedPreferences file named "welcome": the
 * constructor opens the file and one editor, setFirstTimeLaunch writes through that editor, and
 * isFirstTimeLaunch reads the flag back.
 */
package com.e.schulte.Welcome;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    Context _context;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    private static final String PREF_NAME = "welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    int PRIVATE_MODE = 0;

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public void setFirstTimeLaunch(boolean isFirstTime){
        editor.putBoolean(IS_FIRST_TIME_LAUNCH,isFirstTime);
        editor.commit();
    }
    public boolean isFirstTimeLaunch(){
        // Returns true until setFirstTimeLaunch has stored a value, because true is the default
        // for a missing key.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH,true);
    }
}
