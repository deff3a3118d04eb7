/*
 * Stand-in for Google Maps, whose renderer needs Google Play services and can't run here. It
 * draws nothing: it keeps the markers, polyline points and camera the app sets on the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

// Builds camera moves.
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
