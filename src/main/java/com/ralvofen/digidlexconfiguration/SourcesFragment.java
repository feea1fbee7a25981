/*
 * Shows a device's source settings in spinners, a number picker and a text field, and writes each
 * edit back into the DeviceConfiguration or DeviceStatus passed in the arguments. onCreate unpacks
 * both objects, and onCreateView fills the widgets from them. It then walks the whole view tree to
 * attach one shared listener per widget kind. Each listener changes the shared object in place and
 * reports it through the host activity's Callbacks, which onAttach installs and onDetach replaces
 * with a no-op. Code page and registration edits go to the status; the other edits go to the
 * configuration.
 */
package com.ralvofen.digidlexconfiguration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.ralvofen.devices.DeviceConfiguration;
import com.ralvofen.devices.DeviceStatus;
import com.ralvofen.protocol.ReadDataIdentifier;
import com.ralvofen.system.ByteArray;
import com.ralvofen.system.Codepages;

import java.util.ArrayList;
import java.util.List;

public class SourcesFragment extends Fragment {

    /**
     * Starts as a no-op so widget events that arrive before onAttach are dropped instead of
     * reaching a missing host.
     */
    private Callbacks callbacks = new Callbacks() {

        @Override
        public void onDeviceStatusChanged(DeviceStatus status) {

        }

        @Override
        public void onConfigurationChanged(DeviceConfiguration config) {

        }
    };

    /**
     * Both objects are edited in place and handed to the host through the callbacks; onCreateView
     * dereferences them, so the arguments must supply both.
     */
    private DeviceConfiguration config;
    private DeviceStatus status;

    /**
     * Contract for the host activity; onAttach rejects any activity that does not implement it.
     */
    public interface Callbacks {

        void onDeviceStatusChanged(DeviceStatus status);
        void onConfigurationChanged(DeviceConfiguration config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The argument keys are the hex strings of the ReadDataIdentifier constants with a
            // space between bytes, so the caller must store each object under that same derived
            // key.
            status = getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceStatus, " "));
            config = getArguments().getParcelable(ByteArray.toHexString(ReadDataIdentifier.DeviceConfiguration, " "));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sources, container, false);

        Spinner spinnerClock = rootView.findViewById(R.id.spin_source_clock);
        ArrayAdapter<CharSequence> adapterClock = ArrayAdapter.createFromResource(getActivity(), R.array.source_clock, android.R.layout.simple_spinner_item);
        adapterClock.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerClock.setAdapter(adapterClock);
        // The spinner position is one more than the enum value, so value 0 shows at position 1 and
        // position 0 stands for value -1; the listener subtracts 1 again.
        spinnerClock.setSelection(config.getClockSource().toInt() + 1);

        Spinner spinnerRegistration = rootView.findViewById(R.id.spin_source_registration);
        ArrayAdapter<CharSequence> adapterRegistration = ArrayAdapter.createFromResource(getActivity(), R.array.source_registration, android.R.layout.simple_spinner_item);
        adapterRegistration.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRegistration.setAdapter(adapterRegistration);
        spinnerRegistration.setSelection(config.getRegistrationSource().toInt() + 1);

        Spinner spinnerTachographDownload = rootView.findViewById(R.id.spin_source_tachograph_download);
        ArrayAdapter<CharSequence> adapterTachographDownload = ArrayAdapter.createFromResource(getActivity(), R.array.source_tachograph_download, android.R.layout.simple_spinner_item);
        adapterTachographDownload.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTachographDownload.setAdapter(adapterTachographDownload);
        // Position 0 stands for value 0 and any later position p for value p + 1, matching the
        // listener; for example, value 3 shows at position 2, and selecting it writes back 3.
        // Values below 2 clamp to position 0.
        spinnerTachographDownload.setSelection(Math.max(config.getTachographDownloadSource().toInt() - 1, 0));

        Spinner spinnerTachographMode = rootView.findViewById(R.id.spin_source_tachograph_mode);
        ArrayAdapter<CharSequence> adapterTachographMode = ArrayAdapter.createFromResource(getActivity(), R.array.source_tachograph_mode, android.R.layout.simple_spinner_item);
        adapterTachographMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTachographMode.setAdapter(adapterTachographMode);
        // The mode spinner uses the enum value directly as its position, with no offset.
        spinnerTachographMode.setSelection(config.getTachographModeSource().toInt());

        Spinner spinnerDDS = rootView.findViewById(R.id.spin_source_dds);
        ArrayAdapter<CharSequence> adapterDDS = ArrayAdapter.createFromResource(getActivity(), R.array.source_dds, android.R.layout.simple_spinner_item);
        adapterDDS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDDS.setAdapter(adapterDDS);
        // Uses the same offset mapping as the download spinner above.
        spinnerDDS.setSelection(Math.max(config.getDriverDecisionSupportSource().toInt() - 1, 0));

        Spinner spinnerCodePage = rootView.findViewById(R.id.spin_source_code_page);
        ArrayAdapter<?> adapterCodePage = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, Codepages.toList());
        spinnerCodePage.setAdapter(adapterCodePage);
        // The code page list comes from Codepages rather than a resource array; getPosition maps
        // the status's code page to a list index, and the listener maps back with
        // Codepages.get(pos).ID.
        spinnerCodePage.setSelection(Codepages.getPosition(status.getRegistrationCodePage()));

        displayEdit(rootView, R.id.edit_source_registration, status.getRegistration());

        Spinner spinnerButton = rootView.findViewById(R.id.spin_source_button);
        ArrayAdapter<CharSequence> adapterButton = ArrayAdapter.createFromResource(getActivity(), R.array.source_button, android.R.layout.simple_spinner_item);
        adapterButton.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerButton.setAdapter(adapterButton);
        // Uses the same +1 offset as the clock spinner.
        spinnerButton.setSelection(config.getAuxiliaryButtonFunction().toInt() + 1);

        // Picker values run from 1 to 18, and each shows values[value - 1], so the stored poll
        // interval counts half steps: interval 4 displays "2.0" and 18 displays "9.0".
        final String[] values = {"0.5", "1.0", "1.5", "2.0", "2.5", "3.0", "3.5", "4.0", "4.5", "5.0", "5.5", "6.0", "6.5", "7.0", "7.5", "8.0", "8.5", "9.0"};
        NumberPicker pickerTasks = rootView.findViewById(R.id.numberTasks);
        pickerTasks.setMinValue(1);
        pickerTasks.setMaxValue(values.length);
        pickerTasks.setDisplayedValues(values);
        pickerTasks.setValue(config.getTaskPollInterval());

        // One listener serves every spinner and branches on the view id; ids not listed here are
        // ignored without any callback.
        AdapterView.OnItemSelectedListener selected = new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                switch(parent.getId()) {

                    case R.id.spin_source_clock:
                        // Undoes the +1 offset from setSelection, so position 0 asks ClockSource
                        // for value -1.
                        config.setClockSource(DeviceConfiguration.ClockSource.get(pos - 1));
                        break;

                    case R.id.spin_source_registration:
                        config.setRegistrationSource(DeviceConfiguration.RegistrationSource.get(pos - 1));

                        // Spinners also report their starting selection once laid out, so this
                        // sets the manual entry layout's first visibility too; the layout is shown
                        // only for MANUAL.
                        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.spin_registration_layout);

                        if (layout != null) {
                            layout.setVisibility(config.getRegistrationSource() == DeviceConfiguration.RegistrationSource.MANUAL ? (View.VISIBLE) : (View.GONE));
                        }

                        break;

                    case R.id.spin_source_tachograph_download:
                        // Inverse of the download mapping: position 0 gives 0 and position p gives
                        // p + 1.
                        config.setTachographDownloadSource(DeviceConfiguration.TachographSource.get(pos == 0 ? 0 : pos + 1));
                        break;

                    case R.id.spin_source_tachograph_mode:
                        config.setTachographModeSource(DeviceConfiguration.TachographSource.get(pos));
                        break;

                    case R.id.spin_source_dds:
                        config.setDriverDecisionSupportSource(DeviceConfiguration.TachographSource.get(pos == 0 ? 0 : pos + 1));
                        break;

                    case R.id.spin_source_button:
                        config.setAuxiliaryButtonFunction(DeviceConfiguration.AuxiliaryButtonFunction.get(pos - 1));
                        break;

                    case R.id.spin_source_code_page:
                        // The code page belongs to the status, so this case reports a status
                        // change and returns before the configuration callback below.
                        status.setRegistrationCodePage(Codepages.get(pos).ID);
                        callbacks.onDeviceStatusChanged(status);
                        return;

                    default:
                        return;
                }

                // Reached only by the configuration cases that break out of the switch.
                callbacks.onConfigurationChanged(config);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){

                switch (picker.getId()) {
                    case R.id.numberTasks:
                        // Stores the raw picker value from 1 to 18, not the displayed text.
                        config.setTaskPollInterval(picker.getValue());
                        break;
                    default:
                        return;
                }

                callbacks.onConfigurationChanged(config);
            }
        };

        // Focus changes fire both on gaining and on losing focus; the equality check below skips
        // the callback while the text still matches the stored registration.
        View.OnFocusChangeListener focusChange = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                String string = ((EditText) view).getText().toString();

                switch (view.getId()) {

                    case R.id.edit_source_registration:

                        if (status.getRegistration().equals(string))
                            return;

                        status.setRegistration(string);
                        break;

                    default:
                        return;
                }

                callbacks.onDeviceStatusChanged(status);
            }
        };

        // getAllChildren includes the root and every nested view, so listeners reach widgets at
        // any depth of the layout.
        for (View v : getAllChildren(rootView)) {

            if (v instanceof Spinner) {
                ((Spinner) v).setOnItemSelectedListener(selected);
            }
            else
            if (v instanceof NumberPicker) {
                ((NumberPicker) v).setOnValueChangedListener(valueChange);
            }
            else
            // The text field inside each NumberPicker keeps the picker's own focus listener.
            if (v instanceof EditText && !(v.getParent() instanceof NumberPicker)) {

                v.setOnFocusChangeListener(focusChange);
            }
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof Callbacks)) {
            // Fails at attach time, so a host without the contract is caught before any widget
            // event.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Swaps in a no-op so widget events after detach no longer reach the old activity.
        callbacks = new Callbacks() {

            public void onDeviceStatusChanged(DeviceStatus status) {

            }

            @Override
            public void onConfigurationChanged(DeviceConfiguration config) {

            }
        };
    }

    /**
     * Puts the given text in the EditText and does nothing if the layout has no view with that id.
     */
    private void displayEdit(View rootView, int resource, String string) {

        EditText edit = rootView.findViewById(resource);

        if (edit != null) {
            edit.setText(string);
        }
    }

    /**
     * Walks breadth-first with the list as a FIFO queue, so it returns the start view first and
     * then each level in child order; remove(0) shifts the remaining entries on every step.
     */
    private List<View> getAllChildren(View v) {

        List<View> children = new ArrayList<>();

        List<View> queue = new ArrayList<>();
        queue.add(v);

        while (!queue.isEmpty()) {

            View current = queue.remove(0);
            children.add(current);

            if (current instanceof ViewGroup) {

                ViewGroup group = (ViewGroup) current;

                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }

        return children;
    }
}
