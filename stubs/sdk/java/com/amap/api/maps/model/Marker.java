/*
 * Stand-in for the AMap SDK's Marker: a marker placed on the map by AMap.addMarker. Nothing is
 * drawn; it keeps the position and title it was added with.
 */
package com.amap.api.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.position();
        this.title = options.title();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
