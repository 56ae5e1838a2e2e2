/*
 * Shows one store's details, fetched by the id from the launching Intent: name, opening hours,
 * phone, address, up to six pictures in a grid and one player per video. onViewCreated reads the
 * id and calls getData, whose callback stores the result in shopBean and fills the views. things
 * ignores taps until shopBean is set, then offers navigation in one of three map apps, a confirmed
 * phone call, or a list of the store's pictures. A failed load, or any exception while filling the
 * views, shows a toast and closes the screen.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.common.run.FListener;
import com.futils.io.media.ImageUtils;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.window.interaction.InteractionDialog;
import com.futils.ui.window.interaction.MenuDialog;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.HomeShopAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.ShopBean;
import com.jalnodor.www.util.MapUtil;
import com.jalnodor.www.view.MyGridView;
import com.jalnodor.www.view.videoview.JZVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.act_shopdetail)
public class ShopDetailAct extends BaseAct {
    @ViewID(R.id.gridview)
    MyGridView gridview;
    @ViewID(R.id.d_title)
    TextView d_title;
    @ViewID(R.id.d_des)
    TextView d_des;
    @ViewID(R.id.d_phone)
    TextView d_phone;
    @ViewID(R.id.d_addr)
    TextView d_addr;
    @ViewID(R.id.v_list)
    LinearLayout v_list;
    /**
     * Read from the launching Intent's "id" extra in onViewCreated and placed in the request path.
     */
    String id = "";
    /**
     * Null until getData succeeds; things returns early while it is null.
     */
    ShopBean shopBean;

    @Override
    public void things(View view) {
        // Until the store has loaded there is no phone, address or picture to act on.
        if (shopBean == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.addr_bt: {
                // 提示对话框显示项
                final MenuDialog dialog = new MenuDialog(ShopDetailAct.this, "高德", "百度", "腾讯");
                dialog.setTitle("请选择打开地图");
                dialog.show();
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The positions follow the dialog's item order; each app is opened only if
                        // installed, with start arguments 0, 0, null and the store's latitude,
                        // longitude and name as the destination.
                        switch (position) {
                            case 0:
                                if (MapUtil.isGdMapInstalled()) {
                                    MapUtil.openGaoDeNavi(ShopDetailAct.this, 0, 0, null, shopBean.getLat(), shopBean.getLon(), shopBean.getName());
                                } else {
                                    showToast("尚未安装高德地图");
                                }
                                break;
                            case 1:
                                if (MapUtil.isBaiduMapInstalled()) {
                                    MapUtil.openBaiDuNavi(ShopDetailAct.this, 0, 0, null, shopBean.getLat(), shopBean.getLon(), shopBean.getName());
                                } else {
                                    showToast("尚未安装百度地图");
                                }
                                break;
                            case 2:
                                if (MapUtil.isTencentMapInstalled()) {
                                    MapUtil.openTencentMap(ShopDetailAct.this, 0, 0, null, shopBean.getLat(), shopBean.getLon(), shopBean.getName());
                                } else {
                                    showToast("尚未安装腾讯地图");
                                }
                                break;
                        }
                    }
                });
                break;
            }
            case R.id.phone_v:
                // Only a non-null, non-empty phone opens the confirmation dialog, and the call
                // starts only from the right-hand button, which dismisses the dialog first.
                if (shopBean.getPhone() != null && !"".equals(shopBean.getPhone())) {
                    final InteractionDialog dialog = new InteractionDialog(this);
                    dialog.setLeftBtnText("取消");
                    dialog.setRightBtnText("确定");
                    dialog.setMessageText("您确定拨打" + shopBean.getPhone() + "吗？");
                    dialog.setTitle("拨打电话");
                    dialog.setOnRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            call(shopBean.getPhone() + "");
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.more_pic:
                // Passes the full images value, not the six-picture cut shown in the grid.
                startActivity(new Intent(mContext, MorePicListAct.class).putExtra("pics", shopBean.getImages()));
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        setTitle("岫云村的门店");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        id = getIntent().getStringExtra("id");
        getData();
    }

    public void getData() {
        // For an id of "12" the request goes to .../mobile/store/12/; noCache makes each visit
        // fetch fresh data, and the result is delivered already typed as ShopBean.
        HttpParams params = new HttpParams("https://app.example/mobile/store/" + id + "/");
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<ShopBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, ShopBean result, boolean success) {
                if (success) {
                    try {
                        shopBean = result;
                        d_title.setText(result.getName());
                        d_des.setText(result.getOpening_hours());

                        // An empty phone string still passes this check and shows an empty number,
                        // while the address check below also treats "" as missing.
                        if (result.getPhone() != null) {
                            d_phone.setText("电话：" + result.getPhone());
                        } else {
                            d_phone.setText("电话：暂无联系电话");
                        }

                        if (result.getAddress() != null && !"".equals(result.getAddress())) {
                            d_addr.setText("地址：" + result.getAddress());
                        } else {
                            d_addr.setText("地址：暂无地址");
                        }
                        // Show at most the first six pictures
                        List<String> strings=new ArrayList<>();
                        // Example: "a;b;c;d;e;f;g" splits into 7 parts and only a through f are
                        // kept; "a;b" keeps both; a value without ";" becomes a one-item list.
                        if(result.getImages().contains(";")){
                            String pic[]=result.getImages().split(";");
                            if(pic.length>6){
                                strings=new ArrayList<>();
                                for (int i=0;i<6;i++){
                                    strings.add(pic[i]);
                                }
                            }else {
                                // Arrays.asList gives a fixed-size list, which works here because
                                // nothing is added to it afterward.
                                strings= Arrays.asList(pic);
                            }
                        }else {
                            strings.add(result.getImages());
                        }
                        HomeShopAdapter shopAdapter = new HomeShopAdapter(mContext, strings);
                        gridview.setAdapter(shopAdapter);
                        // One item_video view is inflated for each video and appended to v_list; a
                        // video with a null url is still appended, just without a source or
                        // thumbnail.
                        if(result.getVideos().size()>0){
                            for (ShopBean.VideosEntity video:result.getVideos()){
                                View view = LayoutInflater.from(mContext).inflate(R.layout.item_video, null);
                                final JZVideoPlayerStandard videoplayer = (JZVideoPlayerStandard) view.findViewById(R.id.videoplayer);
                                if(video.getUrl()!=null){
                                    videoplayer.setUp(video.getUrl(), 0, "");

                                    videoplayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // The first store picture is used as the video thumbnail
                                    String path="";
                                    // The thumbnail source follows the same split rule as the
                                    // grid, taking the first picture.
                                    if(result.getImages().contains(";")){
                                         path= result.getImages().split(";")[0];
                                    }else {
                                        path=result.getImages();
                                    }
                                    // Downloads the picture and, in the callback, sets the
                                    // thumbnail from the local file path it returns.
                                    ImageUtils.get().download(path, new FListener<String>() {
                                        @Override
                                        public void onCallBack(String filePath) {
                                            Uri uri = Uri.fromFile(new File(filePath));
                                            videoplayer.thumbImageView.setImageURI(uri);
                                        }


                                    });
                                }

                                v_list.addView(view);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("获取门店详情失败");
                        finish();
                    }

                } else {
                    showToast("获取门店详情失败");
                    finish();
                }
            }
        });
    }
}
