/*
 * Lists inspection records saved offline in the local "addcontent" table, showing each record's
 * first image, its content and its time. The list is rebuilt from that table on every resume and
 * every pull. Tapping a row opens AddContentAct with that record under "offline". BaseAct supplies
 * the pull list and the adapter; this class makes the row views through Holder and binds them.
 */
package com.jalnodor.www.act;

import android.content.Intent;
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
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullListView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.AddContentBean;
import com.jalnodor.www.util.Tools;

import java.util.ArrayList;

@ContentView(R.layout.act_morenews)
public class OffLineListAct extends BaseAct<ListView, OffLineListAct.Holder, AddContentBean>
        implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    @ViewID(R.id.progress)
    ImageView progress;
    AnimationDrawable animationDrawable;
    private PullListView mListView;

    @Override
    public void things(View view) {

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("离线巡检记录");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setOnPullListener(this);
    }


    @Override
    protected void onResume() {
        // onResume also runs after the first creation, so this single call both fills the list
        // initially and refreshes it whenever the screen returns, for example from AddContentAct.
        super.onResume();
        loadData(true);
    }

    /**
     * refresh has no effect. Every call reloads the whole table, so there is no paging.
     */
    public void loadData(boolean refresh) {
        // Clearing first keeps rows from being duplicated, since every call adds the full table
        // again.
        getAdapter().clear();
        mListView.setVisibility(View.VISIBLE);
        load_layout.setVisibility(View.GONE);
        ArrayList<AddContentBean> addContentBeans = SQLStored.get(new SQLConfig("addcontent")).query(AddContentBean.class);
        // When rows exist the empty label is cleared and hidden; when the table is empty it is
        // restored and shown.
        if (addContentBeans.size() > 0) {
            mListView.setEmptyLabel("");
            mListView.showEmptyView(false);
            getAdapter().add(addContentBeans);

        } else {
            mListView.setEmptyLabel("暂无数据");
            mListView.showEmptyView(true);
        }


    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // Inflating with a null parent means the row layout's root layout_ attributes are not
        // applied.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline, null));
    }

    @Override
    public void onBindItemView(Holder holder, int position, AddContentBean data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        // Images are stored as a semicolon-separated list and only the first is shown; for
        // example, "a.jpg;b.jpg" shows "a.jpg".
        if (data.getImages().contains(";")) {
            Tools.loadImage(mContext, data.getImages().split(";")[0], holder.m_pic);
        } else {
            Tools.loadImage(mContext, data.getImages(), holder.m_pic);
        }
        holder.tv_content.setText(data.getContent());
        holder.tv_time.setText(data.getProcedure_time());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the record at that adapter position to AddContentAct under the "offline" key.
        startActivity(new Intent(mContext, AddContentAct.class).putExtra("offline", getAdapter().getItemData(position)));

    }

    @Override
    public void onPull(PullBase<ListView> pullView, boolean refresh) {
        // Ends the pull indicator, then reloads; a pull in either direction gives the same full
        // reload.
        mListView.complete();
        loadData(refresh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Row views are looked up once when the holder is created and reused on each bind.
     */
    @ContentView(0)
    public static class Holder extends ViewHolder {
        ImageView m_pic;
        TextView tv_content, tv_time;

        public Holder(View itemView) {
            super(itemView);
            m_pic = (ImageView) itemView.findViewById(R.id.m_pic);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
