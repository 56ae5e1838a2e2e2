/*
 * Shows a paged grid of the farmers in one village, which arrives in the intent, loading them from
 * that village's farmers endpoint 20 at a time. onViewCreated reads the intent extras, wires up
 * the pull grid and starts the first load. After that, pulls and a "flush" broadcast call
 * loadData, which hides the grid behind an animated loading layout until the request completes.
 * Each successful response is stored in PerfHelper under a key built from the village id and
 * parsed back from there. When a refresh fails with no network, that stored response fills the
 * grid instead.
 */
package com.jalnodor.www.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullGridView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.FarmerListBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

/**
 * The type arguments are the pull view type, the holder and the item type that onMakeViewHolder,
 * onBindItemView and getAdapter work with.
 */
@ContentView(R.layout.act_villagemy)
public class VillageMyAct extends BaseAct<GridView, VillageMyAct.Holder, FarmerBean> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<GridView> {
    /**
     * Assigned from getPullView in onViewCreated, so loadData cannot run before that point.
     */
    private PullGridView mListView;
    /**
     * One-based page number sent as the "page" query parameter; loadData keeps it equal to the
     * last page requested.
     */
    int page = 1;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    /**
     * Kept in a field so onComplete stops the same animation that loadData started.
     */
    AnimationDrawable animationDrawable;
    @ViewID(R.id.progress)
    ImageView progress;
    /**
     * Never read here, only forwarded to MineInfoAct by a cell tap and by the adduser button.
     */
    HomeListBean villageListBean;
    /**
     * Supplies the title, the id in the request URL and the id in the PerfHelper key.
     */
    HomeListBean.ResultsEntity bean;

    @Override
    protected void onViewCreated(Bundle savedState) {
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        villageListBean = (HomeListBean) getIntent().getSerializableExtra("villagelistbean");
        bean = (HomeListBean.ResultsEntity) getIntent().getSerializableExtra("bean");
        // The "bean" extra must be present, because its name is read here without a check.
        setTitle(bean.getName());
        //注册监听
        mListView = (PullGridView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        loadData(true);
        // Registers for the broadcasts that reach onBroadcastMessage.
        openBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        if ("flush".equals(action)) loadData(true);
    }

    /**
     * When refresh is true the list restarts at page 1 and is emptied; when false the next page
     * is requested and appended, so page counts the pages already shown.
     */
    public void loadData(boolean refresh) {
        if (refresh) {
            page = 1;
            // The grid is emptied before the request, so a failed online refresh leaves it empty.
            getAdapter().clear();
        } else page++;
        mListView.setVisibility(View.GONE);
        load_layout.setVisibility(View.VISIBLE);
        // The progress image must hold an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();

        Header header = new Header();
        header.addHeader("authentication", getAuth());
        // For village id 7 and the second pull-up, this requests .../villages/7/farmers/ with
        // page=2 and size=20.
        HttpParams params = new HttpParams("https://farmapp.example/api/villages/" + bean.getId() + "/farmers/");
        params.addParameter("page", page);
        params.addParameter("size", "20");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header header, String result, boolean success) {
                // Runs for success and failure alike, so the loading layout never stays up after a
                // response.
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                animationDrawable.stop();
                if (success) {
                    PerfHelper.setInfo("VillageFarmerBean" + bean.getId(), "");
                    // The grid is filled from the stored copy read back from PerfHelper, so what
                    // is shown always matches what is cached; for village 7 the key is
                    // "VillageFarmerBean7".
                    PerfHelper.setInfo("VillageFarmerBean" + bean.getId(), result);
                    FarmerListBean villageFarmerBean = null;
                    try {
                        villageFarmerBean = JsonUtils.jsonToObject(PerfHelper.getStringData("VillageFarmerBean" + bean.getId()), FarmerListBean.class);
                    } catch (JsonException e) {
                        // Unparseable JSON leaves the bean null: nothing is added, and page keeps
                        // its new value.
                        e.printStackTrace();
                    }
                    if (villageFarmerBean != null) {
                        // Appends after existing items, which is how load-more pages pile up under
                        // earlier ones.
                        getAdapter().add(villageFarmerBean.getResults());
                    }
                } else {
                    // a failed load-more steps page back
                    if (!refresh) page--;
                    // offline: fall back to the cached response on refresh
                    if (!Tools.isNetworkAvailable(VillageMyAct.this) && refresh) {
                        // An empty stored value means nothing was ever cached, so the grid stays
                        // empty.
                        if (!"".equals(PerfHelper.getStringData("VillageFarmerBean" + bean.getId()))) {
                            FarmerListBean villageFarmerBean = null;
                            try {
                                villageFarmerBean = JsonUtils.jsonToObject(PerfHelper.getStringData("VillageFarmerBean" + bean.getId()), FarmerListBean.class);
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                            if (villageFarmerBean != null) {
                                getAdapter().add(villageFarmerBean.getResults());
                            }
                        }

                    }
                }
            }

        });

    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // Inflated with no parent, so the grid decides the layout params.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_morevillage, null));
    }


    @Override
    public void onBindItemView(Holder holder, int position, FarmerBean data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        holder.name.setText(data.getName());
        // An avatar may list several paths separated by ";"; only the first is shown, so
        // "a.jpg;b.jpg" loads "a.jpg".
        if (!data.getAvatar().contains(";")) {
            Tools.loadImage(VillageMyAct.this, data.getAvatar(), holder.pic);
        } else {
            Tools.loadImage(VillageMyAct.this, data.getAvatar().split(";")[0], holder.pic);
        }
        holder.des.setText(data.getSize() + data.getOrder_size() + "只猪正在养");
        // Type 0 and type 1 each get their own label; every other value gets the third.
        if (data.getFtype() == 0) {
            holder.type.setText("留守户");
        } else if (data.getFtype() == 1) {
            holder.type.setText("贫困户");
        } else {
            holder.type.setText("特困户");
        }
    }

    @ContentView(0)
    public static class Holder extends ViewHolder {
        private TextView name;
        private ImageView pic;
        private TextView des;
        private TextView type;

        public Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            des = (TextView) itemView.findViewById(R.id.des);
            type = (TextView) itemView.findViewById(R.id.type);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the tapped farmer together with the village list passed in to this screen.
        startActivity(new Intent(mContext, MineInfoAct.class)
                .putExtra("farmerbean", getAdapter().getItemData(position))
                .putExtra("bean", villageListBean));
    }

    @Override
    public void onPull(PullBase<GridView> refreshView, boolean refresh) {
        // The pull indicator is ended at once; the loading layout shown by loadData then marks
        // progress.
        mListView.complete();
        // Passes the pull flag straight through: true restarts at page 1 and false appends the
        // next page.
        loadData(refresh);
    }

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.adduser:
                // Opens the same screen as a cell tap, but with no farmer extra.
                startActivity(new Intent(mContext, MineInfoAct.class).putExtra("bean", villageListBean));
                break;
            default:
                break;
        }
    }


}
