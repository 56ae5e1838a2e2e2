/*
 * Home screen fragment that loads its sections through one chain of server requests: banner, then
 * news, shops, villages, pigs, farmers and agents. Each request is started from the completion
 * callback of the one before it, and that call comes before the success check, so a failed step
 * does not stop the later ones. Results are shown either by inflating one row per item into a
 * LinearLayout or by setting an adapter on a grid. The village and pig responses are also kept in
 * fields so that the shared "more" click listener can pass them on, and it shows a toast until
 * they have arrived.
 */
package com.jalnodor.www.frag;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.view.banner.Banner;
import com.futils.ui.view.banner.listener.OnBannerListener;
import com.jalnodor.www.R;
import com.jalnodor.www.act.LoginAct;
import com.jalnodor.www.act.MoreNewsAct;
import com.jalnodor.www.act.MorePigAct;
import com.jalnodor.www.act.MoreVillageCooperAct;
import com.jalnodor.www.act.NNMoreVillageAct;
import com.jalnodor.www.act.NReservePigAct;
import com.jalnodor.www.act.NVillageAct;
import com.jalnodor.www.act.NVillagerAct;
import com.jalnodor.www.act.NVillagerPage2Act;
import com.jalnodor.www.act.NewsDetailAct;
import com.jalnodor.www.act.PigDetailAct;
import com.jalnodor.www.act.ShopDetailAct;
import com.jalnodor.www.act.VillageListAct;
import com.jalnodor.www.act.WebAct;
import com.jalnodor.www.adapter.GlideImageLoader;
import com.jalnodor.www.adapter.HomeShopAdapter;
import com.jalnodor.www.adapter.NhomeAdapter1;
import com.jalnodor.www.adapter.NhomeAdapter3;
import com.jalnodor.www.base.BaseFrag;
import com.jalnodor.www.bean.BannerBean;
import com.jalnodor.www.bean.FarmerListBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.bean.NewsListBean;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.ShopListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.bean.VillageCooperListBean;
import com.jalnodor.www.bean.AgentInfoBean;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.ScreenUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * The layout named here must contain every ID used by the ViewID fields below, because
 * onViewCreated and the request callbacks use those fields directly without null checks.
 */
@ContentView(value = R.layout.frag_nhome)
public class NHomeFrag extends BaseFrag {

    /**
     * initView sizes this banner to a 320:200 width-to-height ratio before getBanner fills it with
     * images.
     */
    @ViewID(R.id.banner)
    Banner banner;
    /**
     * Hidden in onViewCreated; its click still goes to the reservation screen or to login,
     * depending on whether a stored user exists.
     */
    @ViewID(R.id.ys_view)
    RelativeLayout ys_view;
    @ViewID(R.id.ys_num)
    TextView ys_num;
    /**
     * getSurplusNum gives this text a strike-through paint flag when its request completes.
     */
    @ViewID(R.id.ys_oldprice)
    TextView ys_oldprice;
    @ViewID(R.id.more_pig)
    TextView more_pig;
    @ViewID(R.id.more_village)
    TextView more_village;
    @ViewID(R.id.more_unit)
    TextView more_unit;
    @ViewID(R.id.ncp_btn)
    ImageView ncp_btn;
    @ViewID(R.id.more_villager)
    TextView more_villager;
    @ViewID(R.id.more_news)
    TextView more_news;

    /**
     * Holds at most four pig entries, set through adapter1 by getPig.
     */
    @ViewID(R.id.gridview1)
    MyGridView gridview1;
    /**
     * getNews appends one inflated row per news item here.
     */
    @ViewID(R.id.news_list)
    LinearLayout news_list;
    /**
     * getShops appends one inflated row per shop here, each with its own small picture grid.
     */
    @ViewID(R.id.shops_list)
    LinearLayout shops_list;
    /**
     * getList appends up to six village rows here as child views, not through an adapter.
     */
    @ViewID(R.id.gridview2)
    LinearLayout gridview2;
    /**
     * Shows the farmers returned by getVillager through adapter3.
     */
    @ViewID(R.id.gridview3)
    MyGridView gridview3;
    /**
     * getCooper appends one inflated row per agent here.
     */
    @ViewID(R.id.gridview4)
    LinearLayout gridview4;
    /**
     * Scrolled back to the top when getCooper, the last request in the chain, completes.
     */
    @ViewID(R.id.pull_scroll)
    ScrollView pull_scroll;
    @ViewID(R.id.cl_view)
    LinearLayout cl_view;

    NhomeAdapter1 adapter1;
    NhomeAdapter3 adapter3;

    /**
     * Full pig response from getPig, not only the four shown; it stays null until that request
     * succeeds, and the more_pig button checks for this.
     */
    ReserveListBean pigListBean;
    /**
     * Full village response from getList; both the more_village and more_villager buttons depend
     * on it and show a toast while it is null.
     */
    HomeListBean homeListBean;


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Starts the request chain through initView. All click listeners are attached right after
        // it, so buttons that need loaded data must handle the fields still being null.
        initView();


        more_pig.setOnClickListener(things);
        more_village.setOnClickListener(things);
        more_villager.setOnClickListener(things);
        more_unit.setOnClickListener(things);
        more_news.setOnClickListener(things);
        ncp_btn.setOnClickListener(things);
        ys_view.setOnClickListener(things);

        ys_view.setVisibility(View.GONE);
    }

    /**
     * Sizes the banner and then starts the whole chain of home requests by calling getBanner.
     */
    public void initView() {
        int w = ScreenUtils.getScreenWidth(mContext);
        // Multiplying before dividing keeps integer precision: a width of 1080 gives 1080 * 200 /
        // 320 = 675, and 720 gives 450.
        int h = w * 200 / 320;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        banner.setLayoutParams(layoutParams);

        getBanner();
    }


    /**
     * Requests villages with page 1 and size 1000 so that the full list can be stored in
     * homeListBean, but shows only the first six. The completion callback starts getPig.
     */
    public void getList() {
        Header header = new Header();
        header.addHeader("authentication", getAuth());

        HttpParams params = new HttpParams("https://service.example/api/villages/");
        params.addParameter("page", "1");
        params.addParameter("size", "1000");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        request(params, new HttpUtils.OnHttpListener<HomeListBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, HomeListBean data, boolean success) {
                // Called before the success check so that pigs still load when the village request
                // fails.
                getPig();

                if (success) {
                    try {
                        homeListBean = data;

                        List<HomeListBean.ResultsEntity> mData = new ArrayList<>();
                        // Limits the shown rows to six: ten results give six rows, and four
                        // results give all four.
                        if (homeListBean.getResults().size() > 6) {
                            for (int i = 0; i < 6; i++) {
                                mData.add(homeListBean.getResults().get(i));
                            }
                        } else {
                            for (int i = 0; i < homeListBean.getResults().size(); i++) {
                                mData.add(homeListBean.getResults().get(i));
                            }
                        }

                        for (int i = 0; i < mData.size(); i++) {
                            // Inflating with a null parent means the root layout_ attributes of
                            // the item layout are not applied when the view is added to gridview2.
                            View view = LayoutInflater.from(mContext).inflate(R.layout.item_homeview2, null);
                            ImageView hv_pic = (ImageView) view.findViewById(R.id.hv_pic);
                            TextView hv_title = (TextView) view.findViewById(R.id.hv_title);
                            TextView hv_num = (TextView) view.findViewById(R.id.hv_num);

                            final HomeListBean.ResultsEntity resultsEntity = mData.get(i);

                            // Only an empty string gets the placeholder drawable; any other value,
                            // null included, goes to Tools.loadImage.
                            if ("".equals(resultsEntity.getImage())) {
                                hv_pic.setImageResource(R.drawable.defult_pic);
                            } else {
                                Tools.loadImage(mContext, resultsEntity.getImage(), hv_pic);
                            }
                            hv_title.setText(resultsEntity.getName());
                            // Farmer count followed by a unit character.
                            hv_num.setText(resultsEntity.getFarmer_cnt() + "户");

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The whole village entity is passed as the "data" extra for
                                    // the detail screen to read.
                                    startActivity(new Intent(mContext, NVillageAct.class)
                                            .putExtra("data", resultsEntity));
                                }
                            });

                            gridview2.addView(view);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    //获取年猪列表
    public void getPig() {
        Header header = new Header();
        header.addHeader("authentication", getAuth());
        HttpParams params = new HttpParams("https://service.example/api/pigs/");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        request(params, new HttpUtils.OnHttpListener<ReserveListBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, ReserveListBean data, boolean success) {
                getVillager();
                if (success) {
                    pigListBean = data;

                    final ArrayList<ReserveListBean.ResultsEntity> mData = new ArrayList<>();
                    // With more than four results a four-item copy goes to the adapter. Otherwise
                    // the response list itself is used, for example three results give three
                    // cells.
                    if (data.getResults().size() > 4) {
                        for (int i = 0; i < 4; i++) {
                            mData.add(data.getResults().get(i));
                        }
                        adapter1 = new NhomeAdapter1(mContext, mData);
                    } else {
                        adapter1 = new NhomeAdapter1(mContext, data.getResults());
                    }
                    gridview1.setAdapter(adapter1);
                    gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position is looked up in the full result list. Because the copy
                            // holds the first four items in order, the same index matches the
                            // tapped cell.
                            startActivity(new Intent(mContext, PigDetailAct.class).putExtra("bean", data.getResults().get(position)));
                        }
                    });
                } else {
                    // Shown only on failure; the chain has already moved on to getVillager by this
                    // point.
                    showToast("获取年猪数据失败");
                }
            }
        });
    }


    //获取农户数据
    public void getVillager() {
        Header header = new Header();
        header.addHeader("authentication", getAuth());
        HttpParams params = new HttpParams("https://service.example/api/farmers/");
        params.addParameter("page", 1);
        params.addParameter("size", "4");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String value, boolean success) {
                getCooper();
                if (success) {
                    try {
                        // A parse failure lands in the catch below, so the grid keeps whatever
                        // adapter it had before.
                        final FarmerListBean data = JsonUtils.jsonToObject(value, FarmerListBean.class);
                        adapter3 = new NhomeAdapter3(mContext, data.getResults());
                        gridview3.setAdapter(adapter3);
                        gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The tapped position is used to pick the farmer entry that is
                                // passed on as "bean".
                                startActivity(new Intent(mContext, NVillagerAct.class).putExtra("bean", data.getResults().get(position)));
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    showToast("获取村民列表失败");
                }
            }
        });
    }

    //村合伙人
    public void getCooper() {
        HttpParams params = new HttpParams("https://service.example/api/agents/");
        params.addParameter("page", 1);
        params.addParameter("size", "4");
        params.setHeader(getHeader());
        params.noCache();
        params.setRequestHint("正在请求数据 ...");
        request(params, new HttpUtils.OnHttpListener<VillageCooperListBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, VillageCooperListBean data, boolean success) {
                // Runs on success and on failure alike, so the screen returns to the top once the
                // chain has ended.
                pull_scroll.fullScroll(ScrollView.FOCUS_UP);
                if (success) {
                    // A null response or a null result list adds no rows and raises no toast.
                    if (data != null && data.getResults() != null) {
                        for (int i = 0; i < data.getResults().size(); i++) {
                            View view = LayoutInflater.from(mContext).inflate(R.layout.item_homeview4, null);
                            ImageView v_pic = (ImageView) view.findViewById(R.id.v_pic);
                            TextView v_name = (TextView) view.findViewById(R.id.v_name);
                            TextView v_unit = (TextView) view.findViewById(R.id.v_unit);
                            TextView v_des = (TextView) view.findViewById(R.id.v_des);

                            final AgentInfoBean resultsBean = data.getResults().get(i);

                            // A null or empty avatar gets the placeholder drawable; any other
                            // value is loaded as an image.
                            if (resultsBean.getAvatar() == null || resultsBean.getAvatar().equals("")) {
                                v_pic.setImageResource(R.drawable.defult_pic);
                            } else {
                                Tools.loadImage(mContext, resultsBean.getAvatar(), v_pic);
                            }
                            v_name.setText(resultsBean.getUsername());
                            v_unit.setText(resultsBean.getDuty());

                            // Only the first linked village name is shown. An agent with no
                            // villages has the description hidden entirely.
                            if (resultsBean.getVillages().size() > 0) {
                                v_des.setVisibility(View.VISIBLE);

                                v_des.setText(resultsBean.getVillages().get(0).getName());
                            } else {
                                v_des.setVisibility(View.GONE);
                            }
                            // The agent id is stored as a string tag on the name view, and the
                            // click handler below parses it back to an int for the "agentid"
                            // extra.
                            v_name.setTag(resultsBean.getId() + "");
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, NVillagerPage2Act.class);
                                    intent.putExtra("agentid", Integer.parseInt(v_name.getTag().toString()));
                                    startActivity(intent);
                                }
                            });


                            gridview4.addView(view);
                        }
                    }

                } else {
                    showToast("获取村合伙人失败");
                }
            }
        });
    }


    /**
     * Only delegates to the parent, so nothing is reloaded on resume; the sections load once per
     * onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    //获取清算年剩余数量
    public void getSurplusNum() {
        HttpParams params = new HttpParams("https://service.example/mobile/discount_pig_statistics/");
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String data, boolean success) {
                ys_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
                if (success) {
                    try {
                        JSONObject object = new JSONObject(data);

                        // optInt returns 0 when the key is missing or not numeric, so such a
                        // response also falls through to "0".
                        if (object.optInt("discount_pig_count") != 0) {
                            ys_num.setText(object.optInt("discount_pig_count") + "");
                        } else {
                            ys_num.setText("0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ys_num.setText("0");
                    }

                } else {
                    ys_num.setText("0");
                }
            }
        });
    }

    //banner
    public void getBanner() {
        HttpParams params = new HttpParams("https://service.example/mobile/banner/");
        params.setHeader(getHeader());
        params.noCache();
        params.setRequestHint("正在获取...");
        request(params, new HttpUtils.OnHttpListener<BannerBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, BannerBean bean, boolean success) {
                // 接着请求新闻列表
                getNews();

                if (success) {
                    // A null or empty result list leaves the banner without images, listener or
                    // autoplay.
                    if (bean.getResults() != null && bean.getResults().size() > 0) {

                        List<String> paths = new ArrayList<>();

                        for (BannerBean.ResultsEntity re : bean.getResults()) {
                            // Only the image paths go to the banner; each click handler looks the
                            // entry up again by index in bean.
                            paths.add(re.getImage());
                        }

                        banner.setIndicatorGravity(6);
                        banner.setImageLoader(new GlideImageLoader());
                        banner.setImages(paths);
                        // 设置轮播间隔时间
                        banner.setDelayTime(5000);

                        // With a single image a plain view click listener is used and no type
                        // check is made. With several images the banner listener receives the
                        // tapped position and acts only on entries of type 0.
                        if (bean.getResults().size() == 1) {
                            banner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // equals on the literal tolerates a null URL, and the null
                                    // check after it then excludes that case, so only non-empty
                                    // URLs navigate.
                                    if (!"".equals(bean.getResults().get(0).getUrl()) && bean.getResults().get(0).getUrl() != null) {

                                        // URLs containing this substring are handed to the system
                                        // with ACTION_VIEW. Every other URL opens in WebAct
                                        // together with the entry's title.
                                        if (bean.getResults().get(0).getUrl().contains("youzan")) {
                                            Uri uri = Uri.parse(bean.getResults().get(0).getUrl());
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        } else {
                                            startActivity(new Intent(mContext, WebAct.class).putExtra("url", bean.getResults().get(0).getUrl())
                                                    .putExtra("title", bean.getResults().get(0).getTitle()));
                                        }

                                    }
                                }
                            });
                        } else {
                            banner.setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    if (bean.getResults().get(position).getType() == 0) {
                                        if (!"".equals(bean.getResults().get(position).getUrl()) && bean.getResults().get(position).getUrl() != null) {

                                            if (bean.getResults().get(position).getUrl().contains("youzan")) {
                                                Uri uri = Uri.parse(bean.getResults().get(position).getUrl());
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            } else {
                                                startActivity(new Intent(mContext, WebAct.class).putExtra("url", bean.getResults().get(position).getUrl())
                                                        .putExtra("title", bean.getResults().get(position).getTitle()));
                                            }

                                        }
                                    }
                                }
                            });
                        }


                        // Autoplay starts or stops only after start. A single image is kept still,
                        // while two or more rotate every 5000 ms.
                        banner.start();

                        if (bean.getResults().size() == 1) {
                            banner.stopAutoPlay();
                        } else {
                            banner.startAutoPlay();
                        }

                    }
                }
            }
        });
    }


    /**
     * Loads the first three news items, adds one row per item to news_list, and calls getShops
     * before checking success.
     */
    public void getNews() {
        HttpParams params = new HttpParams("https://service.example/mobile/news/");
        params.setHeader(getHeader());
        params.noCache();
        params.addParameter("page", "1");
        params.addParameter("size", "3");
        params.setRequestHint("正在获取...");
        request(params, new HttpUtils.OnHttpListener<NewsListBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, NewsListBean bean, boolean success) {
                // 接着请求商店列表
                getShops();

                if (success) {
                    if (bean.getResults() != null && bean.getResults().size() > 0) {

                        for (int i = 0; i < bean.getResults().size(); i++) {
                            final NewsListBean.ResultsEntity resultsEntity = bean.getResults().get(i);

                            View view = LayoutInflater.from(mContext).inflate(R.layout.item_homenews, null);
                            ImageView n_pic = (ImageView) view.findViewById(R.id.n_pic);
                            TextView n_title = (TextView) view.findViewById(R.id.n_title);
                            TextView n_source = (TextView) view.findViewById(R.id.n_source);
                            TextView n_time = (TextView) view.findViewById(R.id.n_time);

                            // The image is loaded without an empty check, unlike the village and
                            // agent rows.
                            Tools.loadImage(mContext, resultsEntity.getImage(), n_pic);

                            n_title.setText(resultsEntity.getTitle());
                            n_source.setText(resultsEntity.getSource());

                            // The publish time is parsed by Joda DateTime and moved forward eight
                            // hours before it is formatted as a date. A time of 18:30 therefore
                            // shows the next day's date, because the shift makes it 02:30.
                            String time = new DateTime(resultsEntity.getPub_time()).plusHours(8).toString("yyyy-MM-dd");
                            n_time.setText(time);

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The news id is passed on as a string extra, not as a number.
                                    startActivity(new Intent(mContext, NewsDetailAct.class).putExtra("id", resultsEntity.getId() + ""));
                                }
                            });

                            news_list.addView(view);
                        }
                    }
                }
            }
        });
    }


    /**
     * Loads the first three shops and adds one row per shop to shops_list, each showing at most
     * three pictures. Its callback starts getList, which continues the chain with villages.
     */
    public void getShops() {
        HttpParams params = new HttpParams("https://service.example/mobile/store/");
        params.setHeader(getHeader());
        params.noCache();
        params.addParameter("page", "1");
        params.addParameter("size", "3");
        params.setRequestHint("正在获取...");
        request(params, new HttpUtils.OnHttpListener<ShopListBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, ShopListBean bean, boolean success) {
                // 接着请求村庄、年猪、村民和村合伙人
                getList();

                if (success) {
                    if (bean.getResults() != null && bean.getResults().size() > 0) {

                        for (int i = 0; i < bean.getResults().size(); i++) {
                            View view = LayoutInflater.from(mContext).inflate(R.layout.item_homeshop, null);
                            TextView s_name = (TextView) view.findViewById(R.id.s_name);
                            TextView s_adadr = (TextView) view.findViewById(R.id.s_adadr);
                            // This local grid belongs to the inflated shop row and hides the field
                            // of the same name inside this loop.
                            MyGridView gridview1 = (MyGridView) view.findViewById(R.id.gridview1);

                            s_name.setText(bean.getResults().get(i).getName());
                            // A null or empty address shows a fixed placeholder text instead.
                            if (bean.getResults().get(i).getAddress() != null && !"".equals(bean.getResults().get(i).getAddress())) {
                                s_adadr.setText(bean.getResults().get(i).getAddress());
                            } else {
                                s_adadr.setText("暂无地址");
                            }

                            // The images value is a semicolon-separated string. A null or empty
                            // value sets no adapter, so the picture grid stays empty.
                            if (!"".equals(bean.getResults().get(i).getImages()) && bean.getResults().get(i).getImages() != null) {
                                if (bean.getResults().get(i).getImages().contains(";")) {
                                    String[] pics = bean.getResults().get(i).getImages().split(";");
                                    List<String> list;
                                    // Four or more pieces are cut to the first three; for example
                                    // "a;b;c;d" shows a, b and c. Two or three pieces are all
                                    // shown.
                                    if (pics.length > 3) {
                                        list = new ArrayList<>();
                                        for (int p = 0; p < 3; p++) {
                                            list.add(pics[p]);
                                        }
                                    } else {
                                        // Arrays.asList gives a fixed-size list backed by pics,
                                        // which is enough because the adapter only receives it.
                                        list = Arrays.asList(pics);
                                    }

                                    HomeShopAdapter adapter = new HomeShopAdapter(mContext, list);
                                    gridview1.setAdapter(adapter);
                                } else {
                                    // With no semicolon the whole string is treated as one picture
                                    // path.
                                    List<String> strings = new ArrayList<>();
                                    strings.add(bean.getResults().get(i).getImages());
                                    HomeShopAdapter adapter = new HomeShopAdapter(mContext, strings);
                                    gridview1.setAdapter(adapter);
                                }
                            }

                            // Copied into a final local so the click listener shows the shop of
                            // this loop pass and not a later one.
                            final String id = bean.getResults().get(i).getId() + "";

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(mContext, ShopDetailAct.class).putExtra("id", id));
                                }
                            });

                            shops_list.addView(view);
                        } // end for
                    } // end if
                }
            }
        });
    }


    /**
     * One listener shared by all the "more" buttons, the shop button and ys_view. It branches on
     * the ID of the clicked view.
     */
    View.OnClickListener things = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The stored user table is queried on every click, although only the ys_view case
            // reads the result. An empty list counts as not logged in.
            List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);

            switch (v.getId()) {
                case R.id.more_news:
                        startActivity(new Intent(mContext, MoreNewsAct.class));

                    break;
                case R.id.ys_view:
                    if (user.size() > 0) {
                        startActivity(new Intent(mContext, NReservePigAct.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginAct.class));
                    }
                    break;

                case R.id.more_pig:
                    //跳转到年猪列表
                    if (pigListBean == null || pigListBean.getResults() == null) {
                        showToast("正在获取年猪数据...");
                    } else {
                        startActivity(new Intent(mContext, MorePigAct.class)
                                .putExtra("bean", pigListBean));
                    }

                    break;
                case R.id.more_village:
                    //跳转到村庄列表
                    if (homeListBean == null || homeListBean.getResults() == null) {
                        // Tapping before getList succeeds only shows a toast instead of opening
                        // the list.
                        showToast("正在获取村庄数据...");
                    } else {
                        startActivity(new Intent(mContext, VillageListAct.class)
                                .putExtra("bean", homeListBean));
                    }

                    break;
                case R.id.ncp_btn:
                    // 跳转到有赞的网店页面
                    Uri uri = Uri.parse("https://h5.youzan.com/v2/feature/f0LI5opkft");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;

                case R.id.more_unit:
                    // Needs no loaded data; the target screen is opened directly.
                    startActivity(new Intent(mContext, MoreVillageCooperAct.class));
                    break;

                case R.id.more_villager:
                    // 跳转到农户列表
                    if (homeListBean == null || homeListBean.getResults() == null) {
                        showToast("正在获取村庄数据...");
                    } else {
                        startActivity(new Intent(mContext, NNMoreVillageAct.class)
                                .putExtra("bean", homeListBean)
                                .putExtra("moreVillageType", "0")
                                .putExtra("v_id", "")
                        );
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
