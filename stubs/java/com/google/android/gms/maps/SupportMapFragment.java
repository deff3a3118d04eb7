/*
 * Stand-in for Google Maps, whose renderer needs Google Play services and can't run here. It
 * draws nothing: it keeps the markers, polyline points and camera the app sets on the map.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// The map's fragment: a plain area, and a map object handed to the callback once it is ready.
public class SupportMapFragment extends Fragment {
    private final c map = new c();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(0xCF, 0xE8, 0xCF));
        return view;
    }

    // getMapAsync: the callback gets the map on the main thread, after the caller returns.
    public void a(final e callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(map);
            }
        });
    }
}
