/*
 * Stand-in for Google Maps, whose renderer needs Google Play services and can't run here. It
 * draws nothing: it keeps the markers, polyline points and camera the app sets on the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

// A camera position: where it looks and how near.
public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
