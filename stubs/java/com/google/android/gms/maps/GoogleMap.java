/*
 * Stand-in for Google Maps, whose renderer needs Google Play services and can't run here. It
 * draws nothing: it keeps the markers, polyline points and camera the app sets on the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

// The map: what is drawn on it is kept in lists.
public class GoogleMap {
    public final List<Marker> markers = new ArrayList<>();
    public final List<List<LatLng>> polylines = new ArrayList<>();
    public CameraUpdate camera;
    public boolean myLocationEnabled;
    private OnMapClickListener clickListener;

    // Listener for taps on the map.
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(new ArrayList<>(options.points));
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    // Removes every marker and polyline.
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    // A user's tap on the map at point.
    public void tap(LatLng point) {
        if (clickListener != null) {
            clickListener.onMapClick(point);
        }
    }
}
