/*
 * Shows a fixed grid of three names through TimePigAdapter. Tapping any item opens
 * TimePigDetailAct with no extras, so the detail screen is not told which item was chosen.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.TimePigAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.view.MyGridView;

import java.util.ArrayList;

/**
 * 年华猪列表
 */
@ContentView(R.layout.act_timepig)
public class TimePigAct extends BaseAct{
    @ViewID(R.id.gridview)
    MyGridView gridview;
    TimePigAdapter adapter;

    @Override
    public void things(View view) {
        switch (view.getId()){

        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("年华猪");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        initData();



    }

    /**
     * The list is built here with no request, so the grid always has exactly these three items.
     */
    public void initData(){
        ArrayList<String> strings = new ArrayList<>();
        strings.add("五花肉");
        strings.add("大排");
        strings.add("精瘦肉");

        adapter = new TimePigAdapter(this,strings);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(mContext,TimePigDetailAct.class));
            }
        });
    }
}
