/*
 * Walks the place-picker screen through one full use: the explanation dialog, the permission
 * request under code 100, a granted result that starts the device fix, the nearby-place list, and
 * a chosen place returned as JSON with result code 2. It then opens the screen a second time to
 * check that the saved place centres the map. Dialogs, permission requests and activity results
 * are all driven and read through Robolectric shadows. The open and map helpers only build the
 * screen and reach its AMap.
 */
package com.example.qingzhou;

import static com.example.qingzhou.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.example.qingzhou.Activity.Activity_Sele_Locatin;
import com.example.qingzhou.Data_Model.Select_POI;
import com.example.qingzhou.Tool.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickPlaceTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /**
     * Passes resultCode 2 in the intent, and the test expects that same value back from
     * getResultCode after bt_OK.
     */
    private static Activity_Sele_Locatin open() {
        Intent intent = new Intent().putExtra("resultCode", 2);
        return Robolectric.buildActivity(Activity_Sele_Locatin.class, intent).setup().get();
    }

    private static AMap map(Activity_Sele_Locatin a) {
        return ((MapView) a.findViewById(R.id.map_view)).getMap();
    }

    @Test
    public void centresOnDeviceFixSearchesNearbyAndReturnsChosenPlace() {
        // first use: the screen explains, asks under code 100, and the grant starts the fix
        Activity_Sele_Locatin pick = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(pick).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        // Robolectric records the request but never answers it. The test therefore grants the
        // permissions on the application shadow and then calls onRequestPermissionsResult itself
        // with the same code and names.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];   // all PERMISSION_GRANTED (0)
        pick.onRequestPermissionsResult(100, asked.requestedPermissions, granted);
        // The list fills only after the asynchronous fix arrives, so the map and stored-location
        // checks wait for its first row.
        RecyclerView list = pick.findViewById(R.id.list_view);
        // the stand-in device fix (30.5728, 104.0668) centres the map and is saved
        await("nearby places", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(30.5728, map(pick).getCameraPosition().target.latitude, 1e-9);
        assertEquals(104.0668, AppData.read_Location_msg(pick).getLon(), 1e-9);

        // A measure and layout pass is needed before findViewHolderForAdapterPosition(0) can
        // return a holder. Without it the next line would dereference null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        String title = ((TextView) first.findViewById(R.id.tv_listPOI_Name)).getText().toString();
        first.performClick();
        pick.findViewById(R.id.bt_OK).performClick();
        ShadowActivity result = shadowOf(pick);
        assertEquals(2, result.getResultCode());
        Select_POI poi = JSON.parseObject(result.getResultIntent().getStringExtra("SelectedPOI"), Select_POI.class);
        // The returned place keeps the chosen row's title and carries its own city and coordinates
        // (30.57227, 104.067073) rather than those of the fix.
        assertEquals("nearest first", "锦城花园小区", title);
        assertEquals(title, poi.getTitle());
        assertEquals("成都市", poi.getCityName());
        assertEquals(30.57227, poi.getLatitude(), 1e-9);
        assertEquals(104.067073, poi.getLongitude(), 1e-9);

        // next time it centres on the saved place, before any fix arrives
        Activity_Sele_Locatin again = open();
        // Checked before the main looper is idled, so the centre can only come from the place
        // saved by the first run, not from a new fix.
        assertEquals(30.5728, map(again).getCameraPosition().target.latitude, 1e-9);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
