/*
 * Shows the details of one pig and its care records. The entity comes either serialized in the
 * intent or fetched by id through getData. initView then fills the header, the growth progress and
 * the farmer, agent and purchaser cards. It also shows or hides sections based on status,
 * purchaser type and the locally stored user. It finishes by calling loadData, which turns each
 * procedure record into an inflated row with a tappable image grid. Separately, initListeners
 * fades the title bar from transparent to opaque white as the page scrolls through a distance
 * equal to the bar's own height.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FeedingInfo;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.MyGridView;
import com.jalnodor.www.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**猪的详情*/
@ContentView(R.layout.act_pigdetail)
public class PigDetailAct extends BaseAct {
    @ViewID(R.id.back)
    ImageView back;
    @ViewID(R.id.p_pic)
    RoundImageView p_pic;
    @ViewID(R.id.p_type)
    TextView p_type;
    @ViewID(R.id.s_title)
    TextView s_title;
    @ViewID(R.id.title_view)
    RelativeLayout title_view;
    @ViewID(R.id.p_code)
    TextView p_code;
    @ViewID(R.id.p_time)
    TextView p_time;
    @ViewID(R.id.progressBarLarge)
    ProgressBar progressBarLarge;
    @ViewID(R.id.feed_time)
    TextView feed_time;
    @ViewID(R.id.s_code)
    TextView s_code;
    @ViewID(R.id.s_birth)
    TextView s_birth;
    @ViewID(R.id.s_pinz)
    TextView s_pinz;
    @ViewID(R.id.s_addr)
    TextView s_addr;
    @ViewID(R.id.wy_pic)
    ImageView wy_pic;
    @ViewID(R.id.wy_name)
    TextView wy_name;
    @ViewID(R.id.wy_des)
    TextView wy_des;
    @ViewID(R.id.gl_pic)
    ImageView gl_pic;
    @ViewID(R.id.gl_name)
    TextView gl_name;
    @ViewID(R.id.gl_des)
    TextView gl_des;
    @ViewID(R.id.by_pic)
    ImageView by_pic;
    @ViewID(R.id.by_name)
    TextView by_name;
    @ViewID(R.id.by_des)
    TextView by_des;
    @ViewID(R.id.produce_list)
    LinearLayout produce_list;

    @ViewID(R.id.b_view)
    RelativeLayout b_view;

    @ViewID(R.id.by_view)
    RelativeLayout by_view;
    @ViewID(R.id.by_line)
    View by_line;

    @ViewID(R.id.out_view)
    LinearLayout out_view;
    @ViewID(R.id.out_line)
    View out_line;

    @ViewID(R.id.adapterView)
    private ObservableScrollView mListView;//滚动布局
    /**
     * Set once, after the first layout pass, to the title bar's measured height; scroll offsets
     * from 0 to this value map to background alpha 0 to 255.
     */
    private int imageHeight;//标题栏的高度
    /**
     * Every view fill, the procedure request and the row click handlers read this entity. It is
     * assigned from the intent or from getData's reply before initView runs.
     */
    ReserveListBean.ResultsEntity bean;

    /**
     * Click dispatcher keyed by view id. The farmer and agent entries pass ids taken from bean, so
     * they rely on initView data already being present.
     */
    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.farmer_view:
                startActivity(new Intent(mContext, NVillagerAct.class).putExtra("farmerid", bean.getFarmer().getId()));
                break;
            case R.id.agant_view:
                startActivity(new Intent(mContext, NVillagerPage2Act.class).putExtra("agentid", bean.getAgent().getId()));
                break;
            case R.id.togo:
                //预定
                List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
                if (user.size() > 0) {
                    startActivity(new Intent(mContext, NReservePigAct.class));
                } else {
                    startActivity(new Intent(mContext, LoginAct.class));
                }
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        setSlideBack(true);
        // A serialized "bean" extra wins over an "id" extra; with neither, the screen closes.
        // initListeners is still called in every branch.
        if (getIntent().getSerializableExtra("bean") != null) {
            bean = (ReserveListBean.ResultsEntity) getIntent().getSerializableExtra("bean");
            initView();
        } else if (getIntent().getStringExtra("id") != null) {
            getData(getIntent().getStringExtra("id"));
        } else {
            finish();
        }
        initListeners();
    }

    public void getData(String pid) {
        HttpParams params = new HttpParams("https://app.example/api/pigs/" + pid + "/");
        params.setHeader(getHeader());
        params.setRequestHint("正在获取数据...");
        params.noCache();
        // A failed request or a null body shows a toast and closes the screen. A JSON parse error
        // is only logged, so the screen stays open with its views unfilled.
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header head, String json, boolean success) {
                if (success) {
                    if (json != null) {
                        try {
                            bean = JsonUtils.jsonToObject(json, ReserveListBean.ResultsEntity.class);
                            initView();
                        } catch (JsonException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast("获取详情失败");
                        finish();
                    }
                } else {
                    showToast("获取详情失败");
                    finish();
                }
            }
        });
    }

    private void initListeners() {
        ViewTreeObserver vto = title_view.getViewTreeObserver();
        // The title bar has no height until it is laid out. This listener waits for that and
        // removes itself on the first call, so the height is read once and the scroll listener is
        // installed once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                title_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                imageHeight = title_view.getHeight();
                mListView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                        // At or above the top, the bar is fully transparent with the white back
                        // icon and white title text.
                        if (y <= 0) {
                            title_view.setBackgroundColor(Color.argb(0, 255, 255, 255));
                            back.setImageResource(R.drawable.title_back_white);
                            s_title.setTextColor(Color.parseColor("#ffffff"));
                        } else if (y > 0 && y <= imageHeight) {
                            float scale = (float) y / imageHeight;
                            float alpha = (255 * scale);
                            title_view.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                        } else {
                            back.setImageResource(R.drawable.title_back);
                            s_title.setTextColor(Color.parseColor("#454545"));
                            title_view.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        }
                    }
                });
            }
        });
    }

    /**
     * Any exception while filling views, such as a null nested object or an unparsable date, is
     * logged and closes the screen.
     */
    public void initView() {
        try {
            Tools.loadImage1(mContext, bean.getCategory().getImg(), p_pic);

            p_type.setText(getType(bean.getStatus()));
            p_code.setText(bean.getUuid());
            s_code.setText(bean.getUuid());
            // A slaughter date is shown only for status 3 and higher. The parsed instant is moved
            // forward eight hours before only its date part is formatted.
            if (bean.getStatus() >= 3) {
                p_time.setText("" + new DateTime(bean.getSlaughtered()).plusHours(8).toString("yyyy-MM-dd"));
            } else {
                p_time.setText("待定");
            }
            // Status 0 shows an age of 0 and leaves the progress bar untouched.
            if (bean.getStatus() == 0) {
                feed_time.setText("0");
            } else {
                feed_time.setText("" + bean.getAge());
                if (bean.getSlaughtered() == null || "".equals(bean.getSlaughtered())) {
                    // With no slaughter date, progress is age as a share of 300 days using integer
                    // division; for example, age 150 gives 50 and age 100 gives 33.
                    int p = bean.getAge() * 100 / 300;
                    progressBarLarge.setProgress(p);
                } else {
                    DateTime slaughterDate = new DateTime(bean.getSlaughtered());
                    DateTime birthDate = new DateTime(bean.getBirthday());
                    // With a slaughter date, the denominator is the whole days from birthday to
                    // slaughter; for example, a 240-day span and age 120 give 50. A span of 0
                    // makes the division throw ArithmeticException, which the catch below turns
                    // into finish().
                    int lastDay = Days.daysBetween(birthDate, slaughterDate).getDays();
                    int p = bean.getAge() * 100 / lastDay;
                    progressBarLarge.setProgress(p);
                }
            }
            s_pinz.setText(bean.getCategory().getName());
            s_addr.setText(bean.getFarmer().getVillage().getName());
            s_birth.setText("" + new DateTime(bean.getBirthday()).plusHours(8).toString("yyyy-MM-dd"));
            Tools.loadImage(mContext, bean.getFarmer().getAvatar(), wy_pic);
            wy_name.setText(bean.getFarmer().getName());
            String type = "";
            // Farmer type 0 and 1 each have their own label; every other value gets the third
            // label.
            if (bean.getFarmer().getFtype() == 0) {
                type = "留守户";
            } else if (bean.getFarmer().getFtype() == 1) {
                type = "贫困户";
            } else {
                type = "特困户";
            }
            wy_des.setText(bean.getFarmer().getAge() + "岁" + " | " + type);
            Tools.loadImage(mContext, bean.getAgent().getAvatar(), gl_pic);
            gl_name.setText(bean.getAgent().getUsername());
            gl_des.setText(bean.getAgent().getDuty());
            Tools.loadImage(mContext, bean.getUser().getAvatar(), by_pic);
            by_name.setText(bean.getUser().getUsername());

            List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
            // b_view appears only when status is not 5 and purchaser customer type is 2. The
            // signed-in branch below may hide it again.
            if (bean.getStatus() != 5) {
                if (bean.getPurchaser_customer_type() == 2) {
                    b_view.setVisibility(View.VISIBLE);
                } else {
                    b_view.setVisibility(View.GONE);
                }
            } else {
                b_view.setVisibility(View.GONE);
            }
            // A signed-in user with utype other than 0 always sees the purchaser and out sections
            // and never sees b_view. For utype 0, or with no stored user, those sections are
            // hidden exactly when purchaser customer type is 2.
            if (user.size() > 0) {
                if (user.get(0).getUtype() != 0) {
                    by_view.setVisibility(View.VISIBLE);
                    by_line.setVisibility(View.VISIBLE);
                    out_view.setVisibility(View.VISIBLE);
                    out_line.setVisibility(View.VISIBLE);
                    b_view.setVisibility(View.GONE);
                } else {
                    if (bean.getPurchaser_customer_type() == 2) {
                        by_view.setVisibility(View.GONE);
                        by_line.setVisibility(View.GONE);
                        out_view.setVisibility(View.GONE);
                        out_line.setVisibility(View.GONE);
                    } else {
                        by_view.setVisibility(View.VISIBLE);
                        by_line.setVisibility(View.VISIBLE);
                        out_view.setVisibility(View.VISIBLE);
                        out_line.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (bean.getPurchaser_customer_type() == 2) {
                    by_view.setVisibility(View.GONE);
                    by_line.setVisibility(View.GONE);
                    out_view.setVisibility(View.GONE);
                    out_line.setVisibility(View.GONE);
                } else {
                    by_view.setVisibility(View.VISIBLE);
                    by_line.setVisibility(View.VISIBLE);
                    out_view.setVisibility(View.VISIBLE);
                    out_line.setVisibility(View.VISIBLE);
                }
            }

            // Runs last so the request uses the id of the bean that was just displayed.
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Maps status codes 0 to 5 to display labels; any other code falls back to the same label as
     * 4.
     */
    public String getType(int status) {
        String strStatus = "";
        switch (status) {
            case 0:
                // 对接中
                strStatus = "对接中";
                break;
            case 1:
                strStatus = "对接村民";
                break;
            case 2:
                strStatus = "戴耳标中";
                break;
            case 3:
                strStatus = "已戴耳标";
                break;
            case 4:
                strStatus = "喂养中";
                break;
            case 5:
                //已出栏
                strStatus = "已出栏";
                break;
            default:
                strStatus = "喂养中";
                break;
        }
        return strStatus;
    }

    public void loadData() {
        // Clears earlier rows so each call rebuilds the list from scratch rather than appending to
        // it.
        produce_list.removeAllViews();
        HttpParams params = new HttpParams("https://app.example/api/pigs/" + bean.getId() + "/procedures/");
        // A single page of up to 1000 records is requested, so all the records up to that count
        // arrive in one reply.
        params.addParameter("page", "1");
        params.addParameter("size", "1000");
        params.setHeader(getHeader());
        params.noCache();
        params.setRequestHint("正在加载...");
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header header, String json, boolean success) {
                // Only JsonException is caught here; rows already added before an exception stay
                // on screen.
                try {
                    FeedingInfo info = JsonUtils.jsonToObject(json, FeedingInfo.class);
                    // A reply without results adds no rows.
                    if (info.getResults() == null) {
                        return;
                    }
                    for (int i = 0; i < info.getResults().size(); i++) {
                        // Each record becomes one item_growing row holding a timestamp, text
                        // content, an image grid and a clickable area.
                        View view = LayoutInflater.from(mContext).inflate(R.layout.item_growing, null);
                        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
                        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                        MyGridView gridView = (MyGridView) view.findViewById(R.id.gv);
                        view.findViewById(R.id.ll_view);
                        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
                        final FeedingInfo.ResultsBean data = info.getResults().get(i);
                        // The same eight-hour shift as the header dates, formatted here with time
                        // of day down to seconds.
                        tvDate.setText(new DateTime(data.getProcedure_time()).plusHours(8).toString("yyyy-MM-dd HH:mm:ss"));
                        tvContent.setText(data.getContent());
                        final List<String> imgs = new ArrayList<String>();
                        // A value without ';' becomes a one-element list; "a.jpg;b.jpg" goes
                        // through getImgsList and becomes two entries.
                        if (!data.getImages().contains(";")) {
                            imgs.add(data.getImages());
                        } else {
                            imgs.addAll(getImgsList(data.getImages()));
                        }
                        ImageAdapter adapter = new ImageAdapter(imgs);
                        gridView.setAdapter(adapter);
                        // imgs and data are final per row, so each grid's click handler opens the
                        // gallery on its own row's images, starting at the tapped position.
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(mContext, GalleryPreviewActivity.class);
                                GalleryConfig config = new GalleryConfig();
                                config.setData(imgs);
                                config.setSave(true);
                                config.setPosition(position);
                                config.setShowInfo(false);
                                // The opening animation from the tapped cell's window position is
                                // set only when the row holds more than one image.
                                int[] loc = new int[imgs.size()];
                                if (loc.length > 1) {
                                    view.getLocationInWindow(loc);
                                    config.setAnim(loc[0], loc[1], view.getWidth(), view.getHeight());
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("intent_data", config);
                                mContext.startActivity(intent);
                            }
                        });
                        // Only a stored user whose utype is 1 or 3 can open AddContentAct. It
                        // receives a fresh entity carrying just this pig's id and status, plus
                        // this row's record. With no stored user, or any other utype, the tap does
                        // nothing.
                        rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
                                if (user.size() != 0) {
                                    if (user.get(0).getUtype() != 3 && user.get(0).getUtype() != 1) {
                                        return;
                                    } else {
                                        ReserveListBean.ResultsEntity resultsEntity = new ReserveListBean.ResultsEntity();
                                        resultsEntity.setId(bean.getId());
                                        resultsEntity.setStatus(bean.getStatus());
                                        startActivity(new Intent(mContext, AddContentAct.class).putExtra("bean", resultsEntity).putExtra("feed",data));
                                    }
                                }

                            }
                        });
                        produce_list.addView(view);
                    }
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Splits on ';' into a new list that callers can add to. String.split drops trailing empty
     * pieces, so "a;b;" yields two entries.
     */
    public List<String> getImgsList(String imgs) {
        List<String> imglist = new ArrayList<String>();
        imglist.addAll(Arrays.asList(imgs.split(";")));
        return imglist;
    }

    /**
     * Grid adapter with one cell per image URL. It holds the list passed in by reference rather
     * than copying it.
     */
    public class ImageAdapter extends BaseAdapter {

        List<String> imgs = new ArrayList<String>();

        public ImageAdapter(List<String> imgs) {
            this.imgs = imgs;
        }

        public List<String> getImgs() {
            return imgs;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public Object getItem(int position) {
            return imgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new item_img view and loads the URL at this position into its
            // image view.
            View view = LayoutInflater.from(PigDetailAct.this).inflate(R.layout.item_img, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            Tools.loadImage(PigDetailAct.this, imgs.get(position), iv);
            return view;
        }
    }
}
