/*
 * Lets the user view and edit the feature switches, two sleep timings and the CAN bus address of a
 * DeviceConfiguration taken from the fragment arguments. onCreateView loads the current values
 * into check boxes, hour/minute picker pairs and a hex text field. It then walks the view tree and
 * attaches one shared click, value-change or focus listener per widget kind, each dispatching on
 * view id. Each listener updates the shared config object in place and reports it to the attached
 * activity through ConfigurationCallbacks. When no activity is attached, that callback is a no-op.
 */
package com.ralvofen.digidlexconfiguration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvofen.devices.ConfigurationCallbacks;
import com.ralvofen.devices.DeviceConfiguration;
import com.ralvofen.protocol.ReadDataIdentifier;
import com.ralvofen.system.ByteArray;

import java.util.ArrayList;
import java.util.List;

public class FeaturesFragment extends Fragment 
{
	
	/**
	 * Edited in place by every listener. It is set only when arguments exist, and onCreateView
	 * reads it unchecked, so arguments carrying the configuration are required.
	 */
	private DeviceConfiguration config;
	
	private ConfigurationCallbacks callbacks = new ConfigurationCallbacks() {
		@Override
		public void onConfigurationChanged(DeviceConfiguration config) 
		{
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null) 
		{
			// Same space-separated hex key as the one used to store the configuration in the
			// arguments.
			config = getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceConfiguration, " "));
		}
	}
	
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_features, container, false);

		// Hours range from 0 to 20. The minute pickers use indices 0 to 11, displayed as 0 to 55
		// in steps of five.
		NumberPicker numberIdleHours = view.findViewById(R.id.numberIdleHours);
		numberIdleHours.setMinValue(0);
		numberIdleHours.setMaxValue(20);

		NumberPicker numberWakeHours = view.findViewById(R.id.numberWakeHours);
		numberWakeHours.setMinValue(0);
		numberWakeHours.setMaxValue(20);

		String[] minutes_strings = {"0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
		NumberPicker numberIdleMinutes = view.findViewById(R.id.numberIdleMinutes);
		numberIdleMinutes.setMinValue(0);
		numberIdleMinutes.setMaxValue(11);
		numberIdleMinutes.setDisplayedValues(minutes_strings);
		
		NumberPicker numberWakeMinutes = view.findViewById(R.id.numberWakeMinutes);
		numberWakeMinutes.setMinValue(0);
		numberWakeMinutes.setMaxValue(11);
		numberWakeMinutes.setDisplayedValues(minutes_strings);
		
		// Prepare fields
		displayChecked(view, R.id.check_feature_CANC, config.getFeatureControl().getCANC());
		displayChecked(view, R.id.check_feature_FMS, config.getFeatureControl().getFMS());
		displayChecked(view, R.id.check_feature_Kline, config.getFeatureControl().getKline());
		displayChecked(view, R.id.check_feature_D8, config.getFeatureControl().getD8()); 
		displayChecked(view, R.id.check_feature_GPS, config.getFeatureControl().getGPS());
		displayChecked(view, R.id.check_feature_sensor, config.getFeatureControl().getSensor());
		displayChecked(view, R.id.check_feature_bluetooth, config.getFeatureControl().getBluetooth());
		displayChecked(view, R.id.check_feature_button, config.getFeatureControl().getButton());
		displayChecked(view, R.id.check_feature_tachograph, config.getFeatureControl().getTachograph());
		displayChecked(view, R.id.check_feature_authentication, config.getFeatureControl().getAuthentication());
		displayChecked(view, R.id.check_feature_download, config.getFeatureControl().getDownload());
		displayChecked(view, R.id.check_feature_upload, config.getFeatureControl().getUpload());

		// Sleep timings are stored in five-minute steps: hours are value / 12 and the minute index
		// is value % 12. For example, 30 gives 2 hours and index 6, shown as "30".
		int value = config.getIdleTimeBeforeSleep();
		numberIdleMinutes.setValue(value % 12);
		numberIdleHours.setValue(value / 12);

		value = config.getWakeFromSleepInterval();
		numberWakeMinutes.setValue(value % 12);
		numberWakeHours.setValue(value / 12);
		
		TextView edit_can_bus_address = view.findViewById(R.id.edit_feature_can_bus_address);
		// Two uppercase hex digits, for example 10 becomes "0A"; the focus listener parses the
		// same format back.
		String can_bus_address_text = String.format("%02X", config.getCANAddress());
		edit_can_bus_address.setText(can_bus_address_text);

		View.OnClickListener click_listener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Cleared only for ids without a case, which suppresses the callback.
				boolean configuration_changed = true;
				CheckedTextView check_view = (CheckedTextView) v;
				// CheckedTextView does not toggle on click, so the state is inverted by hand
				// before being stored.
				boolean checked = !check_view.isChecked();
				check_view.setChecked(checked);
				switch (v.getId())
				{
					case R.id.check_feature_CANC:
					{
						config.getFeatureControl().setCANC(checked);
						break;
					}
					case R.id.check_feature_FMS:
					{
						config.getFeatureControl().setFMS(checked);
						break;
					}
					case R.id.check_feature_Kline:
					{
						config.getFeatureControl().setKline(checked);
						break;
					}
					case R.id.check_feature_D8:
					{
						config.getFeatureControl().setD8(checked);
						break;
					}
					case R.id.check_feature_GPS:
					{
						config.getFeatureControl().setGPS(checked);
						break;
					}
					case R.id.check_feature_sensor:
					{
						config.getFeatureControl().setSensor(checked);
						break;
					}
					case R.id.check_feature_bluetooth:
					{
						config.getFeatureControl().setBluetooth(checked);
						break;
					}
					case R.id.check_feature_button:
					{
						config.getFeatureControl().setButton(checked);
						break;
					}
					case R.id.check_feature_tachograph:
					{
						config.getFeatureControl().setTachograph(checked);
						break;
					}
					case R.id.check_feature_authentication:
					{
						config.getFeatureControl().setAuthentication(checked);
						break;
					}
					case R.id.check_feature_download:
					{
						config.getFeatureControl().setDownload(checked);
						break;
					}
					case R.id.check_feature_upload:
					{
						config.getFeatureControl().setUpload(checked);
						break;
					}
					default:
					{
						configuration_changed = false;
						break;
					}
				}
				if (configuration_changed)
				{
					callbacks.onConfigurationChanged(config);
				}
			}
		};
		
		NumberPicker.OnValueChangeListener number_picker_change_listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				boolean configuration_changed = true;
				switch (picker.getId())
				{
				case R.id.numberIdleHours:
				case R.id.numberIdleMinutes:
				{
					// Rebuilds the total from both pickers of the pair, whichever one moved: 2
					// hours and index 6 give 2 * 12 + 6 = 30. The largest total the pickers allow
					// is 20 * 12 + 11 = 251.
					int value = numberIdleHours.getValue() * 12;
					value += numberIdleMinutes.getValue();
					config.setIdleTimeBeforeSleep(value);
					break;
				}
				case R.id.numberWakeHours:
				case R.id.numberWakeMinutes:
				{
					int value = numberWakeHours.getValue() * 12;
					value += numberWakeMinutes.getValue();
					config.setWakeFromSleepInterval(value);
					break;
				}
				default:
				{
					configuration_changed = false;
					break;
				}
				}
				if (configuration_changed)
				{
					callbacks.onConfigurationChanged(config);
				}
			}
		};
		
		View.OnFocusChangeListener focus_change_listener = new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Runs both when focus is gained and when it is lost, because hasFocus is not
				// checked.
				EditText edit_text = (EditText)v;
				String value_text = edit_text.getText().toString();
				switch (v.getId())
				{
					case R.id.edit_feature_can_bus_address:
					{
						byte can_address;
						try
						{
							// Parsed as hex and masked to the low 8 bits, so "1FF" becomes 0xFF,
							// which is byte -1. Empty or non-hex text throws and is caught below.
							can_address = (byte) (Integer.valueOf(value_text, 16) & 0xFF);
						}
						catch (NumberFormatException e)
						{
							// Not a valid hexadecimal address; keep the current one
							return;
						}
						// Only a real change is stored and reported; re-entering the current
						// address fires no callback.
						if (config.getCANAddress() != can_address)
						{
							config.setCANAddress(can_address);
						}
						else
						{
							return;
						}
						break;
					}
					default:
					{
						return;
					}
				}
				callbacks.onConfigurationChanged(config);
			}
		};
		
		List<View> child_list = getAllChildren(view);
		for (View v : child_list)
		{
			// CheckedTextView is a TextView, so this test must come before the generic TextView
			// branch; otherwise check boxes would get the focus listener instead of the click
			// listener.
			if (v instanceof CheckedTextView)
			{
				v.setOnClickListener(click_listener);
			}
			else if (v instanceof NumberPicker)
			{
				((NumberPicker) v).setOnValueChangedListener(number_picker_change_listener);
			}
			else if (v instanceof TextView && !(v.getParent() instanceof NumberPicker))
			{
				// Any other TextView gets this listener, but not the text field inside each
				// NumberPicker, which keeps the picker's own. Ids without a case return at once.
				v.setOnFocusChangeListener(focus_change_listener);
			}
		}
		
		return view;
	}
	
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
	
		// Fails fast unless the host activity implements ConfigurationCallbacks, so every edit has
		// a receiver.
		if (!(activity instanceof ConfigurationCallbacks))
	  	{
	    	throw new IllegalStateException("Activity must implement fragment's callbacks.");
	    }
	
	    callbacks = (ConfigurationCallbacks) activity;
	    
	}
	
	@Override 
	public void onDetach() 
	{
		super.onDetach();
		// Restores a no-op so that a listener firing after detach does not call into the old
		// activity.
		callbacks = new ConfigurationCallbacks() 
		{
			@Override
			public void onConfigurationChanged(DeviceConfiguration config)
			{
			}
		};
	}
	
	/**
	 * Sets the check state if the layout contains that id; if it does not, nothing happens.
	 */
	private void displayChecked(View parent, int resource_id, boolean checked)
	{
		CheckedTextView check_text = parent.findViewById(resource_id);
		if (check_text != null)
		{
			check_text.setChecked(checked);
		}
	}
	
	/**
	 * Breadth-first traversal with unvisited_list as a queue. It returns the root, every nested
	 * ViewGroup and every leaf, which is how the listeners reach widgets at any depth.
	 */
	private List<View> getAllChildren(View v) 
	{
	    List<View> visited_list = new ArrayList<View>();
	    List<View> unvisited_list = new ArrayList<View>();
	    unvisited_list.add(v);

	    while (!unvisited_list.isEmpty()) 
	    {
	        View child = unvisited_list.remove(0);
	        visited_list.add(child);

	        if (!(child instanceof ViewGroup)) continue;
	        ViewGroup group = (ViewGroup) child;
	        final int childCount = group.getChildCount();
	        for (int i=0; i<childCount; i++) unvisited_list.add(group.getChildAt(i));
	    }

	    return visited_list;
	}
}
