/*
 * Stand-in for the AMap SDK's AMapLocationClient. The device position comes from system
 * properties instead of a positioning service: startLocation posts ONE fix to the listener on the
 * main looper, built from
 *   amap.location.lat       (default 30.5728)
 *   amap.location.lon       (default 104.0668)
 *   amap.location.province  (default 四川省)
 *   amap.location.city      (default 成都市)
 *   amap.location.district  (default 武侯区)
 *   amap.location.address   (default province + city + district)
 * An unparsable lat/lon gives a failed fix (error code 1, the stand-in's own) at 0,0.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final AMapLocation fix = currentFix();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (l != null) {
                    l.onLocationChanged(fix);
                }
            }
        });
    }

    /** Ends the client: a fix still pending is no longer delivered. */
    public void onDestroy() {
        listener = null;
    }

    private static AMapLocation currentFix() {
        String province = System.getProperty("amap.location.province", "四川省");
        String city = System.getProperty("amap.location.city", "成都市");
        String district = System.getProperty("amap.location.district", "武侯区");
        String address = System.getProperty("amap.location.address", province + city + district);
        try {
            double lat = Double.parseDouble(System.getProperty("amap.location.lat", "30.5728").trim());
            double lon = Double.parseDouble(System.getProperty("amap.location.lon", "104.0668").trim());
            return new AMapLocation(lat, lon, province, city, district, address, 0);
        } catch (NumberFormatException e) {
            return new AMapLocation(0, 0, province, city, district, address, 1);
        }
    }
}
