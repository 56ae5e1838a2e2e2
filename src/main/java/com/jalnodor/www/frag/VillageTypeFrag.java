/*
 * Shows a paged pull-to-refresh grid of farmers filtered by the "type" fragment argument, which
 * forms part of the request path and of the cache key. loadData hides the grid behind an animated
 * progress view while each 20-item request runs and restores it on completion. Each successful
 * response is saved under a per-type key, and that saved text is what gets parsed. On a failed
 * refresh the saved text is parsed instead, so the grid can still show data. Tapping a cell opens
 * NVillagerAct with that item's FarmerBean.
 */
package com.jalnodor.www.frag;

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
import com.jalnodor.www.act.NVillagerAct;
import com.jalnodor.www.base.BaseFrag;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.FarmerListBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

@ContentView(R.layout.frag_morevillage)
public class VillageTypeFrag extends BaseFrag<GridView, VillageTypeFrag.Holder, FarmerBean> implements AdapterView.OnItemClickListener,
        PullBase.OnPullListener<GridView> {


    private PullGridView mListView;
    @ViewID(R.id.progress)
    ImageView progress;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    /**
     * Reassigned from the progress image on every load and stopped in the completion callback.
     */
    AnimationDrawable animationDrawable;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        mListView = (PullGridView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        // The fragment must be created with an arguments bundle holding "type" before its view is
        // created; without a bundle this line throws.
        type = getArguments().getString("type");

        loadData(true);
    }

    String type = "";

    int page = 1;

    /**
     * A refresh resets page to 1 and clears the adapter before requesting; a load-more advances
     * page first.
     */
    public void loadData(final boolean refresh) {

        if (refresh) {
            page = 1;
            getAdapter().clear();
        } else {
            page++;
        }
        // The grid stays hidden, with the animation shown, until the callback runs, whatever the
        // outcome.
        mListView.setVisibility(View.GONE);


        load_layout.setVisibility(View.VISIBLE);
        // Requires the progress image's drawable to be an AnimationDrawable, or the cast fails.
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();

        Header header = new Header();
        header.addHeader("authentication", getAuth());

        HttpParams params = new HttpParams("https://app.example/api/farmers/filter/type/" + type + "/");
        params.addParameter("page", page);
        params.addParameter("size", "20");
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        params.noCache();

        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String data, boolean success) {

                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                animationDrawable.stop();
                if (success) {

                    // 缓存最新结果，请求失败时刷新使用
                    PerfHelper.setInfo("VillageFarmerBeanall" + type, "");
                    // The success path parses the text it just stored rather than data directly,
                    // so what is shown always matches the cache.
                    PerfHelper.setInfo("VillageFarmerBeanall" + type, data);


                    FarmerListBean beanall = null;
                    try {
                        beanall = JsonUtils.jsonToObject(PerfHelper.getStringData("VillageFarmerBeanall" + type), FarmerListBean.class);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    if (beanall != null) {
                        // Results are appended, so each load-more page follows earlier ones in the
                        // grid.
                        getAdapter().add(beanall.getResults());
                    }
                } else {
                    // The cache is used only on refresh. A failed load-more adds nothing and steps
                    // page back, so the next one asks for the same page. The cache holds whichever
                    // page last succeeded for this type, not necessarily page 1.
                    if (!refresh) page--;
                    // The fallback is used only when the stored text for this type is not "".
                    if (refresh && !"".equals(PerfHelper.getStringData("VillageFarmerBeanall" + type))) {

                        FarmerListBean beanall = null;
                        try {
                            beanall = JsonUtils.jsonToObject(PerfHelper.getStringData("VillageFarmerBeanall" + type), FarmerListBean.class);
                        } catch (JsonException e) {
                            e.printStackTrace();
                        }

                        if (beanall != null) {
                            getAdapter().add(beanall.getResults());
                        }
                    }
                }
            }
        });
    }


    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // Inflated without a parent, so the grid supplies the cell's layout params.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_morevillage, null));
    }

    @Override
    public void onBindItemView(Holder holder, int position, FarmerBean data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        holder.name.setText(data.getName());
        // A multi-value avatar string shows only its first segment; a null avatar would throw
        // here.
        if (!data.getAvatar().contains(";")) {
            Tools.loadImage(getActivity(), data.getAvatar(), holder.pic);
        } else {
            Tools.loadImage(getActivity(), data.getAvatar().split(";")[0], holder.pic);
        }

        // If both getters return numbers they are added before the suffix is appended, e.g. 3 and
        // 2 give 5.
        holder.des.setText(data.getSize() + data.getOrder_size() + "只猪正在养");

        // Only 0 and 1 have their own labels; every other value, including negatives, gets the
        // third.
        if(data.getFtype() == 0){
            holder.type.setText("留守户");
        }else if (data.getFtype() ==  1){
            holder.type.setText("贫困户");
        }else{
            holder.type.setText("特困户");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the bound FarmerBean at this position as the "bean" extra.
        startActivity(new Intent(mContext, NVillagerAct.class).putExtra("bean",getAdapter().getItemData(position)));
    }


    @Override
    public void onPull(PullBase<GridView> pullView, boolean refresh) {
        // Closes the pull indicator at once; loadData shows its own progress view while the
        // request runs.
        mListView.complete();
        loadData(refresh);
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


}
