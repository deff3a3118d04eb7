/*
 * Stand-in for Google Maps, whose renderer needs Google Play services and can't run here. It
 * draws nothing: it keeps the markers, polyline points and camera the app sets on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

// A marker on the map.
public class Marker {
    public final MarkerOptions options;
    private final List<Marker> markers;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.options = options;
    }

    // Removes this marker from the map.
    public void remove() {
        markers.remove(this);
    }
}
