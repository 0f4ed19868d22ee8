/*
 * Stand-in for the AMap SDK's MarkerOptions: the position and title of a marker to add to a map.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    LatLng position() {
        return position;
    }

    String title() {
        return title;
    }
}
