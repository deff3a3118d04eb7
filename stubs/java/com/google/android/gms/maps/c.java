/*
 * Stand-in for Google Maps, whose renderer needs Google Play services and can't run here. It
 * draws nothing: it keeps the markers, polyline points and camera the app sets on the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

// The map: what is drawn on it is kept in lists.
public class c {
    public final List<com.google.android.gms.maps.model.e> markers = new ArrayList<>();
    public final List<List<LatLng>> polylines = new ArrayList<>();
    public CameraUpdate camera;
    public boolean myLocationEnabled;
    private a clickListener;

    // Listener for taps on the map.
    public interface a {
        void a(LatLng point);
    }

    public com.google.android.gms.maps.model.e a(com.google.android.gms.maps.model.f options) {
        com.google.android.gms.maps.model.e marker = new com.google.android.gms.maps.model.e(markers, options);
        markers.add(marker);
        return marker;
    }

    public void a(com.google.android.gms.maps.model.i options) {
        polylines.add(new ArrayList<>(options.points));
    }

    public void a(CameraUpdate update) {
        camera = update;
    }

    public void a(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void a(a listener) {
        clickListener = listener;
    }

    // Removes every marker and polyline.
    public void a() {
        markers.clear();
        polylines.clear();
    }

    // A user's tap on the map at point.
    public void tap(LatLng point) {
        if (clickListener != null) {
            clickListener.a(point);
        }
    }
}
