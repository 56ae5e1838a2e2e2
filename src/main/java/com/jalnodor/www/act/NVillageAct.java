/*
 * Shows a village's detail screen from a HomeListBean.ResultsEntity passed in the intent under
 * "data": a banner of its image, its name and farmer count, then a grid of its farmers fetched
 * over HTTP. onViewCreated reads the extra and installs the scroll-driven title fading, and only
 * when the bean exists calls initView, which fills the header views and then calls getData. On
 * success getData binds the parsed farmer list to the grid, and tapping a cell opens NVillagerAct
 * with that farmer's id under "farmerid".
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.view.banner.Banner;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.GlideImageLoader;
import com.jalnodor.www.adapter.NhomeAdapter3;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FarmerListBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.view.MyGridView;
import com.jalnodor.www.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_nvillage)
public class NVillageAct extends BaseAct {
    @ViewID(R.id.back)
    ImageView back;
    @ViewID(R.id.scrollView)
    ObservableScrollView scrollView;
    @ViewID(R.id.banner)
    Banner banner;
    @ViewID(R.id.v_name)
    TextView v_name;
    @ViewID(R.id.v_nm)
    TextView v_nm;
    @ViewID(R.id.v_num1)
    TextView v_num1;
    @ViewID(R.id.gridview3)
    MyGridView gridview3;
    @ViewID(R.id.title_view)
    RelativeLayout title_view;
    /**
     * Height of title_view, measured after the first layout pass; it is the scroll distance over
     * which the title background fades from transparent to opaque white.
     */
    private int imageHeight;
    HomeListBean.ResultsEntity bean;
    NhomeAdapter3 adapter3;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Null when the extra is missing; the scroll listener is still installed, but only a toast
        // is shown and no data is loaded.
        bean= (HomeListBean.ResultsEntity) getIntent().getSerializableExtra("data");
        initListeners();
        if (bean!=null){
            initView();
        }else {
            showToast("获取详情失败");
        }
    }
    private void initListeners() {
        ViewTreeObserver vto = title_view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the measurement and the scroll-listener setup
                // run once; otherwise every later layout pass would repeat them.
                title_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                imageHeight = title_view.getHeight();
                //主布局添加滑动监听
                scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                        // Covers the top position and any negative overscroll value: fully
                        // transparent title with the white back icon.
                        if (y<=0) {   //设置标题的背景颜色
                            title_view.setBackgroundColor(Color.argb(0, 255,255 ,255));
                            back.setImageResource(R.drawable.title_back_white);
                        } else if (y > 0 && y <= imageHeight) { //滑动距离小于标题栏高度时，背景透明度渐变
                            // Example: imageHeight 200 and y 50 give scale 0.25 and alpha 63.75,
                            // cast to 63; the back icon is not changed in this range, so it keeps
                            // whichever image was last set.
                            float scale = (float) y / imageHeight;
                            float alpha = (255 * scale);
                            title_view.setBackgroundColor(Color.argb((int) alpha, 255,255 ,255));
                        } else {    //滑动超过标题栏高度时设置普通颜色
                            back.setImageResource(R.drawable.title_back);
                            title_view.setBackgroundColor(Color.argb(255, 255,255 ,255));
                        }
                    }
                });
        }});
    }

    public void initView(){
        List<String> paths = new ArrayList<>();
        // An empty image string is skipped, so the banner gets an empty list instead of a blank
        // entry.
        if (!"".equals(bean.getImage())){
            paths.add(bean.getImage());
        }
        //设置banner样式
        banner.setBannerStyle(0);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片网址或地址的集合
        banner.setImages(paths);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
        v_name.setText(bean.getName());
        v_nm.setText(bean.getName());
        // The count is shown with the household unit appended.
        v_num1.setText(bean.getFarmer_count()+"户");
        getData();
    }

    public void getData(){
        Header header = new Header();
        header.addHeader("authentication",getAuth());
        // The farmers endpoint is addressed by the village id taken from the intent bean.
        HttpParams params=new HttpParams("https://farm-app.example/api/villages/"+bean.getId()+"/farmers/");
        params.addParameter("page", 1);
        // Page 1 with size 1000 loads up to 1000 farmers in one request; no further pages are
        // requested.
        params.addParameter("size", "1000");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {

            @Override
            public void onComplete(HttpParams params, Header header, String model, boolean success) {
                if (success) {
                    try {
                        // A parse failure lands in the catch below, which only prints the trace,
                        // leaving the grid empty with no toast.
                        FarmerListBean data=JsonUtils.jsonToObject(model,FarmerListBean.class);
                        adapter3=new NhomeAdapter3(mContext,data.getResults());
                        gridview3.setAdapter(adapter3);
                        gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes the same results list that was given to the
                                // adapter, captured from the enclosing callback.
                                startActivity(new Intent(mContext,NVillagerAct.class).putExtra("farmerid",data.getResults().get(position).getId()));
                            }
                        });
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Shown for a failed request; a successful but unparsable response shows
                    // nothing.
                    showToast("获取村民失败");
                }
            }
        });
    }
}
