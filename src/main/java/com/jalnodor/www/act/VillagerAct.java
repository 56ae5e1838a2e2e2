/*
 * Shows one farmer's profile, taken from the "bean" extra: photo grids for avatar, contract,
 * environment and feed, plus gender, age, household type, family size and capacity. onViewCreated
 * starts getvillage, fills the fixed fields through initData and then starts getcooper. These two
 * requests complete later: they write the address and administrator lines and save their results
 * in villageBean and farmerBean. things() forwards those saved results. Tapping yuding sends the
 * farmer and villageBean to NReservePigAct, and villageBean stays null until getvillage succeeds.
 * cooper opens ShowVillageCooperAct only after getcooper has succeeded.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.GvNewAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.view.MyGridView;

import java.util.ArrayList;

/**
 * Extends BaseAct without type arguments, and uses plain MyGridView grids with their own adapters.
 */
@ContentView(R.layout.act_villager)
public class VillagerAct extends BaseAct {
    @ViewID(R.id.gridview)
    MyGridView gridview;
    @ViewID(R.id.gridview1)
    MyGridView gridview1;
    @ViewID(R.id.gridview2)
    MyGridView gridview2;
    @ViewID(R.id.gridview3)
    MyGridView gridview3;
    @ViewID(R.id.v_txt1)
    TextView v_txt1;
    @ViewID(R.id.v_txt3)
    TextView v_txt3;
    @ViewID(R.id.v_txt2)
    TextView v_txt2;
    @ViewID(R.id.v_txt4)
    TextView v_txt4;
    @ViewID(R.id.yuding)
    TextView yuding;
    @ViewID(R.id.line1)
    LinearLayout line1;
    @ViewID(R.id.line2)
    LinearLayout line2;
    @ViewID(R.id.line3)
    LinearLayout line3;
    @ViewID(R.id.defult_head)
    LinearLayout defult_head;
    /**
     * Reassigned for each grid that is shown; each grid keeps the adapter it was given, and the
     * field holds only the last one built.
     */
    GvNewAdapter gvNewAdapter;
    /**
     * The farmer as passed in by the intent; farmerBean below holds the copy fetched from the
     * server.
     */
    FarmerBean data;
    /**
     * Null until getvillage succeeds, and forwarded as is by yuding even while still null.
     */
    HomeListBean.ResultsEntity villageBean;
    FarmerBean farmerBean;
    @ViewID(R.id.age)
    TextView age;
    @ViewID(R.id.sex)
    TextView sex;
    @ViewID(R.id.ftype)
    TextView ftype;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.yuding:
                startActivity(new Intent(mContext, NReservePigAct.class)
                        .putExtra("bean", data)
                        .putExtra("villageBean", villageBean));
                break;
            case R.id.cooper:
                // Before getcooper succeeds, or after it fails, a tap on cooper does nothing.
                if (farmerBean != null) {
                    startActivity(new Intent(mContext, ShowVillageCooperAct.class)
                            .putExtra("agent_id", "" + farmerBean.getAgent_id()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedState) {
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        data = (FarmerBean) getIntent().getSerializableExtra("bean");
        setTitle(data.getName());
        yuding.setSelected(true);
        // Both requests are asynchronous, so initData fills the screen from data before either
        // response arrives.
        getvillage();
        initData();
        getcooper();
    }

    public void initData() {
        // An empty avatar swaps the photo grid for the default head layout.
        if (data.getAvatar().equals("")) {
            gridview.setVisibility(View.GONE);
            defult_head.setVisibility(View.VISIBLE);
        } else {
            gridview.setVisibility(View.VISIBLE);
            defult_head.setVisibility(View.GONE);
            ArrayList<String> imagepaths = new ArrayList<String>();
            if (data.getAvatar().contains(";")) {
                String[] arr = data.getAvatar().split(";");
                for (String string : arr) {
                    if (string.startsWith("http://")) {
                        imagepaths.add(string);
                    } else {
                        imagepaths.add("http://" + string);
                    }
                }
            } else {
                if (data.getAvatar().startsWith("http://")) {
                    imagepaths.add(data.getAvatar());
                } else {
                    imagepaths.add("http://" + data.getAvatar());
                }
            }
            gvNewAdapter = new GvNewAdapter(VillagerAct.this, imagepaths, 7, "a", "villager");
            gridview.setAdapter(gvNewAdapter);
        }
        // Gender 0 shows the ♀ sign and every other value shows ♂.
        if (data.getGender() == 0) {
            sex.setText("♀");
        } else sex.setText("♂");
        age.setText(data.getAge() + "岁");
        // Uses the same three-way household type mapping as the farmer list: 0, 1 and everything
        // else.
        if (data.getFtype() == 0) {
            ftype.setText("留守户");
        } else if (data.getFtype() == 1) {
            ftype.setText("贫困户");
        } else {
            ftype.setText("特困户");
        }
        v_txt1.setText("家庭成员：" + data.getPop() + "人");
        v_txt2.setText("可以饲养：" + data.getCap() + "只");
        // Contract photos follow the avatar rules and go into gridview1; line1 is hidden when
        // there are none.
        if (data.getContract().equals("")) {
            line1.setVisibility(View.GONE);
        } else {
            line1.setVisibility(View.VISIBLE);
            ArrayList<String> imagepaths = new ArrayList<String>();
            if (data.getContract().contains(";")) {
                String[] arr = data.getContract().split(";");
                for (String string : arr) {
                    if (string.startsWith("http://")) {
                        imagepaths.add(string);
                    } else {
                        imagepaths.add("http://" + string);
                    }
                }
            } else {
                if (data.getContract().startsWith("http://")) {
                    imagepaths.add(data.getContract());
                } else {
                    imagepaths.add("http://" + data.getContract());
                }
            }
            gvNewAdapter = new GvNewAdapter(VillagerAct.this, imagepaths, 7, "a", "villager");
            gridview1.setAdapter(gvNewAdapter);
        }
        // Environment photos use the same rules and go into gridview2 under line2.
        if (data.getEnvironment().equals("")) {
            line2.setVisibility(View.GONE);
        } else {
            line2.setVisibility(View.VISIBLE);
            ArrayList<String> imagepaths = new ArrayList<String>();
            if (data.getEnvironment().contains(";")) {
                String[] arr = data.getEnvironment().split(";");
                for (String string : arr) {
                    if (string.startsWith("http://")) {
                        imagepaths.add(string);
                    } else {
                        imagepaths.add("http://" + string);
                    }
                }
            } else {
                if (data.getEnvironment().startsWith("http://")) {
                    imagepaths.add(data.getEnvironment());
                } else {
                    imagepaths.add("http://" + data.getEnvironment());
                }
            }
            gvNewAdapter = new GvNewAdapter(VillagerAct.this, imagepaths, 7, "a", "villager");
            gridview2.setAdapter(gvNewAdapter);
        }
        // Feed photos use the same rules and go into gridview3 under line3.
        if (data.getFeed().equals("")) {
            line3.setVisibility(View.GONE);
        } else {
            line3.setVisibility(View.VISIBLE);
            ArrayList<String> imagepaths = new ArrayList<String>();
            if (data.getFeed().contains(";")) {
                String[] arr = data.getFeed().split(";");
                for (String string : arr) {
                    if (string.startsWith("http://")) {
                        imagepaths.add(string);
                    } else {
                        imagepaths.add("http://" + string);
                    }
                }
            } else {
                if (data.getFeed().startsWith("http://")) {
                    imagepaths.add(data.getFeed());
                } else {
                    imagepaths.add("http://" + data.getFeed());
                }
            }
            gvNewAdapter = new GvNewAdapter(VillagerAct.this, imagepaths, 7, "a", "villager");
            gridview3.setAdapter(gvNewAdapter);
        }
    }

    public void getvillage() {
        // Fetches the farmer's village by id, to build the address line and for later use by
        // yuding.
        HttpParams httpParams = new HttpParams("https://farmapp.example/api/villages/" + data.getVillage_id());
        httpParams.setHeader(getHeader());
        httpParams.noCache();
        request(httpParams, new HttpUtils.OnHttpListener<HomeListBean.ResultsEntity>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, HomeListBean.ResultsEntity bean, boolean success) {
                if (success) {
                    villageBean = bean;
                    // Joins the village address and the farmer's own address with no separator
                    // between them.
                    v_txt3.setText("地址：" + bean.getAddress() + data.getAddress());
                }
            }

        });
    }

    public void getcooper() {
        // Fetches the farmer record again by id, because the agent data needed for the
        // administrator line and the cooper button comes from this response.
        HttpParams httpParams = new HttpParams("https://farmapp.example/api/farmers/" + data.getId());
        httpParams.setHeader(getHeader());
        httpParams.noCache();
        request(httpParams, new HttpUtils.OnHttpListener<FarmerBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, FarmerBean bean, boolean success) {
                if (success) {
                    farmerBean = bean;
                    // Expects the response to carry an agent; on failure the administrator line
                    // keeps its layout text.
                    v_txt4.setText("村管理员：" + bean.getAgent().getUsername());
                }
            }

        });
    }


}
