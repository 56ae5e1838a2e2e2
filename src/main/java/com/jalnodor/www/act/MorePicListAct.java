/*
 * Shows a grid of pictures whose paths arrive in one intent extra. onViewCreated splits the pics
 * string on semicolons and hands the resulting list to a HomeShopAdapter set on the grid.
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.view.View;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.HomeShopAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.view.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 显示更多照片的页面
 */
@ContentView(R.layout.act_morepic)
public class MorePicListAct extends BaseAct {

    @ViewID(R.id.gridview)
    MyGridView gridview;

    String pics = "";
    HomeShopAdapter adapter;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("更多图片");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);

        // The pics extra must be present, because contains is called on it at once.
        pics = getIntent().getStringExtra("pics");
        if (pics.contains(";")) {
            // For example, a;b gives two entries. split drops trailing empty parts, so a;b; also
            // gives two.
            String[] parts = pics.split(";");
            List<String> list = Arrays.asList(parts);
            adapter = new HomeShopAdapter(mContext, list);
            gridview.setAdapter(adapter);
        } else {
            // Without a semicolon, the whole string becomes a single entry.
            List<String> list = new ArrayList<>();
            list.add(pics);
            adapter = new HomeShopAdapter(mContext, list);
            gridview.setAdapter(adapter);
        }
    }

    @Override
    public void things(View v) {

    }

}
