/*
 * Stand-in for the AMap SDK's MapView: a plain FrameLayout that draws no map. It owns one AMap
 * (getMap) and takes the activity's lifecycle calls; the camera survives onSaveInstanceState /
 * onCreate(savedInstanceState).
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String KEY_LAT = "com.amap.api.maps.MapView.lat";
    private static final String KEY_LON = "com.amap.api.maps.MapView.lon";
    private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";

    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            map.restoreCamera(new CameraPosition(
                    new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LON)),
                    savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    /**
     * Empty here. In the AMap SDK, onResume, onPause and onDestroy resume, pause and release the
     * map's drawing.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition position = map.getCameraPosition();
        outState.putDouble(KEY_LAT, position.target.latitude);
        outState.putDouble(KEY_LON, position.target.longitude);
        outState.putFloat(KEY_ZOOM, position.zoom);
    }
}
