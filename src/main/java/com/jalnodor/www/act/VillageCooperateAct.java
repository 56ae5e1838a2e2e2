/*
 * Runs the screen for the user held in the local "userinfo" store: it shows that user's profile
 * and lists their villages and pig orders. onViewCreated reads the stored user into mUserInfo,
 * sets button visibility from the user type, and then issues two requests. The village request
 * caches its raw body in PerfHelper and draws rows into farmerlist; the order request draws rows
 * into order_list. onResume refreshes the profile header and the noupdate prompt, and it closes
 * the screen when no user is stored. getVillage, getOrder and getResumeData all read mUserInfo, so
 * they depend on onViewCreated having filled it.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.view.widget.RoundImageView;
import com.tencent.cos.xml.CosXmlService;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.util.GsonTool;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

@ContentView(R.layout.act_villagecooperate)
public class VillageCooperateAct extends BaseAct {
    @ViewID(R.id.name)
    TextView name;
    @ViewID(R.id.village_farmer)
    TextView village_farmer;
    @ViewID(R.id.farmerlist)
    LinearLayout farmerlist;
    @ViewID(R.id.villagename)
    TextView villagename;
    @ViewID(R.id.head)
    RoundImageView head;
    @ViewID(R.id.noupdate)
    TextView noupdate;
    @ViewID(R.id.order_list)
    LinearLayout order_list;
    @ViewID(R.id.materials_man)
    TextView materials_man;
    @ViewID(R.id.out_man)
    TextView out_man;
    @ViewID(R.id.materials_order)
    TextView materials_order;
    CosXmlService cosXmlService;
    /**
     * Rows read from the "userinfo" store; element 0 is treated as the current user, and its id
     * builds the request paths and the cache key.
     */
    List<UserInfoBean> mUserInfo;
    /**
     * Last parsed village list; it stays null until getVillage(String) succeeds, and it is sent as
     * an extra by the noupdate click, the title-bar action and every village row.
     */
    HomeListBean villageListBean;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.headview:
                startActivity(new Intent(mContext, CustomUserInfoAct.class));
                break;
            case R.id.noupdate:
                // If this is clicked before the village request has parsed, the extra carries
                // null.
                startActivity(new Intent(mContext, DefultVillageMyAct.class).putExtra("villagelistbean", villageListBean));
                break;
            case R.id.pig_man:
                startActivity(new Intent(mContext, PigMangeAct.class));
                break;
            case R.id.out_man:
                startActivity(new Intent(mContext, OutMangeAct.class));
                break;
            case R.id.materials_man:
                startActivity(new Intent(mContext, MaterialsAddAct.class));
                break;
            case R.id.materials_order:
                startActivity(new Intent(mContext, MaterialsOrderAct.class));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("村管理员");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        getRightA().setText("新增村民");
        // The title-bar action opens MineInfoAct with the whole village list under "bean".
        getRightA().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MineInfoAct.class).putExtra("bean", villageListBean));
            }
        });
        // Index 0 needs at least one stored row, and onViewCreated does not check the size the way
        // onResume does.
        mUserInfo = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        // Only user type 3 sees out_man.
        if (mUserInfo.get(0).getUtype() == 3) {
            out_man.setVisibility(View.VISIBLE);
        } else {
            out_man.setVisibility(View.GONE);
        }
        if (mUserInfo.get(0).getUtype() == 3 || mUserInfo.get(0).getUtype() == 1) {
            materials_man.setVisibility(View.GONE);
            materials_order.setVisibility(View.GONE);
        } else {
            materials_man.setVisibility(View.GONE);
            materials_order.setVisibility(View.GONE);
        }
        // Both requests go out one after the other; each shows the loading dialog and hides it in
        // its own callback.
        getVillage();
        getOrder();
    }

    /**
     * Fills the profile header from the first stored user: avatar, name and phone, with
     * villagename showing a gender label. A gender of 0 picks one label and any other value picks
     * the other.
     */
    public void initData() {
        List<UserInfoBean> userInfo = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        Tools.loadImage(this, userInfo.get(0).getAvatar(), head);
        name.setText(userInfo.get(0).getUsername());
        if (userInfo.get(0).getGender() == 0) {
            villagename.setText("女");
        } else {
            villagename.setText("男");
        }
        village_farmer.setText("电话：" + userInfo.get(0).getCellphone_no());
    }

    /**
     * Fetches page 1 with a size of 1000, so one request is meant to return every village of the
     * agent. On success the raw body is stored under "VillageListBean" and read back from there
     * for parsing. On failure the last stored body is drawn instead.
     */
    public void getVillage() {
        showNetLoadingDialog();
        Header header = new Header();
        header.addHeader("authentication", getAuth());
        HttpParams params = new HttpParams("https://pigfarm.example/api/agents/" + mUserInfo.get(0).getId() + "/villages/");
        params.addParameter("page", "1");
        params.addParameter("size", "1000");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String data, boolean isSuccess) {
                hideNetLoadingDialog();
                if (isSuccess) {
                    PerfHelper.setInfo("VillageListBean", data);
                    getVillage(PerfHelper.getStringData("VillageListBean"));
                } else {
                    // When nothing has been stored yet, a failed request leaves the list as it is.
                    if (!"".equals(PerfHelper.getStringData("VillageListBean"))) {
                        getVillage(PerfHelper.getStringData("VillageListBean"));
                    }
                }
            }
        });
    }


    /**
     * Parses the body into villageListBean and adds one item_farmerlist row per result. A parse
     * failure returns early, leaving both the field and the rows unchanged. Rows are added to
     * whatever farmerlist already holds.
     */
    public void getVillage(String data) {
        HomeListBean bean = null;
        try {
            bean = JsonUtils.jsonToObject(data, HomeListBean.class);
        } catch (JsonException e) {
            e.printStackTrace();
            return;
        }
        villageListBean = bean;
        String village = "";
        for (int i = 0; i < villageListBean.getResults().size(); i++) {
            View view = LayoutInflater.from(VillageCooperateAct.this).inflate(R.layout.item_farmerlist, null);
            TextView txt = (TextView) view.findViewById(R.id.name);
            TextView cnt = (TextView) view.findViewById(R.id.cnt);
            RelativeLayout village_name = (RelativeLayout) view.findViewById(R.id.village_name);
            txt.setText(villageListBean.getResults().get(i).getName());
            // The entity stored as the tag is read back by clickListener to know which village was
            // tapped.
            village_name.setTag(villageListBean.getResults().get(i));
            village_name.setOnClickListener(clickListener);
            // For example, a farmer count of 12 shows as "12户".
            cnt.setText(villageListBean.getResults().get(i).getFarmer_cnt() + "户");
            farmerlist.addView(view);
            village = village + villageListBean.getResults().get(i).getName() + ",";
        }
    }

    /**
     * Shared by every village row; it casts the tag back to the entity and opens VillageMyAct with
     * that entity and the full list.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HomeListBean.ResultsEntity bean = (HomeListBean.ResultsEntity) v.getTag();
            startActivity(new Intent(mContext, VillageMyAct.class).putExtra("bean", bean).putExtra("villagelistbean", villageListBean));
        }
    };

    /**
     * Loads the string array saved under "agent" plus the user id; a non-empty array shows the
     * noupdate prompt. It then refreshes the profile header.
     */
    public void getResumeData() {
        ArrayList<String> cachedEntries = new ArrayList<>();
        PerfHelper.loadArray("agent" + mUserInfo.get(0).getId(), cachedEntries);
        if (cachedEntries.size() > 0) {
            noupdate.setVisibility(View.VISIBLE);
        } else {
            noupdate.setVisibility(View.GONE);
        }
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The store is queried again here, and with zero rows the screen finishes before
        // getResumeData reads index 0.
        List<UserInfoBean> userInfo = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        if (userInfo.size() > 0) {
            getResumeData();
        } else {
            finish();
        }
    }

    /**
     * Same request shape as getVillage, but for the agent's pigs. Rows are drawn only when the
     * request succeeds with a non-empty result list. There is no cache, so a failure leaves
     * order_list untouched.
     */
    public void getOrder() {
        showNetLoadingDialog();
        Header header = new Header();
        header.addHeader("authentication", getAuth());
        HttpParams params = new HttpParams("https://pigfarm.example/api/agents/" + mUserInfo.get(0).getId() + "/pigs/");
        params.addParameter("page", "1");
        params.addParameter("size", "1000");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String data, boolean isSuccess) {
                hideNetLoadingDialog();
                if (isSuccess) {
                    MyLog.logi("村管理员订单:" + data);
                    // The null checks below cover a body that GsonTool could not turn into a bean.
                    ReserveListBean villageOrderBean = GsonTool.parseOneFromJson(data, ReserveListBean.class);
                    //实体非空
                    if (villageOrderBean != null && villageOrderBean.getResults() != null && villageOrderBean.getResults().size() > 0) {
                        initOrderViews(villageOrderBean.getResults());
                    }
                }
            }
        });
    }

    /**
     * Adds one item_villageorder row to order_list for each entity whose farmer is non-null;
     * entries without a farmer are skipped.
     */
    private void initOrderViews(List<ReserveListBean.ResultsEntity> data) {
        for (int i = 0; i < data.size(); i++) {
            final ReserveListBean.ResultsEntity bean = data.get(i);
            FarmerBean farmerBean = bean.getFarmer();
            if (farmerBean != null) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_villageorder, null);
                ImageView o_pic = (ImageView) view.findViewById(R.id.o_pic);
                TextView o_title = (TextView) view.findViewById(R.id.o_title);
                TextView o_addr = (TextView) view.findViewById(R.id.o_addr);
                TextView o_type = (TextView) view.findViewById(R.id.o_type);
                TextView o_time = (TextView) view.findViewById(R.id.o_time);
                TextView update = (TextView) view.findViewById(R.id.update);
                Tools.loadImage(this, bean.getFarmer().getAvatar(), o_pic);
                o_title.setText("" + farmerBean.getName());
                o_addr.setText("地址：" + farmerBean.getAddress());
                // The created value is parsed by Joda DateTime, moved forward 8 hours and then
                // formatted, so a time parsed as 02:00 shows as 10:00.
                o_time.setText(new DateTime(bean.getCreated()).plusHours(8).toString("yyyy-MM-dd HH:mm:ss"));
                // Statuses 0 to 5 each set a label; any other value leaves o_type with its layout
                // text.
                switch (bean.getStatus()) {
                    case 0:
                        o_type.setText("通知村民饲养");
                        break;
                    case 1:
                        o_type.setText("帮助村民10日内购买仔猪");
                        break;
                    case 2:
                        o_type.setText("戴耳标中");
                        break;
                    case 3:
                        o_type.setText("戴耳标完成");
                        break;
                    case 4:
                        String time = bean.getBirthday();
                        // A birthday longer than 10 characters is parsed as a full timestamp, and
                        // its day of month after the 8-hour shift goes into the inspection label;
                        // a value of 10 or fewer characters shows the fallback label.
                        if (time.length() > 10) {
                            DateTime dt = new DateTime(bean.getBirthday());
                            // The "dd" pattern gives a two-digit day, so day 5 shows as "05".
                            o_type.setText("每月" + dt.plusHours(8).toString("dd") + "号之前巡检");
                        } else {
                            o_type.setText("生长中");
                        }
                        break;
                    case 5:
                        o_type.setText("饲养完成");
                        break;
                }

                // bean is final so that each row's listener captures its own entity.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("bean", bean);
                        intent.setClass(mContext, VillageOrderInfoAct.class);
                        startActivity(intent);
                    }
                });
                order_list.addView(view);
            }
        }
    }


}
