/*
 * Edits the data-collection part of a device configuration through five checkable options for what
 * goes into a data bundle and three number pickers for bundle size, bundle interval and a poll
 * interval. The configuration arrives as a Parcelable argument keyed by the hex text of
 * ReadDataIdentifier.DeviceConfiguration. Each handled edit is written straight into that object,
 * which is then passed to the host activity through ConfigurationCallbacks.onConfigurationChanged.
 * onAttach requires the activity to implement those callbacks, and onDetach swaps in a no-op so
 * later events go nowhere.
 */
package com.ralvofen.digidlexconfiguration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.ralvofen.devices.ConfigurationCallbacks;
import com.ralvofen.devices.DeviceConfiguration;
import com.ralvofen.protocol.ReadDataIdentifier;
import com.ralvofen.system.ByteArray;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {

    /**
     * No-op default so that edits arriving before attach or after detach have a target that does
     * nothing.
     */
    private ConfigurationCallbacks callbacks = new ConfigurationCallbacks() {
    	public void onConfigurationChanged(DeviceConfiguration config) {}
    }; 
    private DeviceConfiguration config;
    
    
    public CollectionFragment() {
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        if (getArguments() != null) {
        	// The key is the identifier bytes as spaced hex, so the creator must use the same key;
        	// onCreateView reads config directly and needs this argument set.
        	config = getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceConfiguration, " "));
        }
    }
    
    
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        final View rootView = inflater.inflate(R.layout.fragment_collection, container, false);

		
        // Initial check states come from the data bundle control flags; displayChecked skips any
        // id that is not in the layout.
        displayChecked(rootView, R.id.check_collect_gps, config.getDataBundleControl().getGPS());
        displayChecked(rootView, R.id.check_collect_tachograph_mode, config.getDataBundleControl().getTachographMode());
        displayChecked(rootView, R.id.check_collect_dds, config.getDataBundleControl().getDriverDecisionData());
        displayChecked(rootView, R.id.check_collect_fms, config.getDataBundleControl().getFMS());
        displayChecked(rootView, R.id.check_collect_sensor, config.getDataBundleControl().getSensor());
        
        
        // Populate Data Bundle Size Number Picker
        String[] dataBundleSizeValues = new String[255];
        // Labels for picker indices 0 to 254 in steps of 4, so index 0xFE (254) shows 1016; the
        // picker itself holds the index, not the shown number.
        for (int i = 0; i < 255; i++) {
        	dataBundleSizeValues[i] = String.valueOf(i * 4);
        }
        
        NumberPicker dataBundleSize = rootView.findViewById(R.id.number_collect_size);
        // The range 0x00 to 0xFE spans 255 indices, matching the 255 labels, since NumberPicker
        // needs at least max minus min plus one displayed values.
        dataBundleSize.setMinValue(0x00);
        dataBundleSize.setMaxValue(0xFE);
        dataBundleSize.setDisplayedValues(dataBundleSizeValues);
        // The stored threshold is used as the index, so the picker shows four times it, e.g. a
        // stored 5 shows 20.
        dataBundleSize.setValue(config.getDataBundleThreshold());
        
        
        // Populate Data Bundle Interval Number Picker
        String[] dataBundleIntervalValues = new String[31];  // 300 seconds = 5 minutes
        // Thirty-one labels in steps of 10, so index 30 (0x1E) shows 300; the stored delay is the
        // index.
        for (int i = 0; i < 31; i++) {
        	dataBundleIntervalValues[i]  = String.valueOf(i * 10);
        }
        
        NumberPicker dataBundleInterval = rootView.findViewById(R.id.number_collect_interval);
        dataBundleInterval.setMinValue(0x00);
        dataBundleInterval.setMaxValue(0x1E);
        dataBundleInterval.setDisplayedValues(dataBundleIntervalValues);
        dataBundleInterval.setValue(config.getDataBundleDelay());

        
        // Populate DDS Poll Interval Number Picker
        String[] ddsInterval = new String[18];  // 9 seconds
        // Indices 1 to 18 map to half steps, so 1 shows 0.5 and 18 shows 9.0; the array is shifted
        // by one because the picker's minimum is 1, so picker value v shows ddsInterval[v-1].
        for (int i = 1; i < 19; i++) {
        	ddsInterval[i-1] = String.valueOf(i * 0.5);
        }
        
        NumberPicker ddsIntervalNumber = rootView.findViewById(R.id.number_collect_dds);
        ddsIntervalNumber.setMinValue(1);
        ddsIntervalNumber.setMaxValue(18);
        ddsIntervalNumber.setDisplayedValues(ddsInterval);
        ddsIntervalNumber.setValue(config.getDDSPollInterval());


       	// Toggle the clicked collection option and store it in the configuration
		View.OnClickListener listener = new View.OnClickListener() {
    		
			@Override
    		public void onClick(View view) {
    		    CheckedTextView checkedTextView = (CheckedTextView)view;

    		    // The new state is computed and set by hand here, then the same value is written
    		    // to the configuration below.
    		    boolean isChecked = !checkedTextView.isChecked();
    			checkedTextView.setChecked(isChecked);
    			
    			
    			// Each branch stores one flag and notifies the host; a CheckedTextView with any
    			// other id is toggled on screen but not stored.
    			switch (view.getId()) {
					case R.id.check_collect_gps :
						config.getDataBundleControl().setGPS(isChecked);
						callbacks.onConfigurationChanged(config);
						break;
					case R.id.check_collect_tachograph_mode :
						config.getDataBundleControl().setTachographMode(isChecked);
						callbacks.onConfigurationChanged(config);
						break;
					case R.id.check_collect_dds :
						config.getDataBundleControl().setDriverDecisionData(isChecked);
						callbacks.onConfigurationChanged(config);
						break;
					case R.id.check_collect_fms :
						config.getDataBundleControl().setFMS(isChecked);
						callbacks.onConfigurationChanged(config);
						break;
					case R.id.check_collect_sensor :
						config.getDataBundleControl().setSensor(isChecked);
						callbacks.onConfigurationChanged(config);
						break;
				}
    		    
    		}
    		
    	};
    			
    			
		NumberPicker.OnValueChangeListener np = new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            
            	// newVal is the picker index, not its label, so a shown size of 20 stores 5 and a
            	// shown interval of 1.5 stores 3.
            	switch (picker.getId()) {
            		case R.id.number_collect_size :
						config.setDataBundleThreshold(newVal);
						callbacks.onConfigurationChanged(config);
            			break;
            		case R.id.number_collect_interval :
						config.setDataBundleDelay(newVal);
						callbacks.onConfigurationChanged(config);
            			break;
            		case R.id.number_collect_dds :
						config.setDDSPollInterval(newVal);
						callbacks.onConfigurationChanged(config);
            			break;
            	}
            	
            }
            
        };
            
        
    	
        // Listeners are attached by view type across the whole inflated tree, so every
        // CheckedTextView and NumberPicker gets one; the id switches above decide which of them
        // change the configuration.
        for (View v : getAllChildren(rootView)) {
        	if (v instanceof CheckedTextView) {
                v.setOnClickListener(listener);
        		
        	} else if (v instanceof NumberPicker) {
		        ((NumberPicker) v).setOnValueChangedListener(np);
        		
        	}
        	
        }
        
        
        

        return rootView;
    }
    
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof ConfigurationCallbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (ConfigurationCallbacks) activity;
    }

    
    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the reference to the departing activity and replaces it with a no-op.
        callbacks = new ConfigurationCallbacks() {
	    	public void onConfigurationChanged(DeviceConfiguration config) {}
        };
    
    }
    
    
    private void displayChecked(View view, int id, boolean checked) {
		CheckedTextView checkedTextView = view.findViewById(id);
		if (checkedTextView != null) {
			checkedTextView.setChecked(checked);
		}
    }
    
    
    /**
     * Returns the root and every descendant in breadth-first order, root first; a root that is not
     * a ViewGroup yields a one-element list.
     */
    private List<View> getAllChildren(View v) {

        ArrayList<View> result = new ArrayList<View>();

        List<View> toVisit = new ArrayList<View>();
        toVisit.add(v);
        
        // Breadth-first walk of the view hierarchy
        while (!toVisit.isEmpty()) {
        	View current = toVisit.remove(0);
        	result.add(current);
        	if (current instanceof ViewGroup) {
        		ViewGroup vg = (ViewGroup) current;
        		for (int i = 0; i < vg.getChildCount(); i++) {
        			toVisit.add(vg.getChildAt(i));
        		}
        	}
        }
        
        return result;
    }
    
    
}
