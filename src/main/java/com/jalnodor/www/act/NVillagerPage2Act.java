/*
 * Shows one village administrator's profile followed by a grid of the farmers they manage, fetched
 * page by page from the agents API. onViewCreated resolves agent_id from the intent, and getCooper
 * loads the profile. getCooper then starts getfarmer from its own callback, so the two requests
 * run one after the other and share one loading dialog, which getfarmer's callback hides. The
 * more_v click raises the shared page counter and calls getfarmer again, which appends the results
 * to the same adapter.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.view.pull.base.PullBase;
import com.futils.ui.view.widget.RoundImageView;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.VillageCooperAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.AgentInfoBean;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.FarmerListBean;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.MyGridView;

@ContentView(R.layout.act_villagepage2)
public class NVillagerPage2Act extends BaseAct implements PullBase.OnPullListener<ScrollView> {
    @ViewID(R.id.ttt2)
    TextView ttt2;
    @ViewID(R.id.ttt1)
    TextView ttt1;
    @ViewID(R.id.scrollView)
    ScrollView scrollView;
    @ViewID(R.id.head)
    RoundImageView head;
    @ViewID(R.id.name)
    TextView name;
    @ViewID(R.id.des)
    TextView des;
    @ViewID(R.id.intr)
    TextView intr;
    @ViewID(R.id.farmerlist)
    MyGridView farmerlist;
    /**
     * The farmer passed in under "bean", if any; it is only read to derive agent_id.
     */
    FarmerBean data;
    /**
     * Used only as a path segment in both request URLs.
     */
    String agent_id = "";

    /**
     * Page numbers start at 1. Only the more_v click advances it, a failed request steps it back,
     * and nothing resets it.
     */
    int page = 1;

    @Override
    public void things(View v) {
        // Dispatches clicks by view id; ids other than back and more_v are ignored.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more_v:
                page++;
                getfarmer();
                break;
        }
    }


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("村级管理员");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        // A passed FarmerBean takes priority. If its agent_id is 0, the id comes from the nested
        // agent instead: agent_id 0 with agent id 7 gives "7". Without a bean the int extra
        // "agentid" is used, and a missing extra yields "0".
        if (getIntent().getSerializableExtra("bean") != null) {
            data = (FarmerBean) getIntent().getSerializableExtra("bean");
            if (data.getAgent_id() == 0) {
                agent_id = "" + data.getAgent().getId();
            } else {
                agent_id = "" + data.getAgent_id();
            }
        } else {
            agent_id = "" + getIntent().getIntExtra("agentid", 0);
        }
        getCooper();

    }


    /**
     * Fetches the agent profile. Its loading dialog stays up until the farmer request started from
     * the callback completes, and on failure the activity shows a toast and finishes.
     */
    public void getCooper() {
        showNetLoadingDialog();
        HttpParams httpParams = new HttpParams("https://app.example/api/agents/" + agent_id);
        httpParams.setHeader(getHeader());
        httpParams.noCache();
        request(httpParams, new HttpUtils.OnHttpListener<AgentInfoBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, AgentInfoBean agentInfoBean, boolean success) {
                // Called before checking success, so the dialog opened in getCooper is closed on success
                // and on failure alike.
                getfarmer();
                if (success) {
                    Tools.loadImage(NVillagerPage2Act.this, agentInfoBean.getAvatar(), head);
                    name.setText(agentInfoBean.getUsername());
                    String cun = "";
                    int num = 0;
                    // Joins village names with commas and totals their farmer counts. For example,
                    // villages A with 12 farmers and B with 30 build "A,B," and 42.
                    for (int i = 0; i < agentInfoBean.getVillages().size(); i++) {
                        cun += agentInfoBean.getVillages().get(i).getName() + ",";
                        num += agentInfoBean.getVillages().get(i).getFarmer_cnt();
                    }
                    // drop the trailing comma, if any village was listed
                    ttt1.setText(cun.isEmpty() ? "" : cun.substring(0, cun.length() - 1));
                    // The total is shown with 户 as its unit, for example "42户".
                    ttt2.setText(num + "户");
                    des.setText(agentInfoBean.getDuty());
                    intr.setText(agentInfoBean.getIntro());
                } else {
                    showToast("获取村管理员失败");
                    finish();
                }

            }
        });
    }

    VillageCooperAdapter adapter;
    boolean isFirst = true;

    /**
     * Requests one page of 20 farmers for the current page value. The first non-empty page creates
     * the adapter and later pages are appended to it. An empty page or a failure only shows the
     * "no more" toast.
     */
    public void getfarmer() {
        HttpParams httpParams = new HttpParams("https://app.example/api/agents/" + agent_id + "/farmers/");
        httpParams.addParameter("page", page);
        httpParams.addParameter("size", "20");
        httpParams.setHeader(getHeader());
        httpParams.noCache();
        request(httpParams, new HttpUtils.OnHttpListener<FarmerListBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, FarmerListBean farmerListBean, boolean success) {
                hideNetLoadingDialog();
                if (success) {
                    if (farmerListBean.getResults().size() > 0) {
                        if (adapter == null) {
                            adapter = new VillageCooperAdapter(NVillagerPage2Act.this, farmerListBean.getResults());
                            farmerlist.setAdapter(adapter);
                        } else {
                            adapter.addData(farmerListBean.getResults());
                        }
                        // Re-attached after every non-empty page. The clicked row's FarmerBean is
                        // read from the tag on its name view and opened in NVillagerAct.
                        farmerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                FarmerBean bean = (FarmerBean) view.findViewById(R.id.name).getTag();
                                startActivity(new Intent(mContext, NVillagerAct.class).putExtra("bean", bean));
                            }
                        });
                        // Scrolls back to the top only once, after the first non-empty page; later
                        // pages keep the current scroll position.
                        if (isFirst) {
                            scrollView.scrollTo(0, 0);
                            isFirst = false;
                        }
                    } else {
                        // An empty result keeps the advanced page number; only the failure branch
                        // below steps it back.
                        showToast("没有更多村民了");
                    }

                } else {
                    showToast("没有更多村民了");
                    // A failed page is asked for again by the next click.
                    page--;
                }

            }
        });
    }

    /**
     * Pull events are ignored.
     */
    @Override
    public void onPull(PullBase<ScrollView> refreshView, boolean isPullDown) {


    }
}
