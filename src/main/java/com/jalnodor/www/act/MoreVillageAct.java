/*
 * Lists cooperating farmers in a pull-to-refresh grid, paged from the farmers endpoint 20 at a
 * time. onResume reloads the first page every time the screen comes back into view; a pull down
 * reloads page one and a pull up fetches the next page. All of these go through loadData, which
 * keeps the page counter and shows a spinner while the request runs. Each successful response is
 * saved under "VillageFarmerBeanall" through PerfHelper and parsed back from there, and a failed
 * first-page request shows the last saved response instead. Tapping a farmer opens VillagerAct,
 * and the "adduser" button fetches the agent's villages before it opens MineInfoAct.
 */
package com.jalnodor.www.act;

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
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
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
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

/**
 * 合作农户
 */
@ContentView(R.layout.act_villagemy)
public class MoreVillageAct extends BaseAct<GridView, MoreVillageAct.Holder, FarmerBean> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<GridView> {
    private PullGridView mListView;

    @ViewID(R.id.load_layout)
    LinearLayout load_layout;

    @ViewID(R.id.progress)
    ImageView progress;
    /**
     * Taken from the progress image's drawable at the start of each load and stopped when the
     * response arrives.
     */
    AnimationDrawable animationDrawable;
    /**
     * One-based number of the page last requested: reset to 1 by a refresh, raised by a load-more,
     * and lowered again when a load-more fails.
     */
    int page = 1;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        setTitle("合作农户");
        mListView = (PullGridView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(MoreVillageAct.this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);

    }

    /**
     * Reloading here instead of in onViewCreated means that coming back from VillagerAct or
     * MineInfoAct clears the grid and starts again from page one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData(true);
    }

    /**
     * With clear set, the page goes back to 1 and the adapter is emptied before the request;
     * otherwise the page is raised by one. Example: with page 3 shown, a pull up asks for page 4,
     * and if that fails, page returns to 3 so the next pull up asks for page 4 again.
     */
    public void loadData(final boolean clear) {
        if (clear) {
            page = 1;
            getAdapter().clear();
        } else {
            page++;
        }
        // The grid is hidden behind the spinner for every request, load-more included, until
        // onComplete shows it again.
        mListView.setVisibility(View.GONE);
        load_layout.setVisibility(View.VISIBLE);
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();
        Header header = new Header();
        // Unlike the other requests here, this one sends getAuth() under the "authentication"
        // header rather than using getHeader().
        header.addHeader("authentication", getAuth());
        HttpParams params = new HttpParams("https://app.example/api/farmers/");

        params.addParameter("page", page);
        params.addParameter("size", "20");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {

            @Override
            public void onComplete(HttpParams httpParams, Header header, String info, boolean isSuccess) {
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                animationDrawable.stop();
                if (isSuccess) {
                    // Only the latest response is kept, so after loading page 2 the stored string
                    // holds page 2, and a failed refresh later shows those farmers. Parsing the
                    // stored copy keeps the success path and the fallback on the same text.
                    PerfHelper.setInfo("VillageFarmerBeanall", info);
                    FarmerListBean mFarmerListBean = null;
                    try {
                        mFarmerListBean = JsonUtils.jsonToObject(PerfHelper.getStringData("VillageFarmerBeanall"), FarmerListBean.class);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    // When parsing throws, the bean stays null and nothing is added.
                    if (mFarmerListBean != null) {
                        getAdapter().add(mFarmerListBean.getResults());
                    }
                } else {
                    // fall back to the cached list on a failed first-page request; a failed
                    // load-more steps page back
                    if (!clear) page--;
                    if (clear && !"".equals(PerfHelper.getStringData("VillageFarmerBeanall"))) {
                        FarmerListBean mFarmerListBean = null;
                        try {
                            mFarmerListBean = JsonUtils.jsonToObject(PerfHelper.getStringData("VillageFarmerBeanall"), FarmerListBean.class);
                        } catch (JsonException e) {
                            e.printStackTrace();
                        }
                        if (mFarmerListBean != null) {
                            getAdapter().add(mFarmerListBean.getResults());
                        }
                    }
                }
            }
        });
    }

    @Override
    public MoreVillageAct.Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_villagemy, null));
    }

    @Override
    public void onBindItemView(MoreVillageAct.Holder holder, int position, FarmerBean resultsBean, int viewType) {
        super.onBindItemView(holder, position, resultsBean, viewType);
        holder.name.setText(resultsBean.getName());
        // The avatar can hold several URLs joined by ";", and only the first is loaded:
        // "x.png;y.png" shows "x.png".
        if (!resultsBean.getAvatar().contains(";")) {
            Tools.loadImage(this, resultsBean.getAvatar(), holder.pic);
        } else {
            Tools.loadImage(this, resultsBean.getAvatar().split(";")[0], holder.pic);
        }
        // Age is shown in years, so 45 reads "45岁".
        holder.des.setText(resultsBean.getAge() + "岁");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The farmer is handed on whole under "bean", so FarmerBean must stay Serializable.
        startActivity(new Intent(mContext, VillagerAct.class).
                putExtra("bean", getAdapter().getItemData(position)));
    }

    @Override
    public void things(View v) {
        // Clicks routed here are matched by view id; only the adduser button has an action.
        switch (v.getId()) {
            // The request URL uses the id of the first row of the stored "userinfo" table, so a
            // user row must already be stored when this button is pressed. Page 1 with size 1000
            // fetches the villages in one request.
            case R.id.adduser:
                // MineInfoAct needs the agent's villages under "bean": fetched as VillagerFrag does.
                HttpParams params = new HttpParams("https://app.example/api/agents/" + SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class).get(0).getId() + "/villages/");
                params.addParameter("page", "1");
                params.addParameter("size", "1000");
                params.setHeader(getHeader());
                request(params, new HttpUtils.OnHttpListener<HomeListBean>() {
                    @Override
                    public void onComplete(HttpParams httpParams, Header header, HomeListBean villages, boolean ok) {
                        // MineInfoAct opens only after a successful response; a failure leaves the
                        // screen unchanged.
                        if (ok) startActivity(new Intent(mContext, MineInfoAct.class).putExtra("bean", villages));
                    }
                });
                break;
        }
    }

    @ContentView(0)
    public static class Holder extends ViewHolder {
        /**
         * Looks up the three views of the item_villagemy layout once, so binding only sets their
         * content.
         */
        public Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            des = (TextView) itemView.findViewById(R.id.des);
        }

        private TextView name;
        private ImageView pic;
        private TextView des;
    }

    @Override
    public void onPull(PullBase<GridView> pullBase, boolean isPullDown) {
        // The indicator is ended before loading, and loadData shows its own spinner; a pull down
        // (true) refreshes from page one and a pull up (false) loads the next page.
        mListView.complete();
        loadData(isPullDown);
    }
}
