/*
 * Shows villages as map markers and lets the user pick a farmer either at random or by tapping a
 * village, showing that farmer in a bottom card (find_view) that replaces look_view. getList loads
 * all villages once; its callback sets up the map and adds one marker per village, keeping markers
 * index-aligned with homeListBean results. getRandom and showVillage both depend on that loaded
 * list and fill the shared selection state: farmerData, homeresult, oldMarker and moreVillageType.
 * The click listener then passes that state on to the detail, reservation and more-villages
 * screens. Marker and map taps clear or swap the selection.
 */
package com.jalnodor.www.frag;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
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
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.jalnodor.www.MainActivity;
import com.jalnodor.www.R;
import com.jalnodor.www.act.LoginAct;
import com.jalnodor.www.act.NNMoreVillageAct;
import com.jalnodor.www.act.NReservePigAct;
import com.jalnodor.www.act.NVillagerAct;
import com.jalnodor.www.act.TimePigAct;
import com.jalnodor.www.base.BaseFrag;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.FarmerListBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ContentView(R.layout.frag_home)
public class HomeFrag extends BaseFrag implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter , AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener {
    @ViewID(R.id.to_yangzhu)
    TextView to_yangzhu;
    @ViewID(R.id.map)
    MapView mMapView;
    private AMap aMap;

    @ViewID(R.id.left_btn)
    ImageView left_btn;
    @ViewID(R.id.f_info)
    TextView f_info;

    @ViewID(R.id.f_title)
    TextView f_title;
    @ViewID(R.id.f_name)
    TextView f_name;
    @ViewID(R.id.f_addr)
    TextView f_addr;

    @ViewID(R.id.find_view)
    RelativeLayout find_view;
    @ViewID(R.id.look_view)
    RelativeLayout look_view;

    @ViewID(R.id.user_bt)
    ImageView user_bt;
    @ViewID(R.id.find_btn)
    TextView find_btn;
    @ViewID(R.id.twicefind)
    TextView twicefind;

    @ViewID(R.id.timepig)
    TextView timepig;

    ArrayList<Marker> markers = new ArrayList<>();

    /**
     * One listener serves every button and branches on the view id; left_btn is registered but its
     * case does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.find_btn:
                    getRandom();
                    break;
                case R.id.user_bt:

                    // 打开或关闭侧边抽屉
                    MainActivity activity = (MainActivity) getActivity();
                    if(activity.drawIsOpen()){
                        activity.changeDraw(0);
                    }else{
                        activity.changeDraw(1);
                    }

                    break;

                case R.id.f_info:
                    startActivity(new Intent(mContext, NVillagerAct.class).putExtra("bean", farmerData));
                    break;

                case R.id.left_btn:

                    break;
                case R.id.to_yangzhu:

                    // 未登录时先跳转登录
                    List<UserInfoBean> info = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
                    // Any stored row in the "userinfo" table counts as logged in; farmerData and
                    // homeresult stay null until a farmer has been picked by getRandom or
                    // showVillage.
                    if (info.size() > 0) {
                        startActivity(new Intent(mContext, NReservePigAct.class).putExtra("bean", farmerData).putExtra("bean1",homeresult));
                    } else {
                        startActivity(new Intent(getActivity(), LoginAct.class));
                    }
                    break;
                case R.id.timepig:
                    startActivity(new Intent(mContext, TimePigAct.class));
                    break;
                case R.id.twicefind:
                    // moreVillageType tells the next screen how the current farmer was chosen: "0"
                    // after a random find, "1" after a marker tap.
                    startActivity(new Intent(mContext, NNMoreVillageAct.class).putExtra("bean", homeListBean).putExtra("moreVillageType",moreVillageType).putExtra("v_id", farmerData.getVillage_id() + ""));

                    break;
            }
        }
    };

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        // MapView must get onCreate with the saved state before its map is used; the other
        // lifecycle calls are forwarded in the overrides below.
        mMapView.onCreate(savedInstanceState);
        // Camera zoom and centre are applied in onMapLoaded, after the map has finished loading.
        mMapView.getMap().setOnMapLoadedListener(this);
        left_btn.setOnClickListener(clickListener);

        to_yangzhu.setOnClickListener(clickListener);

        timepig.setOnClickListener(clickListener);

        f_info.setOnClickListener(clickListener);
        user_bt.setOnClickListener(clickListener);
        find_btn.setOnClickListener(clickListener);
        twicefind.setOnClickListener(clickListener);
        // Markers appear only when this request succeeds, so getRandom and marker taps do nothing
        // useful before then.
        getList();
    }

    HomeListBean homeListBean;
    /**
     * Fetches a single page of up to 1000 villages, so any villages beyond the first 1000 get no
     * marker; this request authenticates with getAuth() rather than getHeader().
     */
    public void getList(){
        Header header = new Header();
        header.addHeader("authentication",getAuth());
        HttpParams params = new HttpParams("https://app.example/api/villages/");
        params.addParameter("page", "1");
        params.addParameter("size", "1000");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        request(params, new HttpUtils.OnHttpListener<HomeListBean>() {
            @Override
            public void onComplete(HttpParams params, Header headers, HomeListBean data, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        homeListBean = data;
                        // aMap stays null until initMap runs, so it must come before the addMarker
                        // calls; its null check makes repeat calls harmless.
                        initMap();
                        for(int i = 0; i < homeListBean.getResults().size(); i++){
                            // An anchor of (0.5, 1) puts the bottom centre of the pig icon on the
                            // village coordinate, so the pin's tip marks the spot.
                            Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1).position(new LatLng(homeListBean.getResults().get(i).getLocation().getLat(), homeListBean.getResults().get(i).getLocation().getLon())).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_pig))));
                            // The village id is stored as a string and parsed back in
                            // onMarkerClick, e.g. id 7 becomes "7" here and 7 again there.
                            marker.setObject("" + homeListBean.getResults().get(i).getId());
                            // Markers are added in result order, so markers.get(i) belongs to
                            // getResults().get(i); getRandom relies on this.
                            markers.add(marker);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception while adding markers shows the same message as a failed
                        // request.
                        showToast("获取列表数据失败，请退出重试");
                    }

                } else {
                    showToast("获取列表数据失败，请退出重试");
                }
            }
        });
    }

    public void initMap(){
        // The map is fetched and its listeners and UI settings are applied only once; zoom buttons
        // are hidden but pinch and drag stay on.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setOnMapClickListener(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);

            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnInfoWindowClickListener(this);

            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
        }
    }

    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

/**
 * Requests one random farmer and selects the first village whose id equals that farmer's
 * village_id. If the list is not loaded or no village matches, nothing on screen changes.
 */
public  void  getRandom(){


        HttpParams params = new HttpParams("https://app.example/api/farmers/getrandomly/");
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<FarmerBean>() {

            @Override
            public void onComplete(HttpParams params, Header headers, FarmerBean data, boolean isSuccess) {
                try {
                    if (isSuccess && homeListBean != null) {
                        for(int i = 0; i < homeListBean.getResults().size(); i++){
                            if(homeListBean.getResults().get(i).getId() == data.getVillage_id()){

                                // Recording the matched marker lets a later marker or map tap
                                // restore its normal icon.
                                oldMarker = markers.get(i);

                                f_title.setText(data.getName()+"家猪妞妞");
                                f_name.setText("村民："+data.getName());
                                // The village address and the farmer's own address are joined with
                                // no separator.
                                f_addr.setText("地址："+homeListBean.getResults().get(i).getAddress()+data.getAddress());


                                if(markers.get(i) != null){
                                    markers.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_location_pig)));
                                }
                                // look_view slides down and out while find_view slides in, showing
                                // the farmer card.
                                look_view.setAnimation(moveToViewBottom());
                                find_view.setAnimation(moveToViewLocation());
                                look_view.setVisibility(View.GONE);
                                find_view.setVisibility(View.VISIBLE);

                                farmerData = data;
                                homeresult = homeListBean.getResults().get(i);
                                // The return stops the loop at the first matching village.
                                moreVillageType ="0";
                                return;
                            }
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Errors such as a null response body land here and show a retry message.
                    showToast("暂无数据，请重试");
                }
            }
        });
}
    /**
     * Loads the first page of up to 20 farmers for village v_id and shows one of them in the card.
     * Because the list is shuffled first, the choice is random only among those 20.
     */
    public  void showVillage(final int v_id, final Marker marker){
        try {


            HttpParams params = new HttpParams("https://app.example/api/villages/" + v_id + "/farmers/");
            params.addParameter("page", "1");
            params.addParameter("size", "20");
            params.setHeader(getHeader());
            params.noCache();
            request(params, new HttpUtils.OnHttpListener<FarmerListBean>() {

                @Override
                public void onComplete(HttpParams params, Header headers, FarmerListBean data, boolean isSuccess) {
                    if (isSuccess) {
                        if (data.getResults().size() > 0) {
                                    // The shuffle reorders the list in place, so get(0) below is a
                                    // random farmer from this page.
                                    Collections.shuffle(data.getResults());//打乱东西
                                        FarmerBean beanData = data.getResults().get(0);
                                        f_title.setText(beanData.getName() + "家猪妞妞");
                                        f_name.setText("村民：" + beanData.getName());
                                        String addr = "";

                                    // This local shadows the homeresult field; it is copied to the
                                    // field once the card is shown.
                                    HomeListBean.ResultsEntity homeresult = null;

                                        // Looks up the village in the loaded list for its address;
                                        // if no id matches, addr stays "" and homeresult stays
                                        // null.
                                        for (HomeListBean.ResultsEntity resultsEntity : homeListBean.getResults()) {
                                            if (resultsEntity.getId() == v_id) {
                                                addr = resultsEntity.getAddress();
                                                homeresult = resultsEntity;
                                                break;
                                            }
                                        }
                                        f_addr.setText("地址：" + addr + beanData.getAddress());


                        if (marker != null) {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_location_pig)));
                        }
                        look_view.setAnimation(moveToViewBottom());
                        find_view.setAnimation(moveToViewLocation());
                        look_view.setVisibility(View.GONE);
                        find_view.setVisibility(View.VISIBLE);


                                            farmerData = data.getResults().get(0);
                                    HomeFrag.this.homeresult = homeresult;
                                            // "1" marks the farmer as chosen from a marker tap.
                                            moreVillageType = "1";


                        } else {
                            // An empty village keeps look_view and hides the card; the tapped
                            // marker keeps its normal icon.
                            look_view.setVisibility(View.VISIBLE);
                            find_view.setVisibility(View.GONE);

                            showToast("村民数据采集中");
                        }
                    } else {

                        look_view.setVisibility(View.VISIBLE);
                        find_view.setVisibility(View.GONE);
                        showToast("村民数据采集中");
                    }
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
    }

    @Override
    public void deactivate() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //在onDestroy时必须调用mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在onResume时必须调用mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在onPause时必须调用mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在onSaveInstanceState时执行mMapView. onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }
    FarmerBean farmerData;
    /**
     * After a successful fix the client is stopped, so only one location is taken; an error code
     * other than 0 is logged with its info text.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {

                mlocationClient.stopLocation();

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * Returning null from both adapter methods leaves the map's default info window in place.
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
    /**
     * The marker currently shown as selected, or null when nothing is selected.
     */
    Marker oldMarker = null;
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Any tap first resets the previous selection's icon and hides the card.
        if (oldMarker != null) {
            oldMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_pig)));
            find_view.setAnimation(moveToViewBottom());
            look_view.setAnimation(moveToViewLocation());
            look_view.setVisibility(View.VISIBLE);
            find_view.setVisibility(View.GONE);
        }
        if (oldMarker != null) {
            // Markers are compared by their stored village-id strings. Tapping "3" twice clears
            // the selection and sets oldMarker to null; tapping "3" then "5" resets marker 3 and
            // loads village 5.
            if (marker.getObject().equals(oldMarker.getObject())) {//清除上一次位置
                oldMarker = null;
                marker.hideInfoWindow();
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_pig)));
                find_view.setAnimation(moveToViewBottom());
                look_view.setAnimation(moveToViewLocation());
                look_view.setVisibility(View.VISIBLE);
                find_view.setVisibility(View.GONE);
                return true;
            } else {
                // showVillage updates the card later, when its response arrives; oldMarker is set
                // straight away below.
                showVillage(Integer.parseInt(marker.getObject().toString()),marker);

            }
        } else {
            showVillage(Integer.parseInt(marker.getObject().toString()),marker);
        }
        oldMarker = marker;
        // Returning true marks the tap as handled by this listener.
        return true;
    }

    /**
     * Starts as "0" and is overwritten each time a farmer is selected.
     */
    String moreVillageType = "0";
    HomeListBean.ResultsEntity homeresult;

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map closes the card only while it is showing, restoring the last marker's
        // normal icon.
        if(find_view.getVisibility() == View.VISIBLE) {
            if (oldMarker != null) {
                oldMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_pig)));

            }
            find_view.setAnimation(moveToViewBottom());
            look_view.setAnimation(moveToViewLocation());
            look_view.setVisibility(View.VISIBLE);
            find_view.setVisibility(View.GONE);
        }

    }

    /**
     * Zoom is set to level 14 first, then the camera is centred on a fixed coordinate; both run
     * once, after the map loads.
     */
    @Override
    public void onMapLoaded() {
        //moveCamera 地图缩放 地图移动
        mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(14));
        mMapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.parseDouble("31.850438"), Double.parseDouble("106.197364"))));
    }

}
