/*
 * Stand-in for Google Maps, whose renderer needs Google Play services and can't run here. It
 * draws nothing: it keeps the markers, polyline points and camera the app sets on the map.
 */
package com.google.android.gms.maps.model;

// Marker options: position, title and icon.
public class f {
    public LatLng position;
    public String title;
    public BitmapDescriptor icon;

    public f a(LatLng position) {
        this.position = position;
        return this;
    }

    public f a(String title) {
        this.title = title;
        return this;
    }

    public f a(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
