/*
 * Shows, in a pull-to-refresh grid, the reservation entries handed in through the intent extra
 * "bean", without any network request. onViewCreated reads the ReserveListBean, sets up the grid,
 * and calls loadData, which adds the bean's results to the adapter or, when no bean was passed,
 * shows a toast and closes the screen. onBindItemView fills each cell from one entry: the first
 * image of its first procedure, the user's avatar, the farmer's name and the age in days. Tapping
 * a cell opens PigDetailAct with that entry, and a pull only ends the pull animation, since there
 * is nothing to reload.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullGridView;
import com.futils.ui.view.pull.base.PullBase;
import com.futils.ui.view.widget.RoundImageView;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

/**
 * 更多年猪
 */
@ContentView(R.layout.act_morepig)
public class MorePigAct extends BaseAct<GridView, MorePigAct.Holder, ReserveListBean.ResultsEntity> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<GridView> {
    private PullGridView mListView;

    @ViewID(R.id.load_layout)
    LinearLayout load_layout;

    @ViewID(R.id.progress)
    ImageView progress;
    /**
     * The list read from the intent in onViewCreated; it stays null when the caller passed no
     * "bean" extra, and loadData then finishes the activity.
     */
    ReserveListBean pigListBean;
    /**
     * Set to the tapped position on each item click.
     */
    int pos;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("年猪");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);

        pigListBean = (ReserveListBean) getIntent().getSerializableExtra("bean");
        mListView = (PullGridView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(MorePigAct.this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        loadData(true);
    }

    /**
     * Appends the whole results list on every call, whatever clear is; onViewCreated calls it
     * once, so each entry appears once. The loading layout is hidden straight away because the
     * data is already in memory.
     */
    public void loadData(boolean clear) {
        mListView.setVisibility(View.VISIBLE);
        load_layout.setVisibility(View.GONE);
        if (pigListBean != null) {
            getAdapter().add(pigListBean.getResults());
        } else {
            showToast("暂无数据");
            finish();
        }
    }

    @Override
    public MorePigAct.Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return new MorePigAct.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homeadapter1, null));
    }

    @Override
    public void onBindItemView(MorePigAct.Holder holder, int position, ReserveListBean.ResultsEntity resultsEntity, int viewType) {
        super.onBindItemView(holder, position, resultsEntity, viewType);
        // With no procedures, or when reading or loading the image throws, the cell falls back to
        // the default picture. The images string can hold several URLs joined by ";", and only the
        // first is shown: "a.jpg;b.jpg" loads "a.jpg".
        if (resultsEntity.getProcedures().size() > 0) {
            try {
                if (resultsEntity.getProcedures().get(0).getImages().contains(";")) {
                    String[] strings = resultsEntity.getProcedures().get(0).getImages().split(";");
                    Tools.loadImage(mContext, strings[0], holder.hd_pic);
                } else {
                    Tools.loadImage(mContext, resultsEntity.getProcedures().get(0).getImages(), holder.hd_pic);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.hd_pic.setImageResource(R.drawable.defult_pic);
            }
        } else {
            holder.hd_pic.setImageResource(R.drawable.defult_pic);
        }
        // An empty avatar string gets the default head image; any other value is loaded as an
        // image address.
        if ("".equals(resultsEntity.getUser().getAvatar())) {
            holder.hd_head.setImageResource(R.drawable.my_default_head);
        } else {
            Tools.loadImage(mContext, resultsEntity.getUser().getAvatar(), holder.hd_head);
        }
        // The farmer's name gets the "家喂养" suffix, and the age is shown in days, so an age of 120
        // reads "120天".
        holder.f_name.setText(resultsEntity.getFarmer().getName() + "家喂养");
        holder.f_time.setText(resultsEntity.getAge() + "天");
    }

    @ContentView(0)
    public static class Holder extends ViewHolder {
        public Holder(View itemView) {
            super(itemView);
            hd_pic = (ImageView) itemView.findViewById(R.id.hd_pic);
            hd_head = (RoundImageView) itemView.findViewById(R.id.hd_head);
            f_name = (TextView) itemView.findViewById(R.id.f_name);
            f_time = (TextView) itemView.findViewById(R.id.f_time);
        }

        ImageView hd_pic;
        RoundImageView hd_head;
        TextView f_name, f_time;
    }

    @Override
    public void things(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        pos = position;
        Intent intent = new Intent(mContext, PigDetailAct.class);
        // The whole entity is handed on under "bean" as a Serializable.
        intent.putExtra("bean", getAdapter().getItemData(position));

        startActivity(intent);
    }


    /**
     * Refreshing has no source other than the intent, so a pull ends the indicator at once and
     * leaves the list as it is.
     */
    @Override
    public void onPull(PullBase<GridView> pullBase, boolean isPullDown) {
        mListView.complete();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
