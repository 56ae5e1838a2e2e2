/*
 * Shows a farmer's home-environment photos in a banner pager, built from the semicolon-separated
 * URL list in the FarmerBean passed under "bean".
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.CommunityBannerAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FarmerBean;

import java.util.ArrayList;

@ContentView(R.layout.act_villagepage3)
public class NVillagerPage3Act extends BaseAct {
    @ViewID(R.id.bannerPager)
    ViewPager bannerPager;
    FarmerBean data;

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
        setTitle("家庭环境");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        // Expects the intent to carry that bean with a non-null environment string.
        data = (FarmerBean) getIntent().getSerializableExtra("bean");
        // An empty environment string leaves the pager without an adapter.
        if (!data.getEnvironment().equals("")) {
            ArrayList<String> strings = new ArrayList<>();
            if (data.getEnvironment().contains(";")) {
                String[] parts = data.getEnvironment().split(";");
                for (String part : parts) {
                    if (part.startsWith("http://")) {
                        strings.add(part);
                    } else {
                        strings.add("http://" + part);
                    }
                }
            } else {
                if (data.getEnvironment().startsWith("http://")) {
                    strings.add(data.getEnvironment());
                } else {
                    strings.add("http://" + data.getEnvironment());
                }
            }
            mBannerAdapter = new CommunityBannerAdapter(this, bannerPager);
            mBannerAdapter.setData(strings);
            bannerPager.setAdapter(mBannerAdapter);
        }
    }

    private CommunityBannerAdapter mBannerAdapter;
}
