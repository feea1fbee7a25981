/*
 * Lets the user view and edit the FMS settings of a DeviceConfiguration handed in through the
 * fragment arguments: a baud-rate spinner, two check boxes and six number pickers. onCreateView
 * first copies the current values into the widgets, converting them to widget indices. It then
 * walks the whole view tree and gives each widget type one shared listener that dispatches on view
 * id. Each listener writes the new value back into the same config object and reports it to the
 * hosting activity through ConfigurationCallbacks. onAttach installs that activity as the callback
 * and onDetach swaps it for a no-op.
 */
package com.ralvofen.digidlexconfiguration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.ralvofen.devices.ConfigurationCallbacks;
import com.ralvofen.devices.DeviceConfiguration;
import com.ralvofen.protocol.ReadDataIdentifier;
import com.ralvofen.system.ByteArray;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FMSFragment extends Fragment 
{

	/**
	 * Single configuration object that every listener edits in place and then passes to
	 * onConfigurationChanged. It is assigned only in onCreate when arguments exist, and
	 * onCreateView dereferences it without a check, so the fragment must be created with arguments
	 * that hold it.
	 */
	private DeviceConfiguration config;
	

	/**
	 * No-op callbacks, so listeners can call onConfigurationChanged whether or not an activity is
	 * attached.
	 */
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
			// The argument key is the DeviceConfiguration identifier rendered as hex with
			// space-separated bytes; whoever builds the arguments must use the same key.
			config = getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceConfiguration, " "));
		}		
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) 
	{

		View view = inflater.inflate(R.layout.fragment_fms, container, false);
		
		Spinner spin_fms_baud_rate = view.findViewById(R.id.spin_fms_baud_rate);
		ArrayAdapter<CharSequence> fms_baud_rate_adapter = ArrayAdapter.createFromResource(
				this.getActivity(), 
				R.array.fms_baud_rate, 
				android.R.layout.simple_spinner_item);
		fms_baud_rate_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_fms_baud_rate.setAdapter(fms_baud_rate_adapter);
		
		// The spinner entries are taken to be consecutive multiples of 125000 starting at 125000,
		// so the index is rate / 125000 - 1; for example, 500000 gives 4 - 1 = 3.
		int baud_rate_index = (config.getFMSBaudRate() / 125000) - 1;
		spin_fms_baud_rate.setSelection(baud_rate_index);
		
		displayChecked(view, R.id.check_fms_in_journey, config.getFMSControl().getInJourney());
		displayChecked(view, R.id.check_fms_on_change, config.getFMSControl().getOnChange());
		
		// 31 labels "0", "10" … "300". The picker value is the index, so the label shows ten times
		// the stored poll interval; for example, stored 3 shows "30".
		String[] sample_rate_values = new String[31];
		for (int i = 0; i < sample_rate_values.length; i++)
		{
			sample_rate_values[i] = String.valueOf(i * 10);
		}
		NumberPicker number_fms_in_journey_sample = view.findViewById(R.id.number_fms_in_journey_sample);
		number_fms_in_journey_sample.setMinValue(0);
		number_fms_in_journey_sample.setMaxValue(30);
		number_fms_in_journey_sample.setDisplayedValues(sample_rate_values);
		number_fms_in_journey_sample.setValue(config.getInJourneyPollInterval());

		NumberPicker number_fms_short_idle = view.findViewById(R.id.number_fms_short_idle);
		number_fms_short_idle.setMinValue(0);
		number_fms_short_idle.setMaxValue(15);
		number_fms_short_idle.setValue(config.getIdleTimes().getShort());

		NumberPicker number_fms_long_idle = view.findViewById(R.id.number_fms_long_idle);
		number_fms_long_idle.setMinValue(0);
		number_fms_long_idle.setMaxValue(15);
		number_fms_long_idle.setValue(config.getIdleTimes().getLong());
		
		NumberPicker number_fms_engine_load = view.findViewById(R.id.number_fms_engine_load);
		number_fms_engine_load.setMinValue(0);
		number_fms_engine_load.setMaxValue(125);
		number_fms_engine_load.setValue(config.getHighEngineLoadThreshold());

		// 41 labels from "0.00" to "10.00" in steps of 0.25, shared by the braking and
		// acceleration pickers.
		String[] brake_values = new String[41];
		DecimalFormat brake_value_format = new DecimalFormat("0.00");
		for (int i = 0; i < brake_values.length; i++)
		{
			brake_values[i] = brake_value_format.format(i * 0.25d);
		}
		NumberPicker number_fms_braking_threshold = view.findViewById(R.id.number_fms_braking_threshold);
		number_fms_braking_threshold.setMinValue(0);
		number_fms_braking_threshold.setMaxValue(40);
		number_fms_braking_threshold.setDisplayedValues(brake_values);
		// Decimal threshold to picker index: 1.75 / 0.25 = 7, shown as "1.75". intValue drops any
		// fraction, so 1.8 gives 7.2 and then index 7.
		number_fms_braking_threshold.setValue(config.getHeavyBrakingThreshold().divide(new BigDecimal("0.25")).intValue());
		
		NumberPicker number_fms_acceleration_threshold = view.findViewById(R.id.number_fms_acceleration_threshold);
		number_fms_acceleration_threshold.setMinValue(0);
		number_fms_acceleration_threshold.setMaxValue(40);
		number_fms_acceleration_threshold.setDisplayedValues(brake_values);
		number_fms_acceleration_threshold.setValue(config.getHeavyAccelerationThreshold().divide(new BigDecimal("0.25")).intValue());
		
		AdapterView.OnItemSelectedListener item_selected_listener = new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected (AdapterView<?> parent, View view, int position, long id) 
			{
				int parent_id = parent.getId();
				// Only the baud-rate spinner is handled; a selection in any other spinner changes
				// nothing and reports nothing.
				switch (parent_id)
				{
					case R.id.spin_fms_baud_rate:
					{
						// Inverse of the setup mapping: position 3 gives 4 * 125000 = 500000.
						int baud_rate = (position + 1) * 125000;
						config.setFMSBaudRate(baud_rate);
						callbacks.onConfigurationChanged(config);
						break;
					}
				}
			}
			
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
	    };
	    
	    View.OnClickListener click_listener = new View.OnClickListener() 
	    {
			
			@Override
			public void onClick(View v) 
			{
				CheckedTextView check_view = (CheckedTextView) v;
				// CheckedTextView does not toggle itself on click, so the state is flipped here
				// before it is stored.
				boolean checked = !check_view.isChecked();
				check_view.setChecked(checked);
				switch (v.getId())
				{
					case R.id.check_fms_in_journey:
					{
						config.getFMSControl().setInJourney(checked);
						break;
					}
					case R.id.check_fms_on_change:
					{
						config.getFMSControl().setOnChange(checked);
						break;
					}
					default:
					{
						// Unknown ids return before the callback, so no change is reported.
						return;
					}
				}
				callbacks.onConfigurationChanged(config);
			}
		};
		
		NumberPicker.OnValueChangeListener number_picker_change_listener = new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				switch (picker.getId())
				{
				case R.id.number_fms_in_journey_sample:
				{
					config.setInJourneyPollInterval(newVal);
					break;
				}
				case R.id.number_fms_short_idle:
				{
					config.getIdleTimes().setShort(newVal);
					break;
				}
				case R.id.number_fms_long_idle:
				{
					config.getIdleTimes().setLong(newVal);
					break;
				}
				case R.id.number_fms_engine_load:
				{
					config.setHighEngineLoadThreshold(newVal);
					break;
				}
				case R.id.number_fms_braking_threshold:
				{
					// Index back to a decimal threshold, for example 7 * 0.25 = 1.75; the same
					// mapping applies to acceleration.
					config.setHeavyBrakingThreshold(new BigDecimal(newVal).multiply(new BigDecimal("0.25")));
					break;
				}
				case R.id.number_fms_acceleration_threshold:
				{
					config.setHeavyAccelerationThreshold(new BigDecimal(newVal).multiply(new BigDecimal("0.25")));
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
		
		// Listeners are attached only after every widget holds its initial value.
		List<View> child_list = getAllChildren(view);
		for (View v : child_list)
		{
			if (v instanceof Spinner)
			{
				((Spinner) v).setOnItemSelectedListener(item_selected_listener);
			}
			else if (v instanceof CheckedTextView)
			{
				v.setOnClickListener(click_listener);
			}
			else if (v instanceof NumberPicker)
			{
				((NumberPicker) v).setOnValueChangedListener(number_picker_change_listener);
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
		// Restores a no-op so that listeners firing after detach do not call into the old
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
	 * Sets the check state of the view with that id; if the layout has no such view, nothing
	 * happens.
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
	 * Breadth-first walk that uses unvisited_list as a queue. The result holds the root, every
	 * nested ViewGroup and every leaf, in level order.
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
