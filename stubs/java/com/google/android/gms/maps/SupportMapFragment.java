/*
 * Stand-in for Google Maps, whose renderer needs Google Play services and can't run here. It
 * draws nothing: it keeps the markers, polyline points and camera the app sets on the map.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// The map's fragment: a plain area, and a map object handed to the callback once it is ready.
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private OnMapReadyCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(0xCF, 0xE8, 0xCF));
        return view;
    }

    // The callback gets the map once it is ready, that is when the fragment shows.
    public void getMapAsync(OnMapReadyCallback callback) {
        this.callback = callback;
        if (isResumed()) {
            deliver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        deliver();
    }

    private void deliver() {
        if (callback != null) {
            OnMapReadyCallback ready = callback;
            callback = null;
            ready.onMapReady(map);
        }
    }
}
