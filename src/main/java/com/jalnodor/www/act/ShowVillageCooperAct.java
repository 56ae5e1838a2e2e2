/*
 * Shows an agent's profile and the farmers linked to that agent, using the agent id taken from the
 * launching intent. onViewCreated sends two independent requests. The first reply fills the
 * avatar, the name, the joined village names and the summed farmer count. The second reply fills
 * the grid, and tapping a grid cell opens a detail screen for that farmer. Each reply writes only
 * its own views, so they may arrive in either order.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.view.widget.RoundImageView;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.VillageCooperAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.AgentInfoBean;
import com.jalnodor.www.bean.FarmerListBean;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.MyGridView;

@ContentView(R.layout.act_showvillagecooper)
public class ShowVillageCooperAct extends BaseAct {

    @ViewID(R.id.head)
    RoundImageView head;
    @ViewID(R.id.name)
    TextView name;
    @ViewID(R.id.villagename)
    TextView villagename;
    @ViewID(R.id.village_farmer)
    TextView village_farmer;
    @ViewID(R.id.farmerlist)
    MyGridView farmerlist;

    /**
     * Overwritten in onViewCreated by the "agent_id" extra, which is null when the extra is
     * absent; both request URLs are built from it.
     */
    String agent_id = "";
    VillageCooperAdapter adapter;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("村管理员");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        agent_id = getIntent().getStringExtra("agent_id");
        getCooper();
        getfarmer();
    }

    public void getCooper() {
        HttpParams params = new HttpParams("https://api.example/api/agents/" + agent_id);
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<AgentInfoBean>() {
            @Override
            public void onComplete(HttpParams params, Header header, AgentInfoBean bean, boolean success) {
                if (success) {
                    Tools.loadImage(ShowVillageCooperAct.this, bean.getAvatar(), head);
                    name.setText(bean.getUsername());
                    String cun = "";
                    int num = 0;
                    // Each village name is followed by a comma and its farmer count is added to
                    // the total; e.g. villages A (3 farmers) and B (5 farmers) give "A,B," and 8,
                    // and the last comma is removed below.
                    for (int i = 0; i < bean.getVillages().size(); i++) {
                        cun += bean.getVillages().get(i).getName() + ",";
                        num += bean.getVillages().get(i).getFarmer_cnt();
                    }
                    // strip the trailing comma, if any village was listed
                    villagename.setText("合作村子:" + (cun.isEmpty() ? cun : cun.substring(0, cun.length() - 1)));
                    village_farmer.setText("饲养村民：" + num + "户");
                }
            }
        });
    }

    public void getfarmer() {
        HttpParams params = new HttpParams("https://api.example/api/agents/" + agent_id + "/farmers/");
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<FarmerListBean>() {

            @Override
            public void onComplete(HttpParams params, Header header, FarmerListBean bean, boolean success) {
                if (success) {
                    // The adapter and the click listener read the same bean.getResults() list, so
                    // grid position i always maps to result i, which is sent as the "bean" extra.
                    adapter = new VillageCooperAdapter(ShowVillageCooperAct.this, bean.getResults());
                    farmerlist.setAdapter(adapter);
                    farmerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            startActivity(new Intent(mContext, NVillagerAct.class).putExtra("bean",bean.getResults().get(
                                    position)));
                        }
                    });
                }
            }
        });
    }

    /**
     * Left empty, so clicks passed to things do nothing on this screen.
     */
    @Override
    public void things(View v) {

    }
}
