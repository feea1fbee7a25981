/*
 * Lets the user pick which paired Bluetooth device to use, and offers only bonded devices whose
 * names begin with DIGIDLEX_. The stored value is the device address and name joined by a comma,
 * and a shared-preferences listener reads the part after the comma back as the preference summary.
 * onCreate loads the preference XML, registers the listener and runs it once by hand so the
 * summary is correct from the start. onStart refills the choices each time the fragment starts,
 * and onDestroy unregisters the same listener instance.
 */
package com.ralvofen.digidlexconfiguration;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothSettingsFragment extends PreferenceFragment {
    private static final String TAG = "BluetoothSettingsFrag";
    private static final boolean D = false;
    private static final boolean I = D;

	/**
	 * Key of the list preference in the XML and also the key of the stored "address,name" string.
	 */
	public static final String PREF_PAIRED_DEVICE = "pref_paired_device";

	
    /**
     * Held in a field so the exact instance registered in onCreate can be passed to unregister in
     * onDestroy and called directly by initialisePreferences.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener = 
    	    new SharedPreferences.OnSharedPreferenceChangeListener() 
    	    {
    	        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    	        {
    	            if(key.equals(PREF_PAIRED_DEVICE))
    	            {
    	                ListPreference pref = (ListPreference)findPreference(key);

    	                // Null until a device has been chosen, and in that case the summary falls
    	                // back to a string resource.
    	                String device = prefs.getString(PREF_PAIRED_DEVICE , null);
    	                if (device == null) {
    	                    pref.setSummary(getString(R.string.pref_no_paired_device));
    	                }
    	                else {
    	                    // Stored values have the form address,name, so index 1 is the name;
    	                    // for "<address>,DIGIDLEX_07" the summary becomes DIGIDLEX_07.
    	                    pref.setSummary(device.split(",")[1]);
    	                }

    	            }
    	        }
    	    };	
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The listener and initialisePreferences look the preference up by key, so the XML has to
		// be loaded before either runs.
		addPreferencesFromResource(R.xml.bluetooth_preferences);
			
	    
        // Register for preference changed events
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        SharedPreferences preferences = preferenceScreen.getSharedPreferences();  
        preferences.registerOnSharedPreferenceChangeListener(listener);  

        
        // Set the initial bluetooth device name
        initialisePreferences();
		
	}
	
	
    @Override
    public void onStart() {
		super.onStart();
        
        // Populate the list of bluetooth devices paired with this device
		populatePairedDevicesList();
		
	}
	
	
    @Override
    public void onDestroy() {
		super.onDestroy();
		
        // Unregister to the preference changed events
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        SharedPreferences preferences = preferenceScreen.getSharedPreferences();  
        preferences.unregisterOnSharedPreferenceChangeListener(listener);

	}

    
    private void initialisePreferences() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        SharedPreferences preferences = preferenceScreen.getSharedPreferences();
		
		// Calls the listener directly with the key so the summary reflects the stored choice at
		// creation, since the listener otherwise fires only on a later change.
		listener.onSharedPreferenceChanged(preferences, PREF_PAIRED_DEVICE);
	}
	
	
	
	private void populatePairedDevicesList() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ListPreference pairedDevices = (ListPreference)findPreference(PREF_PAIRED_DEVICE);

        // Bluetooth not supported or not enabled
        if (bluetoothAdapter == null) { return; }
		// With no adapter or with Bluetooth off, the list keeps whatever entries and enabled state
		// the XML gave it.
		if (!bluetoothAdapter.isEnabled()) { return; }
		
        
        // Get a set of currently paired devices
        Set<BluetoothDevice> paired = bluetoothAdapter.getBondedDevices();

        List<String> entries = new ArrayList<String>();
        List<String> entryValues = new ArrayList<String>();

        // Add each device to the adapter
        for (BluetoothDevice device : paired) {
            String deviceName = device.getName();
        	// Only devices whose name starts with DIGIDLEX_ are offered; one not yet named is not.
        	if (deviceName == null || !deviceName.startsWith("DIGIDLEX_")) { continue; }
            
            entries.add(deviceName);
            // Each shown entry is the name alone, but its value also carries the address, so two
            // devices with the same name still get distinct values; the summary listener splits
            // the name back out.
            entryValues.add(device.getAddress() + "," + deviceName);
        }
        
        
        // When no device matches, the preference is left untouched instead of being given empty
        // arrays.
        if (entries.size() > 0) {
            pairedDevices.setEnabled(true);
            
            pairedDevices.setEntries(entries.toArray(new CharSequence[0]));
            pairedDevices.setEntryValues(entryValues.toArray(new CharSequence[0]));
            
        }
        
	}
	
	
}
