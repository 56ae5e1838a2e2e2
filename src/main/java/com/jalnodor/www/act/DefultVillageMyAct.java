/*
 * Lists the farmer records saved on the device for the signed-in agent in a pull-to-refresh grid,
 * and opens a record or a blank form in MineInfoAct. Each onResume calls loadData, which turns the
 * stored JSON strings into FarmerBean objects and replaces the adapter contents. onMakeViewHolder
 * and onBindItemView fill each grid cell from those beans. Clicks pass the chosen bean and the
 * village bean from the starting intent to MineInfoAct. Pulling never fetches anything and only
 * ends the pull animation.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullGridView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * @className: DefultVillageMyAct
 * @description: 本地保存的农户列表
 */
@ContentView(R.layout.act_villagemy)
public class DefultVillageMyAct extends BaseAct<GridView, DefultVillageMyAct.Holder, FarmerBean> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<GridView> {

    @ViewID(R.id.progress)
    ImageView progress;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    AnimationDrawable animationDrawable;

    /**
     * Read from the "villagelistbean" extra in onViewCreated and forwarded as the "bean" extra on
     * every MineInfoAct launch, both for item clicks and for the add button.
     */
    HomeListBean villageListBean;

    private PullGridView mListView;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        villageListBean = (HomeListBean) getIntent().getSerializableExtra("villagelistbean");
        setTitle("本地数据");
        // The pull view supplied by BaseAct is cast to PullGridView, so the layout must provide
        // that widget type or this cast throws.
        mListView = (PullGridView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);

    }


    /**
     * Reads the farmer records saved on this device for the current agent. The first row of the
     * local "userinfo" table must exist, because get(0) throws on an empty list. refresh is not
     * read here, so every call rebuilds the full list.
     */
    public void loadData(boolean refresh) {
        List<UserInfoBean> mUserInfo = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        ArrayList<String> arrayList = new ArrayList<>();
        PerfHelper.loadArray("agent" + mUserInfo.get(0).getId(), arrayList);
        // The empty label is driven by the count of stored strings, not by how many parse, so
        // entries that all fail to parse leave an empty grid with no label.
        if (arrayList.size() > 0) {
            mListView.showEmptyView(false);
        } else {
            mListView.showEmptyView(true);
        }
        ArrayList<FarmerBean> dateData = new ArrayList<>();
        for (String s : arrayList) {
            MyLog.loge(s);
            try {
                // The bean is only added at the end of this block, so a string that is not valid
                // JSON or lacks any required key is skipped whole instead of being added
                // half-filled.
                JSONObject object = new JSONObject(s);
                FarmerBean bean = new FarmerBean();
                bean.setCap(object.getInt("cap"));
                bean.setSize(object.getInt("size"));
                bean.setPop(object.getInt("pop"));
                bean.setLabor(object.getInt("labor"));
                bean.setFtype(object.getInt("ftype"));
                bean.setContract(object.getString("contract"));
                bean.setEnvironment(object.getString("environment"));
                bean.setFeed(object.getString("feed"));

                // Coordinates are not read from the stored JSON; every local record gets latitude
                // and longitude 0.0.
                FarmerBean.LocationBean location = new FarmerBean.LocationBean();
                location.setLat(0.0);
                location.setLon(0.0);
                bean.setLocation(location);

                // The agent id comes from the current user row rather than the JSON, and a
                // non-numeric id throws here, which the outer catch turns into a skipped record.
                bean.setAgent_id(Integer.parseInt(mUserInfo.get(0).getId()));
                bean.setAvatar(object.getString("avatar"));
                bean.setName(object.getString("name"));
                bean.setGender(object.getInt("gender"));
                bean.setVillage_id(object.getInt("village_id"));
                bean.setIdentification_no(object.getString("identification_no"));
                bean.setAddress(object.getString("address"));
                bean.setCellphone_no(object.getString("cellphone_no"));
                bean.setTelephone_no(object.getString("telephone_no"));
                // "id" is optional: a missing or non-integer id becomes 0, and onItemClick checks
                // for exactly that 0 to add the "defult" extra.
                try {
                    bean.setId(object.getInt("id"));
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setId(0);
                }
                dateData.add(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mListView.setVisibility(View.VISIBLE);
        load_layout.setVisibility(View.GONE);
        // Clearing before adding keeps the grid from collecting duplicates, because onResume calls
        // loadData again each time the screen returns.
        getAdapter().clear();
        getAdapter().add(dateData);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes the grid match the stored array whenever the screen
        // comes back to the foreground, including the first time it is shown.
        loadData(true);
    }

    @Override
    public DefultVillageMyAct.Holder onMakeViewHolder(ViewGroup parent, int position, int ViewType) {
        return new DefultVillageMyAct.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_villagemy, null));
    }

    @Override
    public void onBindItemView(DefultVillageMyAct.Holder holder, int position, FarmerBean data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        holder.name.setText(data.getName());
        // An empty avatar shows the default picture directly, without a Glide request.
        if (!"".equals(data.getAvatar())) {
            // The avatar may hold several addresses joined by ';'; only the first is shown, e.g.
            // "a.jpg;b.jpg" loads "a.jpg".
            if (!data.getAvatar().contains(";")) {
                // Center crop, the default picture as both placeholder and error image, high
                // priority, and disk caching of both source and transformed images.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.defult_pic)
                        .error(R.drawable.defult_pic)
                        .disallowHardwareConfig()
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(this)
                        .load(data.getAvatar())
                        .apply(options)
                        .into(holder.pic);
            } else {
                String[] avatars = data.getAvatar().split(";");

                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.defult_pic)
                        .error(R.drawable.defult_pic)
                        .disallowHardwareConfig()
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(this)
                        .load(avatars[0])
                        .apply(options)
                        .into(holder.pic);
            }

        } else {
            holder.pic.setImageResource(R.drawable.defult_pic);
        }
        // The description line is not used in this grid.
        holder.des.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyLog.loge("===========" + getAdapter().getItemData(position).getId());
        // Records with id 0 get the extra "defult" = "defult", which tells MineInfoAct to treat
        // the bean differently; records with any other id are sent without it.
        if (getAdapter().getItemData(position).getId() == 0) {
            startActivity(new Intent(mContext, MineInfoAct.class).putExtra("farmerbean", getAdapter().getItemData(position)).putExtra("bean", villageListBean).putExtra("defult", "defult"));
        } else {
            MyLog.loge("-----步骤1-----");
            startActivity(new Intent(mContext, MineInfoAct.class).putExtra("farmerbean", getAdapter().getItemData(position)).putExtra("bean", villageListBean));
        }
    }

    @Override
    public void onPull(PullBase<GridView> view, boolean isPullDown) {
        // No data is loaded on pull in either direction; the header or footer is just released at
        // once.
        mListView.complete();
    }

    @Override
    public void things(View view) {
        switch (view.getId()) {
            // Starts MineInfoAct with only the village bean and no farmer bean.
            case R.id.adduser:
                startActivity(new Intent(mContext, MineInfoAct.class).putExtra("bean", villageListBean));
                break;
            default:
                break;
        }
    }


    /**
     * Holds the name, picture and description views of one grid cell so onBindItemView does not
     * look them up again.
     */
    @ContentView(0)
    public static class Holder extends ViewHolder {
        private TextView name;
        private ImageView pic;
        private TextView des;

        public Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            pic = (ImageView) view.findViewById(R.id.pic);
            des = (TextView) view.findViewById(R.id.des);
        }
    }
}
