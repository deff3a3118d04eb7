/*
 * Stand-in for Google Maps, whose renderer needs Google Play services and can't run here. It
 * draws nothing: it keeps the markers, polyline points and camera the app sets on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

// A marker on the map.
public class e {
    public final f options;
    private final List<e> markers;

    public e(List<e> markers, f options) {
        this.markers = markers;
        this.options = options;
    }

    // Removes this marker from the map.
    public void a() {
        markers.remove(this);
    }
}
