/*
 * Inflates the fragment_wait layout as its whole view, keeping no state and attaching no
 * listeners.
 */
package com.ralvofen.digidlexconfiguration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class WaitFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wait, container, false);
    }
}
