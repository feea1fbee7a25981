/*
 * Displays read-only device facts: serial number, a value derived from it by Numeric.encrypt,
 * build date, firmware version, connectivity, module and daughter ids, registration and last
 * authentication time. Each comes from the arguments as a Parcelable or string keyed by the hex
 * text of its ReadDataIdentifier, is read once in onCreate and is written to TextViews in
 * onCreateView.
 */
package com.ralvofen.digidlexconfiguration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prosys.cryptography.Numeric;
import com.ralvofen.devices.DeviceConfiguration;
import com.ralvofen.devices.DeviceIdentity;
import com.ralvofen.devices.DeviceStatus;
import com.ralvofen.protocol.ReadDataIdentifier;
import com.ralvofen.system.ByteArray;
import com.ralvofen.system.TimeReal;

import java.text.DateFormat;

/**
 * A simple {@link Fragment} subclass.
 */
public class DeviceFragment extends Fragment {
    private DeviceIdentity identity;
    private DeviceStatus status;
    private DeviceConfiguration config;
    private String firmware;
    

    public DeviceFragment() {
        // Required empty public constructor
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // The keys must match those the fragment's creator used; onCreateView reads all four
            // fields directly, so the arguments must be supplied.
            identity = getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceIdentity, " "));
            status = getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceStatus, " "));
            config = getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceConfiguration, " "));
            firmware = getArguments().getString(ByteArray.toHexString(ReadDataIdentifier.FirmwareVersion, " "));
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_device, container, false);

		// Formats follow the user's locale and 12 or 24 hour setting, and each timestamp is shown
		// as date and time joined by a space.
		DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());
		DateFormat tf = android.text.format.DateFormat.getTimeFormat(getActivity().getApplicationContext());

        // Populate the Text fields
        displayText(rootView, R.id.textSerialNumber, identity.getSerialNumber());
        // The serial number must be a decimal integer string, since Integer.valueOf throws
        // NumberFormatException otherwise.
        int pwd = Integer.valueOf(identity.getSerialNumber());
        // The second argument is the last three digits plus one, so serial 123456 gives 456 + 1 =
        // 457, and it always lies between 1 and 1000 for a non-negative serial.
        displayText(rootView, R.id.textPWD, Numeric.encrypt(pwd, (pwd % 1000) + 1));
        displayText(rootView, R.id.textBuildDate, df.format(identity.getBuildDate().toDate()) + " " + tf.format(identity.getBuildDate().toDate()));
        displayText(rootView, R.id.textVersion, firmware);
        displayText(rootView, R.id.textConnectivity, identity.getConnectivityTypes().name());
        displayText(rootView, R.id.textModule, String.valueOf(identity.getModuleID()));
        displayText(rootView, R.id.textDaughter, String.valueOf(identity.getDaughterID()));
        displayText(rootView, R.id.textRegistration, status.getRegistration());
		// When the last authentication equals TimeReal.minValue, the field is left empty instead
		// of showing a formatted date.
		if (status.getDateOfLastAuthentication().equals(TimeReal.minValue)) {
	        displayText(rootView, R.id.textLastAuthentication, "");
		} else {
	        displayText(rootView, R.id.textLastAuthentication,
					df.format(status.getDateOfLastAuthentication().toDate()) 
					+ " " 
					+ tf.format(status.getDateOfLastAuthentication().toDate()));
			
		}
        
        
	    return rootView;
    }

    

    /**
     * Each id passed in must exist in the inflated layout, because the lookup result is cast and
     * used without a check.
     */
    @SuppressWarnings("static-method")
	private void displayText(View view, int id, String text) {
    	((TextView)view.findViewById(id)).setText(text);
    }
    
    
}
