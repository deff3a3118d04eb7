/*
 * Sets the host Home activity's title to "About Us" and inflates the static fragment_about layout
 * as this fragment's view, with no other state or behaviour.
 */
package com.lorvivia.kamlainstruments_technician;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Home activity = (Home) getActivity();
        activity.setTitle("About Us");

        View view = inflater.inflate(R.layout.fragment_about, container, false);
        return view;
    }
}
