/*
 * Settings screen whose entries all come from R.xml.preferences; PreferenceActivity saves their
 * values by itself.
 */
package com.talredor.connectionwatcher;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets the user turn the notifications about a lost mobile network off.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
