/*
 * Shows a pull list titled as booked orders, filled through the BaseAct adapter with rows whose
 * only bound value is a title string. loadData runs once from onViewCreated. Pulls only end the
 * pull indicator and load nothing, and row clicks are registered but do nothing.
 */
package com.jalnodor.www.act;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullListView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

import java.util.ArrayList;

@ContentView(R.layout.act_order)
public class OrderAct extends BaseAct<ListView, OrderAct.Holder, String> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    @ViewID(R.id.progress)
    ImageView progress;
    AnimationDrawable animationDrawable;
    private PullListView mListView;

    @Override
    public void things(View v) {

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("预订订单");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        // Custom header and footer layouts replace the pull indicators at both ends of the list.
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        loadData(true);


    }

    /**
     * Reset to 1 by a refreshing load and raised by one by any other load.
     */
    int page = 1;

    /**
     * Each call appends the same three titles without clearing the adapter, so the list grows by
     * three rows per call.
     */
    public void loadData(boolean refresh) {
        ArrayList<String> strings = new ArrayList<>();
        strings.add("测试1");
        strings.add("测试2");
        strings.add("测试3");
        if (refresh) {
            page = 1;
        } else {
            page++;
        }
        // The loading layout and its frame animation are shown and hidden again within this same
        // call, so the call ends with the list visible and the animation stopped.
        mListView.setVisibility(View.GONE);
        load_layout.setVisibility(View.VISIBLE);
        // The progress image's drawable must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();
        mListView.setVisibility(View.VISIBLE);
        load_layout.setVisibility(View.GONE);
        animationDrawable.stop();

        getAdapter().add(strings);


    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // Rows are inflated without a parent, so the root's layout_ attributes are ignored.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, null));
    }

    @Override
    public void onBindItemView(OrderAct.Holder holder, int position, String data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        // Only the title is bound; the picture and time views keep whatever the row layout gives
        // them.
        holder.o_title.setText(data);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPull(PullBase<ListView> pullView, boolean refresh) {
        // Only ends the pull indicator; loadData is not called, so pulling adds no rows.
        mListView.complete();
    }

    /**
     * Finds the three row views once per holder, so binding needs no lookups.
     */
    @ContentView(0)
    public static class Holder extends ViewHolder {
        private TextView o_title;
        private ImageView o_pic;
        private TextView o_time;

        public Holder(View view) {
            super(view);
            o_title = (TextView) view.findViewById(R.id.o_title);
            o_pic = (ImageView) view.findViewById(R.id.o_pic);
            o_time = (TextView) view.findViewById(R.id.o_time);
        }


    }
}
