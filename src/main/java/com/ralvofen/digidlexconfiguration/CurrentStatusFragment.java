/*
 * Shows a device's current status as a table of labelled values for one status section chosen from
 * a spinner. Picking a section stores its id in statusPollIndex and tells the host activity
 * through Callbacks.onStatusPollBegin. showStatus decodes a received status byte block with that
 * section's value layout, reusing, adding or trimming table rows. Destroying the view calls
 * onStatusPollEnd, and onAttach requires the activity to implement Callbacks.
 */
package com.ralvofen.digidlexconfiguration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvofen.protocol.ReadDataIdentifier;
import com.ralvofen.system.ByteArray;

public class CurrentStatusFragment extends Fragment {
    private static final boolean I = false;
    private static final String TAG = "digiDLexConfiguration";

    private TableLayout tableLayout;
    /**
     * Id of the selected section, which showStatus uses to find the value layout; it is 0 until
     * the spinner reports a selection.
     */
    private int statusPollIndex = 0;
    
    private Callbacks callbacks = new Callbacks() {
    	public void onStatusPollBegin(int statusPollRequired) {}
    	public void onStatusPollEnd() {}
    }; 
    
    public interface Callbacks {
    	void onStatusPollBegin(int statusPollRequired);
    	void onStatusPollEnd();
    }
    
    
    public CurrentStatusFragment() {
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        final View rootView = inflater.inflate(R.layout.fragment_current_status, container, false);

        // Populate Status Selection Spinner Drop-down items
        Spinner spinner = rootView.findViewById(R.id.spin_status);
        ArrayAdapter<?> adapter = new ArrayAdapter<>
        		(getActivity(), android.R.layout.simple_spinner_item, StatusSections.ITEMS);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Turns the list position into the section's own id, which is the key of
				// StatusSections.ITEM_MAP used in showStatus.
				statusPollIndex = StatusSections.ITEMS.get(position).getId();
				
			    callbacks.onStatusPollBegin(statusPollIndex);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
			
		});
        
        
        tableLayout = rootView.findViewById(R.id.table_status);
        
        
		
        return rootView;
    }

    
    
    public void showStatus(Bundle arguments) {
    	StatusSections.Section statusSection = StatusSections.ITEM_MAP.get(statusPollIndex);
    	
    	// Child 0 of the table is never written, so data rows start at child index 1; at the end
    	// itemCount is the number of children to keep.
    	int itemCount = 1;
    	byte[] remoteStatus = arguments.getByteArray(ByteArray.toHexString(ReadDataIdentifier.CurrentStatus, " "));
    	
    	// i is a byte offset that advances by each value's size, or by one where no value starts
    	// at that offset; every pass uses one row, whether or not a value is found.
    	for (int i=0; i < remoteStatus.length; itemCount++) {
    		View rowView;
			// A row is inflated only when the next index is one past the last child; otherwise an
			// existing row is reused.
			if (itemCount == tableLayout.getChildCount()) {
    			rowView = inflateNewRow(tableLayout);
    		} else {
    			rowView = tableLayout.getChildAt(itemCount);
    		}
    		
    		// Values are keyed by byte offset within the section, so a 4-byte UInt32 at offset 0
    		// makes the next lookup happen at offset 4.
    		StatusSections.Section.Value value = statusSection.ITEM_MAP.get(i);
    		if (value != null) {
    			((TextView)rowView.findViewById(R.id.text_item))
    					.setText(value.getDescription());
    			// The decoder is chosen by the type name: a time for TimeReal, an unsigned number
    			// of the value's size for UInt24 or UInt32, and spaced hex for anything else.
    			if (value.getDataType().equals("TimeReal")) {
        			((TextView)rowView.findViewById(R.id.text_value))
        					.setText(ByteArray.toTimeReal(remoteStatus, i).toString());
    			} else if (value.getDataType().equals("UInt24") 
    					|| value.getDataType().equals("UInt32")) {
        			((TextView)rowView.findViewById(R.id.text_value))
        					.setText(String.valueOf(ByteArray.toUInt32(remoteStatus, i, value.getSize())));
    			} else {
        			((TextView)rowView.findViewById(R.id.text_value))
        					.setText(ByteArray.toHexString(remoteStatus, i, value.getSize()));
    			}
    			i += value.getSize();
    		} else {
    			i++;
    		}
    	}
    	
		// Removes rows left over from a longer earlier block, keeping the first itemCount
		// children.
		while (tableLayout.getChildCount() > itemCount) {
			tableLayout.removeViewAt(tableLayout.getChildCount()-1);
		}
		
    }
    
    
    
    @Override
    public void onDestroyView() {
        // Tells the host to stop polling before the view is torn down.
        callbacks.onStatusPollEnd();
    	
        super.onDestroyView();
    }

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
    }

    
    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = new Callbacks() {
	    	public void onStatusPollBegin(int statusPollRequired) {}
	    	public void onStatusPollEnd() {}
        };
    
    }


    
    
    /**
     * Inflated with no parent and then added, so the row takes its layout params from the
     * TableLayout's addView defaults and not from the XML root.
     */
    private View inflateNewRow(TableLayout parent) {
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View result = mInflater.inflate(R.layout.row_status, null);
        parent.addView(result);
        return result;
    }
    
    
    
	
}
