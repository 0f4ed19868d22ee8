/*
 * Lets the user pick a nearby place on a map and hands it back to the calling screen as JSON. On
 * creation the map is centred on a saved coordinate or, failing that, on a one-shot device fix
 * taken after a permission check. Each time the camera stops moving, an asynchronous POI search
 * around the new centre refills the list. Tapping a row stores it in SelectedPOI and redraws the
 * list so only that row shows the check mark, and the confirm button converts the selection and
 * finishes. The map view only renders properly because the activity forwards its lifecycle calls
 * to it.
 */
package com.example.qingzhou.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.poisearch.PoiResultV2;
import com.amap.api.services.poisearch.PoiSearchV2;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.Data_Model.Select_POI;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;

import java.util.ArrayList;

/**
 * The activity is its own camera listener, registered on the map in onCreate, so every camera stop
 * feeds SeekLocationPOI.
 */
public class Activity_Sele_Locatin extends AppCompatActivity implements AMap.OnCameraChangeListener {

    private MapView mapView = null;
    private Context context = this;
    private AMap aMap;
    private RecyclerView list_view;
    private Adapter adapter;
    private Location_Msg location_msg;
    private LinearLayout layout_hint;
    /**
     * Defaults to 0 when the caller sends no extra; it is only passed to setResult when a place
     * has been selected.
     */
    private int resultCode = 0;
    private Button bt_OK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sele_locatin);
        Function_Gather.Set_Title(this, "选择位置");
        Function_Gather.SetZhangTai(this);
        // Both privacy flags are set before the map view is created and before any search or
        // location client is built, since the AMap SDK checks them at those points.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this,true);
        //获取Intent传过来的resultCode用于setResult
        this.resultCode = this.getIntent().getIntExtra("resultCode",0);

        mapView = (MapView) findViewById(R.id.map_view);
        list_view = (RecyclerView) findViewById(R.id.list_view);
        layout_hint = (LinearLayout) findViewById(R.id.layout_hint);
        bt_OK = (Button) findViewById(R.id.bt_OK);
        bt_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish_sele_location();
            }
        });

        // Must run before getMap below; passing savedInstanceState lets the map restore what
        // onSaveInstanceState stored.
        mapView.onCreate(savedInstanceState);// 创建地图

        aMap = mapView.getMap();
        // Default zoom 17; once a coordinate is known the camera is moved in closer at zoom 19.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.setOnCameraChangeListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list_view.setLayoutManager(linearLayoutManager);

        adapter = new Adapter();
        list_view.setAdapter(adapter);

        //获取经纬度
        location_msg = AppData.read_Location_msg(Activity_Sele_Locatin.this);
        // A latitude above zero is treated as a saved position. Anything else, such as a stored
        // latitude of 0, falls through to requesting the device location.
        if (location_msg.getLat() > 0 && location_msg.getLat() > 0){
            LatLng latLng = new LatLng(location_msg.getLat(), location_msg.getLon());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19));
        }else {
            Log.d("定位信息","没有位置执行定位");
            ProposerLocation();
        }
    }

    /**
     * The "sele" flag is only delivered when a place was chosen, because setResult is called only
     * then. With no selection the activity just finishes, and the caller receives the default
     * cancelled result with no data.
     */
    private void finish_sele_location() {
        Intent intent = new Intent();
        intent.putExtra("sele",SelectedPOI!=null);
        if (SelectedPOI!=null){
            Log.d("选择位置",JSON.toJSONString(SelectedPOI));
            // The JSON round trip copies every PoiItemV2 property whose name matches a Select_POI
            // field. The coordinates come from the nested LatLonPoint, so they are set on the flat
            // latitude and longitude fields afterwards.
            Select_POI select_poi= JSON.parseObject(JSON.toJSONString(SelectedPOI),Select_POI.class);
            select_poi.setLatitude(SelectedPOI.getLatLonPoint().getLatitude());
            select_poi.setLongitude(SelectedPOI.getLatLonPoint().getLongitude());
            intent.putExtra("SelectedPOI",JSON.toJSONString(select_poi));
            setResult(resultCode, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy ()，实现地图生命周期管理
        mapView.onDestroy();
        //销毁定位客户端, 不再持有本界面的定位监听
        if (mLocationClient != null)
            mLocationClient.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d("定位信息","地图正在移动");
    }

    /**
     * Runs whenever the user stops dragging or zooming. A failure to build the search is only
     * logged, and the list keeps its previous results.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.d("定位信息","地图停止移动 - 1");
        try {
            SeekLocationPOI(cameraPosition.target.latitude,cameraPosition.target.longitude);
        } catch (AMapException e) {
            Log.d("附近位置搜索","定位异常 - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds an empty-keyword query over all cities, limited to the type list, and asks for page 0
     * with up to 50 items. It then bounds the query to a 1000 metre circle around (lat, lon).
     * Results arrive later on the listener, not in this call.
     */
    public void SeekLocationPOI(double lat,double lon) throws AMapException {
        Log.d("定位信息","地图停止移动 - " + lat + " - " + lon );
        // Keyword and city are empty, so the result set is driven only by the type list and the
        // circular bound set below.
        PoiSearchV2.Query query = new PoiSearchV2.Query("", "010000|020000|030000|040000|050000|060000|070000|080000|090000|100000|110000|120000|130000|140000|150000|170000|180000|190000", "");
        // keyWord表示搜索字符串，
        // 第二个参数表示POI搜索类型，二者选填其一，
        // cityCode表示POI搜索区域，可以是城市编码也可以是城市名称，也可以传空字符串，空字符串代表全国在全国范围内进行搜索
        query.setPageSize(50);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码
        PoiSearchV2 poiSearch = new PoiSearchV2(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearchV2.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResultV2 poiResult, int rcode) {
                // A null result or a result without a query leaves the current list and selection
                // untouched.
                if (poiResult!=null && poiResult.getQuery()!=null){// 搜索poi的结果
                    ArrayList<PoiItemV2> arr = poiResult.getPois();
                    for (PoiItemV2 poi : arr) {
                        Log.d("附近位置搜索",
                                "poi"+ poi.getCityName() +
                                        "-- name:" + poi.getSnippet() +
                                        "--1:" + poi.getAdName() +
                                        " --经纬度:" + poi.getLatLonPoint().getLatitude() + "," + poi.getLatLonPoint().getLongitude() +
                                        "--名称：" + poi.getTitle() +
                                        "---" + poi.getProvinceName() +
                                        "---" + poi.getCityName() +
                                        "---" + poi.getAdName() +
                                        "---" + poi.getSnippet()
                        );
                    }
                    // Replaces the list wholesale but keeps SelectedPOI. If the chosen place
                    // appears again in the new results, it is matched by poiId in onBindViewHolder
                    // and shows its check mark.
                    adapter.Arr_PoiItem = arr;
                    adapter.notifyDataSetChanged();
                    // Puts the refreshed list back at its first item instead of the old scroll
                    // offset.
                    list_view.scrollToPosition(0);
                }
                Log.d("附近位置搜索"," - "+(poiResult==null));
            }

            @Override
            public void onPoiItemSearched(PoiItemV2 item, int rCode) {
                Log.d("附近位置搜索","1 - "+(item==null));
            }
        });
        poiSearch.setBound(new PoiSearchV2.SearchBound(new LatLonPoint( lat,lon), 1000));
        poiSearch.searchPOIAsyn();
    }

    /**
     * ---------------------定位相关---------------------
     */
    private AMapLocationClient mLocationClient = null;

    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;

    private static final int OPEN_SET_REQUEST_CODE = 100;

    //定位回调监听
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                Log.d("定位信息","定位位置 省:"+ location.getProvince()+"  市："+ location.getCity()
                        +"  地区:"+  location.getDistrict()+ "  街道："+ location.getStreet() +
                        "门牌号1："+  location.getStreetNum() +"门牌号2："+  location.getAoiName() + "门牌号3："+  location.getPoiName() +
                        "  经度："+ location.getLatitude() +"--"+ location.getLongitude()
                );
                if(location.getErrorCode() == 0) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // location_msg is read in onCreate before any location request starts, so this
                    // updates and saves that same object.
                    location_msg.setLat(latLng.latitude);
                    location_msg.setLon((latLng.longitude));
                    //保存经纬度
                    AppData.saveLocation_msg(context,location_msg);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19));
                }
                else{
                    Toast.makeText(getApplicationContext(),"获取位置信息失败，失败编码--"+location.getErrorCode(), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * If any of the three permissions is missing, the hint layout and an explanatory dialog are
     * shown. Choice type 1 requests the permissions with code 100 and hides the hint, and any
     * other choice closes the screen. With every permission already granted, the location fix
     * starts at once.
     */
    private void ProposerLocation() {
        String[] perms={Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
        if (lacksPermission(perms)) {
            layout_hint.setVisibility(View.VISIBLE);
            Activity_Sele_Locatin activity = this;
            Function_Gather.PopupDownLoad(context, "申请定位权限", "程序需要访问定位权限，否则无法获取到您当前的定位信息。", "确定", new Call_Back() {
                @Override
                public void onSuccess(int type, Object obj) {
                    // 没有访问定位权限，去申请定位权限
                    if (type == 1){
                        ActivityCompat.requestPermissions(activity, perms, OPEN_SET_REQUEST_CODE);
                        layout_hint.setVisibility(View.INVISIBLE);
                    }else {
                        finish();
                    }
                }
            });
        } else {
            StartGetLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant of the request made in ProposerLocation starts the fix; a refusal changes nothing.
        if (requestCode == OPEN_SET_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StartGetLocation();
        }
    }

    private void StartGetLocation() {
        Log.d("定位信息","开始定位");
        //获取一次定位结果
        getCurrentLocationLatLng();
    }

    /**
     * Returns true at the first permission not granted and false only when all are granted, so an
     * empty array yields false.
     */
    public boolean lacksPermission(String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this,perm) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Centres on the stored coordinate right away, then starts a single high-accuracy fix with
     * address data whose result arrives in mLocationListener.
     */
    private void getCurrentLocationLatLng() {
        if (location_msg!=null){
            LatLng latLng = new LatLng(location_msg.getLat(), location_msg.getLon());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19));
        }
        try {
            // Creating the client can throw. Such a failure is only printed, no fix is delivered,
            // and the map stays where it was moved above.
            mLocationClient = new AMapLocationClient(this); //初始化定位
            mLocationClient.setLocationListener(mLocationListener); //设置定位回调监听
            mLocationOption = new AMapLocationClientOption(); //初始化AMapLocationClientOption对象
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否只定位一次
            mLocationOption.setOnceLocation(true);
            // Together with setOnceLocation(true), this asks the SDK for a single, most recent fix
            // instead of continuous updates.
            mLocationOption.setOnceLocationLatest(true);
            //设置是否返回地址信息
            mLocationOption.setNeedAddress(true);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 适配器
     */
    public PoiItemV2 SelectedPOI = null;
    /**
     * Shows the current search results. Each row shows the title, "adName-snippet", and a check
     * image on the row whose poiId matches SelectedPOI.
     */
    public class Adapter extends RecyclerView.Adapter{
        public ArrayList<PoiItemV2> Arr_PoiItem = new ArrayList<>();

        /**
         * Looks up the three child views once per row view so that binding does not repeat
         * findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            View fruitView;
            TextView tv_listPOI_Name;
            TextView tv_ListPOI_Location;
            ImageView Image_ListPOI_dui;

            public ViewHolder(View fruitView) {
                super(fruitView);
                this.fruitView = fruitView;
                tv_listPOI_Name = (TextView) fruitView.findViewById(R.id.tv_listPOI_Name);
                tv_ListPOI_Location = (TextView) fruitView.findViewById(R.id.tv_ListPOI_Location);
                Image_ListPOI_dui = (ImageView) fruitView.findViewById(R.id.Image_ListPOI_dui);
            }

            public ImageView getImage_ListPOI_dui() {
                return Image_ListPOI_dui;
            }

            public TextView getTv_ListPOI_Location() {
                return tv_ListPOI_Location;
            }

            public TextView getTv_listPOI_Name() {
                return tv_listPOI_Name;
            }

            public View getFruitView() {
                return fruitView;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_showpoi, parent, false);
            RecyclerView.ViewHolder holder = new ViewHolder(rootView);
            //Item的点击事件
            ViewHolder finalHolder = (ViewHolder) holder;
            finalHolder.getFruitView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than when the holder is created,
                    // because RecyclerView reuses the same holder for different rows.
                    int position = finalHolder.getAdapterPosition();
                    // During the layout that follows a full refresh the position is NO_POSITION
                    // (-1); such a tap is ignored.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    SelectedPOI = Arr_PoiItem.get(position);
                    // A full refresh is needed so the previously checked row is rebound and clears
                    // its image.
                    Adapter.this.notifyDataSetChanged();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder h = (ViewHolder) holder;
            PoiItemV2 item = Arr_PoiItem.get(position);
            if (item!=null){
                String title = item.getTitle();
                // Matching by poiId rather than by reference keeps the selection visible after a
                // new search, which returns fresh objects for the same places.
                if (SelectedPOI!=null && SelectedPOI.getPoiId().equals(item.getPoiId())) {//该位置已经被选择
                    h.getImage_ListPOI_dui().setImageResource(R.drawable.iamge_dui);
                }else {
                    h.getImage_ListPOI_dui().setImageDrawable(null);
                }
                h.getTv_listPOI_Name().setText(title);
                h.getTv_ListPOI_Location().setText(item.getAdName() + "-" + item.getSnippet());
            }
        }

        @Override
        public int getItemCount() {
            return Arr_PoiItem.size();
        }
    }
}
