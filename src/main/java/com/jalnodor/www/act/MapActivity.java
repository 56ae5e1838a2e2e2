/*
 * Shows one village on an AMap 2D map: the village id comes from the launching intent, the village
 * record is fetched over HTTP, and a pin with the village address is dropped at its coordinates.
 * onViewCreated starts the map and the request. The request callback calls initMap before it
 * touches aMap, since aMap stays null until then. Each activity lifecycle callback is forwarded to
 * the map view, and onMapLoaded sets the zoom level whenever loading finishes, before or after the
 * data arrives.
 */
package com.jalnodor.www.act;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.HomeListBean;

/**
 * 高德地图的显示
 */
@ContentView(R.layout.activity_map)
public class MapActivity extends BaseAct implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener {

    /**
     * Null until initMap runs in the request callback; every use of it in this class comes after
     * that call.
     */
    private AMap aMap;

    @ViewID(R.id.map)
    MapView mMapView;

    /**
     * Holds the fetched village once a successful response arrives; stays null if the request
     * fails.
     */
    private HomeListBean.ResultsEntity villageBean;

    @Override
    public void things(View view) {
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        //设置标题栏
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        //地图初始化
        mMapView.onCreate(savedInstanceState);
        //加载完成回调
        mMapView.getMap().setOnMapLoadedListener(this);
        //获取村庄详情
        showNetLoadingDialog();
        // A missing "vid" extra falls back to 0, and that 0 is still put into the request path.
        int vid = getIntent().getIntExtra("vid", 0);
        HttpParams httpParams = new HttpParams("https://farm-api.example/api/villages/" + vid);
        httpParams.setHeader(getHeader());
        httpParams.noCache();
        // The listener's generic type makes the request helper hand back a parsed village record
        // rather than raw text; on failure nothing is drawn and only the loading dialog closes.
        request(httpParams, new HttpUtils.OnHttpListener<HomeListBean.ResultsEntity>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, HomeListBean.ResultsEntity villageBean, boolean success) {
                hideNetLoadingDialog();
                if (success) {
                    // Must run before addMarker below, because aMap is first assigned inside
                    // initMap; later calls do nothing once aMap is set.
                    initMap();
                    MapActivity.this.villageBean = villageBean;
                    // Anchor (0.5, 1.0) puts the bottom centre of the pin image on the village
                    // coordinates, so the tip of the icon marks the spot.
                    Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f,1.0f)
                            .position(new LatLng(MapActivity.this.villageBean.getLocation().getLat(), MapActivity.this.villageBean.getLocation().getLon()))
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_location_pig)))
                            .title("村民住址:")
                            .snippet(MapActivity.this.villageBean.getAddress()));
                    // Opens the marker's info window at once so the address snippet is visible
                    // without a tap.
                    marker.showInfoWindow();
                    // changeLatLng only recentres the camera, so the zoom level set in onMapLoaded
                    // is kept.
                    mMapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(MapActivity.this.villageBean.getLocation().getLat(), MapActivity.this.villageBean.getLocation().getLon())));
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView needs each activity lifecycle event forwarded to it; without these calls the map
        // is not paused, resumed, saved or released along with the activity.
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
    /**
     * 初始化AMap对象
     */
    public void initMap() {
        // The null check means listeners and UI settings are applied only once, however often
        // initMap is called.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setOnMapClickListener(this);
            //隐藏地图自带我的位置控件
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
            aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
            aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        }
    }
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

    }

    /**
     * Returning null from both getInfoWindow and getInfoContents leaves the map's default info
     * window, which shows the marker's title and snippet.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
       return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMapLoaded() {
        //设置地图缩放到的等级
        mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(13));

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map's default marker-click handling continue.
        return false;
    }
}
