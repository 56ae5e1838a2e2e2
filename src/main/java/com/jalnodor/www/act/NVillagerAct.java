/*
 * Shows one farmer's profile. The farmer comes either from the "bean" extra or, failing that, from
 * a fetch by the "farmerid" extra. Once the farmer is known, initView fills the photo banner, the
 * details, the feed pictures and the action buttons. getvillage then loads the village, and its
 * callback always calls getreserve to list the pigs reserved with this farmer. The fields data and
 * villageBean are filled asynchronously and read by the click handler in things. The title bar
 * fades from clear to opaque white as the scroll view moves.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.GalleryConfig;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.activity.GalleryPreviewActivity;
import com.futils.ui.view.widget.RoundImageView;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.CommunityBannerAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_nvillageract)
public class NVillagerAct extends BaseAct {
    @ViewID(R.id.head)
    ImageView head;
    @ViewID(R.id.back)
    ImageView back;
    @ViewID(R.id.v_name)
    TextView v_name;
    @ViewID(R.id.sex)
    TextView sex;
    @ViewID(R.id.age)
    TextView age;
    @ViewID(R.id.bt_t)
    TextView bt_t;
    @ViewID(R.id.ftype)
    TextView ftype;
    @ViewID(R.id.fnum)
    TextView fnum;
    @ViewID(R.id.ttt1)
    TextView ttt1;
    @ViewID(R.id.ttt2)
    TextView ttt2;
    @ViewID(R.id.bannerPager)
    ViewPager bannerPager;
    @ViewID(R.id.index)
    RadioGroup index;
    @ViewID(R.id.head_view)
    FrameLayout head_view;
    @ViewID(R.id.title_view)
    RelativeLayout title_view;
    @ViewID(R.id.scrollView)
    ObservableScrollView scrollView;
    @ViewID(R.id.reserve_list)
    LinearLayout reserve_list;
    @ViewID(R.id.feedlist)
    LinearLayout feedlist;
    @ViewID(R.id.edit_go)
    TextView edit_go;
    @ViewID(R.id.re_go)
    TextView re_go;
    @ViewID(R.id.reserve_txt)
    TextView reserve_txt;
    @ViewID(R.id.bt_v)
    LinearLayout bt_v;
    @ViewID(R.id.v_txt2)
    TextView v_txt2;
    @ViewID(R.id.v_txt3)
    TextView v_txt3;

    /**
     * Built only when the farmer has an avatar, so createIndex is reached only after this has been
     * set.
     */
    private CommunityBannerAdapter mBannerAdapter;
    /**
     * Height of the title bar, measured once after the first layout; it is the scroll distance
     * over which the bar fades to opaque.
     */
    private int imageHeight;
    /**
     * Farmer shown on the screen; it is null until the intent extra or the network fetch supplies
     * it.
     */
    FarmerBean data;
    /**
     * Used to build the farmer and pigs URLs; it is 0 when neither the bean nor the "farmerid"
     * extra is present.
     */
    int farmerId;
    HomeListBean homeListBean;
    /**
     * Set only when getvillage succeeds; until then the map and reserve taps do nothing.
     */
    HomeListBean.ResultsEntity villageBean;

    /**
     * Routes clicks by view id. The three page buttons pass data even if it is still null. The map
     * and reserve actions wait for villageBean.
     */
    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.rl_map:
                if (villageBean != null)
                    startActivity(new Intent(mContext, MapActivity.class).putExtra("vid", villageBean.getId()));
                break;
            case R.id.back:
                finish();
                break;
            case R.id.page1:
                startActivity(new Intent(mContext, NVillagerPage1Act.class).putExtra("bean", data));
                break;
            case R.id.page2:
                startActivity(new Intent(mContext, NVillagerPage2Act.class).putExtra("bean", data));
                break;
            case R.id.page3:
                startActivity(new Intent(mContext, NVillagerPage3Act.class).putExtra("bean", data));
                break;
            case R.id.edit_go:
                getVillageList();
                break;
            case R.id.re_go:
                if (villageBean != null) {
                    // Reads the first row of the stored "userinfo" table. If the table is empty,
                    // the user is sent to LoginAct. If utype is 0, only the village is passed; any
                    // other utype also passes the farmer.
                    List<UserInfoBean> list = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
                    if (list.size() > 0) {
                        if (list.get(0).getUtype() == 0) {
                            startActivity(new Intent(mContext, NReservePigAct.class).putExtra("villageBean", villageBean));
                        } else {
                            startActivity(new Intent(mContext, NReservePigAct.class).putExtra("bean", data).putExtra("villageBean", villageBean));
                        }
                    } else {
                        startActivity(new Intent(this, LoginAct.class));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // When the bean extra is missing, the farmer is fetched instead. initView and getvillage
        // run only once data exists. A parse failure leaves the screen empty.
        data = (FarmerBean) getIntent().getSerializableExtra("bean");
        if (data != null) {
            farmerId = data.getId();
            initView();
            getvillage();
        } else {
            showNetLoadingDialog();
            farmerId = getIntent().getIntExtra("farmerid", 0);
            HttpParams params = new HttpParams("https://farmapp.example/api/farmers/" + farmerId + "/");
            params.setHeader(getHeader());
            params.noCache();
            request(params, new HttpUtils.OnHttpListener<String>() {
                @Override
                public void onComplete(HttpParams params, Header header, String json, boolean success) {
                    hideNetLoadingDialog();
                    try {
                        data = JsonUtils.jsonToObject(json, FarmerBean.class);
                        if (data != null) {
                            initView();
                            getvillage();
                        }
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Runs at once on both paths, because the scroll fade only needs views, not data.
        initListeners();
    }

    private void initListeners() {
        ViewTreeObserver observer = title_view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the height is read once and the scroll listener is
                // installed only once.
                title_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                imageHeight = title_view.getHeight();
                scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                        if (y <= 0) {   //设置标题的背景颜色
                            title_view.setBackgroundColor(Color.argb(0, 255, 255, 255));
                            back.setImageResource(R.drawable.title_back_white);
                        } else if (y > 0 && y <= imageHeight) { //滑动距离小于标题栏高度时，背景透明度渐变
                            // Example: imageHeight 200 and y 50 give scale 0.25, so alpha is
                            // 63.75, which is cast to 63.
                            float scale = (float) y / imageHeight;
                            float alpha = (255 * scale);
                            title_view.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                        } else {    //滑动超过标题栏高度时设置普通颜色
                            back.setImageResource(R.drawable.title_back);
                            title_view.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads data without a null check, so it must only be called after data is set.
     */
    public void initView() {
        v_name.setText(data.getName());

        if (data.getAvatar().equals("")) {
            head_view.setVisibility(View.GONE);
        } else {
            head_view.setVisibility(View.VISIBLE);
            final ArrayList<String> list = new ArrayList<>();
            if (data.getAvatar().contains(";")) {
                String parts[] = data.getAvatar().split(";");
                for (String s : parts) {
                    if (s.startsWith("http://")) {
                        list.add(s);
                    } else {
                        list.add("http://" + s);
                    }
                }
            } else {
                if (data.getAvatar().startsWith("http://")) {
                    list.add(data.getAvatar());
                } else {
                    list.add("http://" + data.getAvatar());
                }
            }
            mBannerAdapter = new CommunityBannerAdapter(this, bannerPager);
            mBannerAdapter.setOnCyclePageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Works because createIndex gives each dot an id equal to its page position.
                    index.check(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            mBannerAdapter.setData(list);
            bannerPager.setAdapter(mBannerAdapter);

            // A single photo gets no dot indicator.
            if (list.size() > 1) {
                createIndex();
            }
        }


        if (data.getGender() == 0) {
            sex.setText("♀");
        } else {
            sex.setText("♂");
        }
        age.setText(data.getAge() + "岁");
        if (data.getFtype() == 0) {
            ftype.setText("留守户");
        } else if (data.getFtype() == 1) {
            ftype.setText("贫困户");
        } else {
            ftype.setText("特困户");
        }
        fnum.setText(data.getPop() + "口之家");
        // Free capacity is cap minus order_size. For example, cap 10 and order_size 3 show "7只".
        ttt1.setText((data.getCap() - data.getOrder_size()) + "只");
        MyLog.loge("-----可饲养数量------" + data.getCap() + "===" + data.getOrder_size());
        if (data.getFeed().equals("")) {
            feedlist.setVisibility(View.GONE);
        } else {
            feedlist.setVisibility(View.VISIBLE);
            final ArrayList<String> list = new ArrayList<>();

            if (data.getFeed().contains(";")) {
                String parts[] = data.getFeed().split(";");
                for (String s : parts) {
                    if (s.startsWith("http://")) {
                        list.add(s);
                    } else {
                        list.add("http://" + s);
                    }
                }
            } else {
                if (data.getFeed().startsWith("http://")) {
                    list.add(data.getFeed());
                } else {
                    list.add("http://" + data.getFeed());
                }
            }


            for (int i = 0; i < list.size(); i++) {
                final String url = list.get(i);
                final View view = LayoutInflater.from(this).inflate(R.layout.item_feedview, null);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                // The row's position is kept as a string tag and parsed back on click, so the
                // gallery opens at the tapped picture inside the full list.
                view.setTag(i + "");
                Tools.loadImage(this, url, img);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        Intent intent = new Intent(NVillagerAct.this, GalleryPreviewActivity.class);
                        GalleryConfig config = new GalleryConfig();
                        config.setData(list);
                        config.setShowInfo(false);
                        config.setSave(true);
                        config.setPosition(Integer.parseInt(view.getTag().toString()));
                        // Marks the gallery intent to start with FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("intent_data", config);
                        startActivity(intent);
                    }
                });
                feedlist.addView(view);
            }
        }
        // Button visibility depends on the first stored user. With no stored user, or with utype
        // 0, both bt_v and bt_t are hidden.
        final List<UserInfoBean> list = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        if (list.size() != 0) {
            if (list.get(0).getUtype() == 0) {
                bt_v.setVisibility(View.GONE);
                bt_t.setVisibility(View.GONE);
            } else {
                // With free capacity, any other utype shows the buttons, and utype 3 also shows
                // edit_go. When the farmer is full, only utype 3 keeps them: it gets edit_go, and
                // re_go is hidden.
                if (data.getCap() - data.getOrder_size() > 0) {
                    bt_v.setVisibility(View.VISIBLE);
                    bt_t.setVisibility(View.VISIBLE);
                    if (list.get(0).getUtype() == 3) {
                        edit_go.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (list.get(0).getUtype() == 3) {
                        bt_v.setVisibility(View.VISIBLE);
                        bt_t.setVisibility(View.VISIBLE);
                        re_go.setVisibility(View.GONE);
                        edit_go.setVisibility(View.VISIBLE);
                    } else {
                        bt_v.setVisibility(View.GONE);
                        bt_t.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            bt_v.setVisibility(View.GONE);
            bt_t.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the farmer's village by village_id. On success it keeps the result in villageBean
     * and shows the village address followed by the farmer's address.
     */
    public void getvillage() {
        HttpParams params = new HttpParams("https://farmapp.example/api/villages/" + data.getVillage_id());
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<HomeListBean.ResultsEntity>() {
            @Override
            public void onComplete(HttpParams params, Header header, HomeListBean.ResultsEntity object, boolean success) {
                // Called before the success check, so the pigs list loads even when the village
                // request fails.
                getreserve();
                if (success) {
                    villageBean = object;
                    ttt2.setText(object.getAddress() + data.getAddress());
                }
            }
        });
    }

    /**
     * Rebuilds one dot per banner item and starts with the first one checked.
     */
    private void createIndex() {
        int count = mBannerAdapter.getList().size();
        // Clears old dots so a rebuild does not add a second set.
        index.removeAllViews();
        for (int i = 0; i < count; i++) {
            // Each dot's id equals its page index, so onPageSelected's index.check(position) selects
            // the matching dot.
            RadioButton rb = new RadioButton(getContext());
            // Disabled so the dots only show the page and cannot be tapped to change it.
            rb.setEnabled(false);
            rb.setId(i);
            if (i == 0) {
                rb.setChecked(true);
            }
            rb.setButtonDrawable(R.drawable.rb_index_banner);
            index.addView(rb);
            // Every dot except the last gets right-side spacing, so the row has no trailing gap.
            if (i != count - 1) {
                rb.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.margin_x), 0);
            }
            if (i == 0) {
                index.check(0);
            }
        }
    }

    /**
     * Loads the pigs reserved with farmerId and adds one inflated row per result. On request
     * failure, a parse error or an empty result, the header and the list are both hidden.
     */
    public void getreserve() {
        HttpParams params = new HttpParams("https://farmapp.example/api/farmers/" + farmerId + "/pigs/");
        params.noCache();
        params.setHeader(getHeader());
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header header, String json, boolean success) {
                if (success) {
                    try {
                        final ReserveListBean bean = JsonUtils.jsonToObject(json, ReserveListBean.class);
                        if (bean.getResults().size() > 0) {
                            reserve_txt.setVisibility(View.VISIBLE);
                            reserve_list.setVisibility(View.VISIBLE);
                            for (int i = 0; i < bean.getResults().size(); i++) {
                                View v = LayoutInflater.from(NVillagerAct.this).inflate(R.layout.item_otherreserve, null);
                                RoundImageView headpic = (RoundImageView) v.findViewById(R.id.headpic);
                                final TextView name = (TextView) v.findViewById(R.id.name);
                                TextView des = (TextView) v.findViewById(R.id.des);
                                // An avatar load failure is caught here, so the row is still added
                                // without the picture.
                                try {
                                    Tools.loadImage(NVillagerAct.this, bean.getResults().get(i).getUser().getAvatar(), headpic);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                name.setText(bean.getResults().get(i).getUser().getUsername());
                                // Statuses 0 to 5 each get a description prefixed with the
                                // farmer's name, and status 4 adds the pig's age in days. Any
                                // other status leaves des as the layout sets it.
                                if (bean.getResults().get(i).getStatus() == 0) {
                                    des.setText(bean.getResults().get(i).getFarmer().getName() + "家的猪对接中");
                                } else if (bean.getResults().get(i).getStatus() == 1) {
                                    des.setText(bean.getResults().get(i).getFarmer().getName() + "家的猪对接完成");
                                } else if (bean.getResults().get(i).getStatus() == 2) {
                                    des.setText(bean.getResults().get(i).getFarmer().getName() + "家的猪带耳标中");
                                } else if (bean.getResults().get(i).getStatus() == 3) {
                                    des.setText(bean.getResults().get(i).getFarmer().getName() + "家的猪带耳标完成");
                                } else if (bean.getResults().get(i).getStatus() == 4) {
                                    des.setText(bean.getResults().get(i).getFarmer().getName() + "家的猪已生长" + bean.getResults().get(i).getAge() + "天");
                                } else if (bean.getResults().get(i).getStatus() == 5) {
                                    des.setText(bean.getResults().get(i).getFarmer().getName() + "家的猪饲养完成");
                                }
                                MyLog.loge("---name:" + bean.getResults().get(i).getUser().getUsername() + "  des:" + des.getText().toString());
                                // Copied into final locals for the click listener. The whole
                                // entity rides on the name view's tag and is cast back when the
                                // row is tapped.
                                final int pid = bean.getResults().get(i).getId();
                                name.setTag(bean.getResults().get(i));
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(NVillagerAct.this, PigDetailAct.class);
                                        intent.putExtra("pigid", pid);
                                        intent.putExtra("bean", (ReserveListBean.ResultsEntity) name.getTag());
                                        startActivity(intent);
                                    }
                                });
                                reserve_list.addView(v);
                            }
                        } else {
                            reserve_txt.setVisibility(View.GONE);
                            reserve_list.setVisibility(View.GONE);
                        }
                    } catch (JsonException e) {
                        e.printStackTrace();
                        reserve_txt.setVisibility(View.GONE);
                        reserve_list.setVisibility(View.GONE);
                    }
                } else {
                    reserve_txt.setVisibility(View.GONE);
                    reserve_list.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requests up to 1000 villages on page 1 with an "authentication" header. On success it opens
     * MineInfoAct with the farmer and that list. On failure nothing happens.
     */
    public void getVillageList() {
        Header header = new Header();
        header.addHeader("authentication", getAuth());
        HttpParams params = new HttpParams("https://farmapp.example/mobile/village/");
        params.addParameter("page", "1");
        params.addParameter("size", "1000");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        request(params, new HttpUtils.OnHttpListener<HomeListBean>() {
            @Override
            public void onComplete(HttpParams params, Header header, HomeListBean object, boolean success) {
                if (success) {
                    try {
                        homeListBean = object;
                        startActivity(new Intent(mContext, MineInfoAct.class).putExtra("farmerbean", data).putExtra("bean", homeListBean));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
}
