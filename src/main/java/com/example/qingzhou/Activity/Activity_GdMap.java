/*
 * Shows one place on an AMap map and offers to navigate to it in an installed map app. onCreate
 * parses a Location_Msg from the "Location_Msg" intent extra, wires the buttons and sets the title
 * from its name, then InitGDMap centres the camera on the place and drops a marker there. The
 * navigation panel RL_Map fades in on the navigate button. It is hidden again by either cancel
 * button or after a map app is chosen. The AMap and Baidu choices first check that the app is
 * installed, then build a URI from the same location.
 */
package com.example.qingzhou.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson2.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Function_Gather;

public class Activity_GdMap extends AppCompatActivity implements View.OnClickListener {

    private Button bt_Map_exit, bt_Map_DaoHang, bt_Map_GaoDe, bt_Map_Baidu;
    private TextView bt_Map_Title;
    private Button bt_Map_HideDaoHang, bt_Map_QuXiao;
    private RelativeLayout RL_Map;
    private MapView mapView; // 声明mapView
    private AMap aMap;
    /**
     * Parsed once in onCreate; the title, the marker and both navigation URIs all read from it, so
     * it must be set before InitGDMap or any click is handled.
     */
    private Location_Msg location_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gd_map);
        Function_Gather.SetZhangTai(this);
        // The AMap privacy consent calls run before the MapView is looked up and created below.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);

        String dw_msg = this.getIntent().getStringExtra("Location_Msg");
        location_msg = JSON.parseObject(dw_msg, Location_Msg.class);
        mapView = findViewById(R.id.map_GD);
        // The map view receives the activity's saved state here, and getMap is only called after
        // that.
        mapView.onCreate(savedInstanceState); // 创建mapView
        aMap = mapView.getMap();
        bt_Map_exit = findViewById(R.id.bt_Map_exit);
        bt_Map_DaoHang = findViewById(R.id.bt_Map_DaoHang);

        RL_Map = findViewById(R.id.RL_Map);
        bt_Map_HideDaoHang = findViewById(R.id.bt_Map_HideDaoHang);
        bt_Map_QuXiao = findViewById(R.id.bt_Map_QuXiao);
        bt_Map_GaoDe = findViewById(R.id.bt_Map_GaoDe);
        bt_Map_Baidu = findViewById(R.id.bt_Map_Baidu);

        bt_Map_Baidu.setOnClickListener(this);
        bt_Map_GaoDe.setOnClickListener(this);
        bt_Map_QuXiao.setOnClickListener(this);
        bt_Map_HideDaoHang.setOnClickListener(this);
        bt_Map_DaoHang.setOnClickListener(this);
        bt_Map_exit.setOnClickListener(this);

        bt_Map_Title = findViewById(R.id.bt_Map_Title);
        bt_Map_Title.setText(location_msg.getName());

        InitGDMap();
    }

    public void InitGDMap(){

        Log.d("定位信息", location_msg.getLat() + " - " + location_msg.getLon());
        // 设置地图的初始位置
        LatLng latLng = new LatLng(location_msg.getLat(), location_msg.getLon());
        // Centre and zoom level 19 are set together in one camera move on the location just
        // parsed.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19)); // 设置比例
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(location_msg.getName());
        aMap.addMarker(markerOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy ()，释放地图资源
        mapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_Map_exit:
                finish();
                break;
            case R.id.bt_Map_HideDaoHang:
            case R.id.bt_Map_QuXiao:
                RL_Map.setVisibility(View.INVISIBLE);
                break;
            case R.id.bt_Map_Baidu:
                if (Function_Gather.isAppInstalled(this, "com.baidu.BaiduMap")) {
                    openBaiduMap("" + location_msg.getLat(), "" + location_msg.getLon(), location_msg.getName());
                } else {
                    Toast.makeText(this, "您还没有安装百度地图", Toast.LENGTH_LONG).show();
                }
                // The panel closes whether or not Baidu Maps was found, so a missing app leaves
                // only the toast.
                RL_Map.setVisibility(View.INVISIBLE);
                break;
            case R.id.bt_Map_GaoDe:

                if (Function_Gather.isAppInstalled(this, "com.autonavi.minimap")) {
                    goToGaode("" + location_msg.getLat(), "" + location_msg.getLon(), location_msg.getName());
                } else {
                    Toast.makeText(this, "您还没有安装高德地图", Toast.LENGTH_LONG).show();
                }
                RL_Map.setVisibility(View.INVISIBLE);
                break;
            case R.id.bt_Map_DaoHang:

                // A 0 to 1 alpha animation over 500 ms fades the panel in; visibility is set right
                // after the animation starts.
                AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                alphaAnimation.setDuration(500L);
                animationSet.addAnimation(alphaAnimation);
                RL_Map.startAnimation(animationSet);
                RL_Map.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 跳转到高德地图
     *
     * @param lat  目的地纬度
     * @param lon  目的地经度
     * @param name 目标点名称
     */
    private void goToGaode(String lat, String lon, String name) {
        int style = 0;// 导航方式，默认为0 驾车
        StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=").append("amap");
        stringBuffer.append("&dlat=").append(lat)
                .append("&dlon=").append(lon)
                .append("&dname=").append(Uri.encode(name))
                .append("&dev=").append(0)
                .append("&t=").append(style);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        // Setting the package sends the intent straight to the AMap app that onClick checked for,
        // not to a chooser.
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    /**
     * 跳转到百度地图
     *
     * @param lat            目的地纬度
     * @param lon            目的地经度
     * @param locationName 终点名称
     */
    private void openBaiduMap(String lat, String lon, String locationName) {

        double lat_offset = 0.006;
        double lon_offset = 0.0065;
        // Latitude is shifted by 0.006 and longitude by 0.0065 before use, so 30.0, 120.0 becomes
        // location=30.006,120.0065 in the geocoder URI; Double.valueOf throws on a string that is
        // not a number.
        double s_lat = Double.valueOf(lat) + lat_offset;
        double s_lon = Double.valueOf(lon) + lon_offset;
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("baidumap://map/geocoder?location=" + s_lat + "," + s_lon)));

    }
}
