/*
 * Puts BluetoothSettingsFragment into the content view when the activity is first created, and not
 * again when it is recreated.
 */
package com.ralvofen.digidlexconfiguration;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows BluetoothSettingsFragment, where the logger to connect to is chosen.
 */
public class BluetoothSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a saved state the fragment manager has already restored the fragment, so a second
        // replace would discard it and add a fresh one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new BluetoothSettingsFragment()).commit();
        }
    }
}
