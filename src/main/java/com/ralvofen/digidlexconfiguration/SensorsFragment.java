/*
 * Shows one device configuration's sensor settings and writes each edit back into it. onCreate
 * reads the configuration from the fragment arguments, and onCreateView relies on it being set
 * there. onCreateView fills the check boxes, number pickers and threshold fields from it, then
 * walks the whole view tree and attaches one shared listener per kind of widget. Each listener
 * changes the same config object in place and then passes the whole object to callbacks. onAttach
 * sets callbacks to the host activity, and onDetach swaps it back to a no-op.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows and edits the sensor settings of a device configuration.
 */
public class SensorsFragment extends Fragment {

    /**
     * The same instance is shown by every widget, changed in place by all three listeners and
     * handed to the activity on each change.
     */
    private DeviceConfiguration config;

    /**
     * A no-op default, so that a listener firing before onAttach or after onDetach reports to
     * nobody instead of failing.
     */
    private ConfigurationCallbacks callbacks = new ConfigurationCallbacks()
    {
        @Override
        public void onConfigurationChanged(DeviceConfiguration dc){}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The key is the space-separated hex text of the
            // ReadDataIdentifier.DeviceConfiguration bytes, so whoever fills the arguments must
            // build the key the same way; without arguments, config stays null.
            config =  getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceConfiguration," "));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sensors, container, false);


        displayChecked(rootView,R.id.check_sensors_switch_0,config.getSensorControl().getSwitch0());
        displayChecked(rootView,R.id.check_sensors_switch_1,config.getSensorControl().getSwitch1());
        displayChecked(rootView,R.id.check_sensors_switch_2,config.getSensorControl().getSwitch2());
        displayChecked(rootView,R.id.check_sensors_switch_3,config.getSensorControl().getSwitch3());

        displayChecked(rootView, R.id.check_sensors_analogue_0, config.getSensorControl().getAnalogue0());
        displayChecked(rootView, R.id.check_sensors_analogue_1, config.getSensorControl().getAnalogue1());
        displayChecked(rootView, R.id.check_sensors_accelerometer, config.getSensorControl().getAccelerometer());

        // Picker labels for the sampling intervals: index i shows i * 0.1 with one decimal, so 0
        // shows "0.0", 25 shows "2.5" and 254 shows "25.4"; the configuration stores the index,
        // not the label.
        String[] values = new String[255];
        DecimalFormat format = new DecimalFormat("0.0");
        for (int i = 0; i < 255; i++)
        {
            values[i] = format.format(i * .1);
        }

        NumberPicker numberReading = rootView.findViewById(R.id.number_reading_analogue_0);
        numberReading.setMinValue(0);
        // The maximum is tied to the label array: setDisplayedValues needs at least max - min + 1
        // entries, here 255.
        numberReading.setMaxValue(254);
        numberReading.setDisplayedValues(values);
        // The stored interval is used directly as the picker index, so it is expected to lie
        // within 0 to 254.
        numberReading.setValue(config.getAnalogue0SamplingInterval());

        numberReading = rootView.findViewById(R.id.number_reading_analogue_1);
        numberReading.setMinValue(0);
        numberReading.setMaxValue(254);
        numberReading.setDisplayedValues(values);
        numberReading.setValue(config.getAnalogue1SamplingInterval());

        numberReading = rootView.findViewById(R.id.number_reading_accelerometer);
        numberReading.setMinValue(0);
        numberReading.setMaxValue(254);
        numberReading.setDisplayedValues(values);
        numberReading.setValue(config.getAccelerometerSamplingInterval());

        // Server interval labels step by ten: index i shows i * 10, so 0..30 displays 0..300 and
        // index 6 shows "60"; the configuration again holds the index.
        values = new String[31];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = String.valueOf(i * 10);
        }

        numberReading = rootView.findViewById(R.id.number_server_analogue_0);
        numberReading.setMinValue(0);
        numberReading.setMaxValue(30);
        numberReading.setDisplayedValues(values);
        numberReading.setValue(config.getAnalogue0Interval());

        numberReading = rootView.findViewById(R.id.number_server_analogue_1);
        numberReading.setMinValue(0);
        numberReading.setMaxValue(30);
        numberReading.setDisplayedValues(values);
        numberReading.setValue(config.getAnalogue1Interval());

        // Thresholds are shown as plain decimal integers, which is the same form the focus
        // listener parses back.
        displayText(rootView,R.id.edit_threshold_low_analogue_0,String.valueOf(config.getAnalogue0ThresholdLow()));
        displayText(rootView,R.id.edit_threshold_high_analogue_0,String.valueOf(config.getAnalogue0ThresholdHigh()));
        displayText(rootView,R.id.edit_threshold_low_analogue_1,String.valueOf(config.getAnalogue1ThresholdLow()));
        displayText(rootView,R.id.edit_threshold_high_analogue_1,String.valueOf(config.getAnalogue1ThresholdHigh()));
        displayText(rootView,R.id.edit_threshold_accelerometer,String.valueOf(config.getAccelerometerThreshold()));

        // The listener does not look at hasFocus, so it runs both when a field gains focus and
        // when it loses it; on gaining focus the text normally equals the stored value, so the
        // equality checks below return without a callback.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                EditText e = (EditText)v;
                Integer value;
                try
                {
                    // Integer.valueOf accepts an optional sign, so "-5" parses, while "", "1.5" or
                    // values beyond int range throw.
                    value = Integer.valueOf(e.getText().toString());
                }
                catch (NumberFormatException ex)
                {
                    // Empty or non-numeric input leaves the configuration unchanged.
                    return;
                }
                switch (v.getId())
                {
                    case R.id.edit_threshold_high_analogue_0:
                        // Returning early on an unchanged value keeps the activity from being told
                        // about a change when focus merely passes through a field.
                        if (config.getAnalogue0ThresholdHigh() == value)
                        {
                            return;
                        }
                        config.setAnalogue0ThresholdHigh(value);
                        break;
                    case R.id.edit_threshold_low_analogue_0:
                        if (config.getAnalogue0ThresholdLow() == value)
                        {
                            return;
                        }
                        config.setAnalogue0ThresholdLow(value);
                        break;
                    case R.id.edit_threshold_high_analogue_1:
                        if (config.getAnalogue1ThresholdHigh() == value)
                        {
                            return;
                        }
                        config.setAnalogue1ThresholdHigh(value);
                        break;
                    case R.id.edit_threshold_low_analogue_1:
                        if (config.getAnalogue1ThresholdLow() == value)
                        {
                            return;
                        }
                        config.setAnalogue1ThresholdLow(value);
                        break;
                    case R.id.edit_threshold_accelerometer:
                        if (config.getAccelerometerThreshold() == value)
                        {
                            return;
                        }
                        config.setAccelerometerThreshold(value);
                        break;
                    // Any other EditText that gets this listener is ignored, and no callback is
                    // made.
                    default:
                        return;
                }
                // The whole configuration is reported, not the single field that changed.
                callbacks.onConfigurationChanged(config);
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView checkedTextView = (CheckedTextView) v;
                // CheckedTextView does not toggle itself on click, so the new state is computed
                // here and written both to the view and to the configuration.
                boolean state = !checkedTextView.isChecked();
                checkedTextView.setChecked(state);
                switch (v.getId()) {
                    case R.id.check_sensors_switch_0:
                        config.getSensorControl().setSwitch0(state);
                        break;
                    case R.id.check_sensors_switch_1:
                        config.getSensorControl().setSwitch1(state);
                        break;
                    case R.id.check_sensors_switch_2:
                        config.getSensorControl().setSwitch2(state);
                        break;
                    case R.id.check_sensors_switch_3:
                        config.getSensorControl().setSwitch3(state);
                        break;
                    case R.id.check_sensors_analogue_0:
                        config.getSensorControl().setAnalogue0(state);
                        break;
                    case R.id.check_sensors_analogue_1:
                        config.getSensorControl().setAnalogue1(state);
                        break;
                    case R.id.check_sensors_accelerometer:
                        config.getSensorControl().setAccelerometer(state);
                        break;
                    default:
                        return;
                }
                callbacks.onConfigurationChanged(config);
            }
        };

        // newVal is the picker index, stored as is, so choosing the label "2.5" stores 25 and
        // choosing "60" stores 6; every value change the picker reports triggers a callback.
        NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                switch (picker.getId())
                {
                    case R.id.number_reading_analogue_0:
                        config.setAnalogue0SamplingInterval(newVal);
                        break;
                    case R.id.number_reading_analogue_1:
                        config.setAnalogue1SamplingInterval(newVal);
                        break;
                    case R.id.number_reading_accelerometer:
                        config.setAccelerometerSamplingInterval(newVal);
                        break;
                    case R.id.number_server_analogue_0:
                        config.setAnalogue0Interval(newVal);
                        break;
                    case R.id.number_server_analogue_1:
                        config.setAnalogue1Interval(newVal);
                        break;
                    default:
                        return;
                }
                callbacks.onConfigurationChanged(config);
            }
        };

        // Listeners are attached only after every widget has been filled above, so the initial
        // setChecked, setText and setValue calls do not reach the configuration or the activity.
        List<View> allChildren = getAllChildren(rootView);
        for (View child : allChildren)
        {
            // The text field inside each NumberPicker keeps the picker's own focus listener.
            if (child instanceof EditText && !(child.getParent() instanceof NumberPicker))
            {
                child.setOnFocusChangeListener(focusChangeListener);
            }
            else if (child instanceof CheckedTextView)
            {
                // Any CheckedTextView in the layout gets the listener; ids not in its switch only
                // have their check state toggled.
                child.setOnClickListener(clickListener);
            }
            else if (child instanceof NumberPicker)
            {
                NumberPicker picker = (NumberPicker) child;
                picker.setOnValueChangedListener(valueChangeListener);
            }
        }

        return rootView;
    }

    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach(activity);

        // Attaching to an activity that cannot receive configuration changes fails immediately
        // rather than dropping changes silently.
        if (!(activity instanceof ConfigurationCallbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (ConfigurationCallbacks) activity;
    }

    @Override
    public void onDetach ()
    {
        super.onDetach();

        //Do not be informed of percolated events.
        callbacks = new ConfigurationCallbacks() {
            @Override
            public void onConfigurationChanged(DeviceConfiguration dc){}
        };
    }


    /**
     * An id missing from the layout is skipped silently.
     */
    private void displayChecked(View root, int id, boolean state)
    {
        CheckedTextView checkedTextView = root.findViewById(id);
        if (checkedTextView != null)
        {
            checkedTextView.setChecked(state);
        }
    }

    /**
     * Unlike displayChecked, this expects the view to exist in the layout.
     */
    private void displayText(View root, int id, String value)
    {
        TextView textView = root.findViewById(id);
        textView.setText(value);
    }

    // Collects the view and all its descendants, breadth first.
    private List<View> getAllChildren(View v) {

        // A leaf view yields a one-element list holding only itself.
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        // result gains the root first and then each level in turn, parents before children; a root
        // with children A (holding B) and C gives root, A, C, B.
        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        List<View> viewArrayList = new ArrayList<View>();

        viewArrayList.add(v);
        while (!viewArrayList.isEmpty())
        {
            // Removing from the front of the list makes it act as a FIFO queue, which is what
            // gives the breadth-first order.
            View child = viewArrayList.remove(0);
            result.add(child);

            if (child instanceof ViewGroup)
            {
                vg = (ViewGroup) child;
                for (int i = 0; i < vg.getChildCount(); i++)
                {
                    viewArrayList.add(vg.getChildAt(i));
                }
            }
        }
        return result;
    }
}
