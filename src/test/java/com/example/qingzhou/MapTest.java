/*
 * Opens Activity_GdMap with a place given as JSON in the Location_Msg extra, then checks the
 * title, the single marker and the navigation panel for external map apps. With no matching
 * package installed, the AMap button toasts that the app is missing and hides the panel. Once a
 * package is installed through the shadow package manager, its button starts an activity whose URI
 * carries the place's coordinates shifted by fixed offsets.
 */
package com.example.qingzhou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.example.qingzhou.Activity.Activity_GdMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void showsPlaceWithMarkerAndOffersInstalledMapApps() {
        // The place JSON gives latitude, longitude and name. The name becomes both the title and
        // the marker title.
        Intent intent = new Intent().putExtra("Location_Msg", "{\"lat\":30.574521,\"lon\":104.069582,\"name\":\"街角便利店\"}");
        Activity_GdMap map = Robolectric.buildActivity(Activity_GdMap.class, intent).setup().get();
        assertEquals("街角便利店", ((TextView) map.findViewById(R.id.bt_Map_Title)).getText().toString());
        List<Marker> markers = ((MapView) map.findViewById(R.id.map_GD)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals("街角便利店", markers.get(0).getTitle());
        // Longitude is compared with a tolerance of 1e-9.
        assertEquals(104.069582, markers.get(0).getPosition().longitude, 1e-9);

        View panel = map.findViewById(R.id.RL_Map);
        // The navigation button reveals the RL_Map panel of map-app choices.
        map.findViewById(R.id.bt_Map_DaoHang).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        map.findViewById(R.id.bt_Map_GaoDe).performClick();
        assertEquals("您还没有安装高德地图", ShadowToast.getTextOfLatestToast());
        // After the missing-app toast the panel is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, panel.getVisibility());

        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Registering the package makes the activity's package manager report it as installed.
        shadowOf(map.getPackageManager()).installPackage(baidu);
        map.findViewById(R.id.bt_Map_DaoHang).performClick();
        map.findViewById(R.id.bt_Map_Baidu).performClick();
        // The expected geocoder URI adds 0.006 to the latitude and 0.0065 to the longitude,
        // roughly 30.580521 and 104.076082, latitude first. It is built from the same double sums,
        // so the printed digits match.
        assertEquals("baidumap://map/geocoder?location=" + (30.574521 + 0.006) + "," + (104.069582 + 0.0065),
                shadowOf(map).getNextStartedActivity().getData().toString());
    }
}
