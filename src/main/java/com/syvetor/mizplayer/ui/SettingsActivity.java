package com.syvetor.mizplayer.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.syvetor.mizplayer.R;

/**
 * The preference screen holding what the app reads: language, storage, clear cache, subtitle size,
 * background play and auto-use of credit.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every preference comes from the XML resource. This screen adds no listeners or defaults
        // of its own.
        addPreferencesFromResource(R.xml.preferences);
    }
}
