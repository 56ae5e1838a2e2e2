/*
 * Shows the first picture of a farmer's contract with a title and a back button. Tapping the
 * picture opens it full screen in the gallery preview.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.GalleryConfig;
import com.futils.ui.activity.GalleryPreviewActivity;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.util.Tools;

import java.util.ArrayList;

@ContentView(R.layout.act_villagepage1)
public class NVillagerPage1Act extends BaseAct {
    @ViewID(R.id.pic)
    ImageView pic;
    FarmerBean data;
    /**
     * Starts empty and is replaced only when the farmer has a contract, so a tap on a hidden
     * picture never reaches it.
     */
    String url = "";

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Builds a one-item gallery from url, with info hidden and saving enabled, and starts
            // it with FLAG_ACTIVITY_NEW_TASK.
            case R.id.pic:
                ArrayList<String> list = new ArrayList<>();
                list.add(url);
                Intent intent = new Intent(this, GalleryPreviewActivity.class);
                GalleryConfig config = new GalleryConfig();
                config.setData(list);
                config.setShowInfo(false);
                config.setSave(true);
                intent.putExtra("intent_data", config);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("合作协议");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        data = (FarmerBean) getIntent().getSerializableExtra("bean");
        // The first of the ';'-separated contract pictures is shown, and the preview is built from
        // url as the single image. Without a contract the picture stays hidden.
        if (data.getContract().equals("")) {
            pic.setVisibility(View.GONE);
        } else {
            url = data.getContract().split(";")[0];
            if (!url.startsWith("http://")) {
                url = "http://" + url;
            }
            Tools.loadImage1(this, url, pic);
        }
    }
}
