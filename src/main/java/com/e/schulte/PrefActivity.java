package com.e.schulte;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings: edits the default shared preferences that SPManager reads.
 */
public class PrefActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
