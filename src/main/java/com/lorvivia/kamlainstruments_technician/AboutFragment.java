package com.lorvivia.kamlainstruments_technician;

import android.os.Bundle;
import android.support.v4.a.i;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AboutFragment extends i {
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Home rightActivity = (Home) j();
        rightActivity.setTitle("About Us");

        View view = inflater.inflate(R.layout.fragment_about, container, false);
        return view;
    }
}
