/*
 * Presents a pig pre-sale page with a title that fades in on scroll, fetches the current price for
 * the stored user, and forwards to ToPayAct to reserve. The farmer and address come from intent
 * extras, while the price arrives asynchronously in getPrice. The reserve button only works once
 * that price has loaded. ToPayAct is started with request code 10006, and a result carrying a
 * "finish" extra closes this screen as well.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.CommunityBannerAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.bean.PigOtherPriceBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.view.ObservableScrollView;

import java.text.DecimalFormat;
import java.util.List;

@ContentView(R.layout.act_nreservepig)
public class NReservePigAct extends BaseAct {


    @ViewID(R.id.back)
    ImageView back;
    @ViewID(R.id.index)
    RadioGroup index;//轮播索引
    @ViewID(R.id.bannerPager)
    ViewPager bannerPager;
    @ViewID(R.id.v_name)
    TextView v_name;
    @ViewID(R.id.reserve_txt1)
    TextView reserve_txt1;
    @ViewID(R.id.reserve_txt2)
    TextView reserve_txt2;
    @ViewID(R.id.reserve_txt3)
    TextView reserve_txt3;

    @ViewID(R.id.pic)
    ImageView pic;
    /**
     * Farmer from the "bean" extra; when it is null the reserve flow still starts ToPayAct, just
     * without it.
     */
    FarmerBean data;
    @ViewID(R.id.title_view)
    RelativeLayout title_view;
    @ViewID(R.id.scrollView)
    ObservableScrollView scrollView;

    @ViewID(R.id.b_view)
    RelativeLayout b_view;
    @ViewID(R.id.head_view)
    FrameLayout head_view;
    @ViewID(R.id.nr_txt1)
    TextView nr_txt1;
    @ViewID(R.id.nr_txt2)
    TextView nr_txt2;
    /**处理轮播*/
    private CommunityBannerAdapter mBannerAdapter;



    /**
     * Title bar height in pixels, measured after the first layout; the scroll fade reaches full
     * opacity at this distance.
     */
    private int imageHeight;

    /**
     * Village or home address joined with the farmer's address; it stays empty without the "bean"
     * extra.
     */
    String address="";

    PigOtherPriceBean priceBean;
    /**
     * "###.00" always prints two decimals but no forced integer digit, so 12345 cents gives
     * "123.45" and 50 cents gives ".50".
     */
    DecimalFormat df=new DecimalFormat("###.00");
    @Override
    public void things(View view) {
        switch (view.getId())
        {
            case R.id.back:
                finish();
                break;

            case R.id.to_reserve:
            {
                // Reserving needs a loaded price; the farmer is passed along only when one was
                // supplied.
                if (priceBean!=null)
                {
                    if (data!=null)
                    {
                        startActivityForResult(new Intent(mContext, ToPayAct.class).putExtra("bean",data).putExtra("pricebean",priceBean), 10006);
                    }
                    else {
                        startActivityForResult(new Intent(mContext, ToPayAct.class).putExtra("pricebean",priceBean), 10006);

                    }
                }
                else {
                    showToast("获取价格失败");
                }

            }
            break;
        }
    }



    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        if (getIntent().getSerializableExtra("bean")!=null)
        {
            data= (FarmerBean) getIntent().getSerializableExtra("bean");
            if (getIntent().getSerializableExtra("bean1")!=null)
            {
                HomeListBean.ResultsEntity homeresult= (HomeListBean.ResultsEntity) getIntent().getSerializableExtra("bean1");
                address=homeresult.getAddress()+data.getAddress();
            }
            // When both "bean1" and "villageBean" are present, the village address is applied
            // second and wins.
            if (getIntent().getSerializableExtra("villageBean")!=null)
            {
                HomeListBean.ResultsEntity villageBean=(HomeListBean.ResultsEntity) getIntent().getSerializableExtra("villageBean");
                address=villageBean.getAddress()+data.getAddress();
            }

        }

        initView();

        initListeners();

        //获取价格数据
        getPrice();
    }
    /**
     * Requests the price for the first user stored in the local "userinfo" table, so a stored user
     * must exist; the query skips the cache.
     */
    public void getPrice()
    {
        List<UserInfoBean> user=SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);

        showNetLoadingDialog();
        HttpParams params=new HttpParams("https://shop.example/api/pigs/getprice/");
        params.addParameter("user_id",user.get(0).getId());
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<PigOtherPriceBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, final PigOtherPriceBean result, boolean isSuccessful) {
                hideNetLoadingDialog();
                if (isSuccessful)
                {
                    priceBean=result;
                    // Shows the total in yuan, then recolors it through a span.
                    reserve_txt3.setText("金额："+"¥"+df.format((result.getTotal()/100.0)));
                    SpannableStringBuilder hintSpan = new SpannableStringBuilder(reserve_txt3.getText().toString());
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#D64445"));
                    // The span starts at 3, the length of the label "金额：", so only the "¥" and the
                    // amount are colored.
                    hintSpan.setSpan(colorSpan, 3, reserve_txt3.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    reserve_txt3.setText(hintSpan);
                    // An empty description URL skips the image load; the bitmap is placed into pic
                    // when loading finishes.
                    if (!result.getDescription_url().equals(""))
                    {

                        ImageLoader imageLoader=ImageLoader.getInstance();
                        imageLoader.loadImage(result.getDescription_url(), new SimpleImageLoadingListener(){
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                pic.setImageBitmap(loadedImage);
                            }
                        });
                    }
                }else {
                    showToast("获取价格失败，请重试");
                }

            }
        });
    }

    /**
     * Closes this page when ToPayAct, started with request 10006, returns an intent with a
     * "finish" extra; a null result intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data!=null)
        {
            if (requestCode==10006)
            {
                if (data.getStringExtra("finish")!=null)
                    finish();
            }
        }
    }



    /**
     * Waits for the first global layout so the title bar has a real height before the scroll
     * listener uses it.
     */
    private void initListeners() {
        ViewTreeObserver vto = title_view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener keeps the height capture and scroll setup from running on
                // every later layout pass.
                title_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //获取标题栏的高度
                imageHeight =title_view.getHeight();
                scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                        if (y <= 0) {   //设置标题的背景颜色
                            title_view.setBackgroundColor(Color.argb(0, 255, 255, 255));
                            back.setImageResource(R.drawable.title_back_white);

                        } else if (y > 0 && y <= imageHeight) { //滑动距离不超过标题栏高度时，背景透明度随滑动距离变化
                            // Alpha grows with scroll distance, e.g. a 100 px title and y = 50
                            // give scale 0.5 and alpha 127; the back icon changes only at the two
                            // ends.
                            float scale = (float) y / imageHeight;
                            float alpha = (255 * scale);
                            title_view.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                        } else {//超出后设置不透明背景
                            back.setImageResource(R.drawable.title_back);
                            title_view.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        }
                    }
                });

            }
        });
    }
    public void initView()
    {
        v_name.setText("年华猪预售 · 慢养300天");
    }

    /**
     * Builds one disabled RadioButton per banner item as a page indicator, with ids 0 to count
     * minus 1 and the first one checked.
     */
    private void createIndex() {
        int count = mBannerAdapter.getList().size();
        index.removeAllViews();
        for (int i = 0 ; i < count ; i++) {
            RadioButton rb = new RadioButton(getContext());
            rb.setEnabled(false);
            rb.setId(i);
            if (i == 0) {
                rb.setChecked(true);
            }
            rb.setButtonDrawable(R.drawable.rb_index_banner);
            index.addView(rb);
            // Every dot except the last gets right padding, spacing the dots without a trailing
            // gap.
            if (i != count - 1) {
                rb.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.margin_x), 0);
            }
            if (i == 0) index.check(0);
        }
    }
}
