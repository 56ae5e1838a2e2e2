/*
 * Shows a village's pigs as a paged pull-to-refresh list, fetched from villages/{vid}/pigs/ for
 * the customer stored in the userinfo table. Three drop-down ListViews under buttons btn_a1 to
 * btn_a3 choose a status, a sort order and a monthly-inspection filter. Each choice writes status,
 * orderBy or examined, relabels and highlights its button, and reloads from page 1. loadData
 * builds the query from those fields and the page counter, and its callback appends rows that
 * onMakeViewHolder and onBindItemView render. Pulling down reloads, pulling up fetches the next
 * page, a pigmange_flash broadcast reloads, and tapping a row opens SourceDetailNewAct with the
 * pig's id.
 */
package com.jalnodor.www.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullListView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;
import com.jalnodor.www.view.RoundAngleImageView;

import java.util.ArrayList;

/**
 * The generic arguments tie the base class's pull list, holder and row type together: rows are
 * ReserveListBean.ResultsEntity items bound into Holder.
 */
@ContentView(R.layout.act_mangevillage)
public class MangeVillageAct extends BaseAct<ListView,MangeVillageAct.Holder,ReserveListBean.ResultsEntity> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {

    /**
     * Status drop-down, backed by data1.
     */
    @ViewID(R.id.z_list)
    ListView z_list;
    /**
     * Sort drop-down, backed by data2.
     */
    @ViewID(R.id.p_list)
    ListView p_list;
    /**
     * Inspection drop-down, backed by data3.
     */
    @ViewID(R.id.x_list)
    ListView x_list;

    /**
     * Shown instead of the list during a clean reload, while the progress image's
     * AnimationDrawable runs.
     */
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    @ViewID(R.id.progress)
    ImageView progress;
    AnimationDrawable animationDrawable;
    ArrayAdapter<String> adapter1;
    ArrayAdapter<String> adapter2;
    ArrayAdapter<String> adapter3;
    /**
     * Each filter button toggles its own drop-down and always closes the other two. Whether that
     * drop-down is GONE decides between showList and hideList.
     */
    @Override
    public void things(View v){
        switch (v.getId()){
            case R.id.finish:
                finish();
                break;
            case R.id.to_sear:
                startActivity(new Intent(mContext,PigMangeSearchAct.class));
                break;
            case R.id.btn_a1:
                if(z_list.getVisibility()==View.GONE){
                    showList(z_list,p_list,x_list);
                }else {
                    hideList(z_list,p_list,x_list);
                }
                break;
            case R.id.btn_a2:
                if(p_list.getVisibility()==View.GONE){
                    showList(p_list,z_list,x_list);
                }else {
                    hideList(p_list,z_list,x_list);
                }
                break;
            case R.id.btn_a3:
                if(x_list.getVisibility()==View.GONE){
                    showList(x_list,p_list,z_list);
                }else {
                    hideList(x_list,p_list,z_list);
                }
                break;
        }
    }

    /**
     * The base class's pull view cast to PullListView; it is set in onViewCreated before the first
     * loadData call.
     */
    private PullListView mListView;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setSlideBack(true);
        // vid becomes part of the request path in loadData.
        vid=getIntent().getStringExtra("vid");
        if(getIntent().getStringExtra("title")!=null){
            title_txt.setText(getIntent().getStringExtra("title")+"溯源");
        }else {
            // Without a title extra, a fixed default title is shown.
            title_txt.setText("\u5cab\u4e91\u6751\u6eaf\u6e90");
        }

        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        // Any change of scroll state closes all three drop-downs.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                x_list.setVisibility(View.GONE);
                z_list.setVisibility(View.GONE);
                p_list.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Must be read before loadData, which takes customer_id from the first stored user and
        // shows the empty view if there is none.
        user= SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        initView();
        openBroadcastReceiver();
        // The show_noxj extra opens the list prefiltered: status 4, which is the 喂养中 entry at
        // position 5 of data1 since status is position minus 1, and examined 0, which matches the
        // 本月未巡检 choice. btn_a3 is highlighted.
        if(getIntent().getStringExtra("show_noxj")!=null){
            btn_a1.setText("状态");
            btn_a2.setText("排序");
            btn_a3.setText("本月未巡检");
            btn_a1.setText("喂养中");
            status=4;
            orderBy="";
            examined=0;
            loadData(true);
            setTextColor(btn_a3,btn_a2,btn_a1);
        }else {
            loadData(true);
        }

    }

    String vid="";
    String title="";
    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        // pigmange_flash reloads from page 1 with the current filters kept.
        if(action.equals("pigmange_flash")){
            loadData(true);
        }
    }

    /**
     * Binds each drop-down to its label array. All three share one click listener, which tells
     * them apart by adapter.
     */
    public void initView(){
        adapter1=new ArrayAdapter<String>(mContext, R.layout.simple_list_itemn, data1);
        z_list.setAdapter(adapter1);
        z_list.setOnItemClickListener(click);

        adapter2=new ArrayAdapter<String>(mContext, R.layout.simple_list_itemn, data2);
        p_list.setAdapter(adapter2);
        p_list.setOnItemClickListener(click);

        adapter3=new ArrayAdapter<String>(mContext, R.layout.simple_list_itemn, data3);
        x_list.setAdapter(adapter3);
        x_list.setOnItemClickListener(click);
    }


    /**
     * 1-based page counter, advanced by loadData(false) and reset by loadData(true).
     */
    int page=1;
    /**
     * Index 0 of each array is the button's own label and is ignored on click; the later indexes
     * are the choices.
     */
    String[] data1={"状态","对接中","对接完成","未戴耳标","已戴耳标","喂养中","已出栏"};
    String[] data2={"排序","出栏时间顺序","出栏时间倒序","耳标编号顺序","耳标编号倒序"};
    String[] data3={"巡检","本月未巡检","本月已巡检"};
    /**
     * -1 and the empty string mean no filter; such parameters are left out of the request.
     */
    int status=-1;
    String orderBy="";
    int examined=-1;
    /**
     * clean=true restarts at page 1, clears the rows and swaps the list for the loading layout;
     * clean=false only advances page. The query always carries page, a size of 30 and customer_id,
     * and adds status, order_by and examined only when set. Example: after choosing the id sort
     * and pulling up once, the request carries page=2, size=30, customer_id and order_by=id.
     */
    public void loadData(boolean clean){
        if(clean){
            page=1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            getAdapter().clear();
        }else {
            page=page+1;
        }
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();
        String uid="";
        // With no stored user, nothing is requested and the loader is swapped back for the empty
        // view.
        if(user!=null&&user.size()>0){
            uid=user.get(0).getId();

        }else {
            mListView.setVisibility(View.VISIBLE);
            load_layout.setVisibility(View.GONE);
            animationDrawable.stop();
            mListView.showEmptyView(true);
            return;
        }

        HttpParams httpParams=new HttpParams("https://livestock.example/api/villages/"+vid+"/pigs/");
        httpParams.addParameter("page",""+page);
        httpParams.addParameter("size","30");
        httpParams.addParameter("customer_id",uid);
        if(status!=-1){
            httpParams.addParameter("status",status);
        }
        if(!orderBy.equals("")){
            httpParams.addParameter("order_by",orderBy);
        }
        if(examined!=-1){
            httpParams.addParameter("examined",examined);
        }
        httpParams.setHeader(getHeader());
        httpParams.noCache();

        // The loader is hidden first, whatever the outcome; the result is then judged only by
        // whether the body parses into a ReserveListBean that has results.
        request(httpParams, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams requestParams, Header responseHeader, String responseBody, boolean success) {
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                animationDrawable.stop();
                ReserveListBean data= null;
                try {
                    data = JsonUtils.jsonToObject(responseBody,ReserveListBean.class);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                // A parse failure or missing results shows the empty label only on page 1. Later
                // pages keep the rows already loaded and step page back, so the next load-more
                // asks for the same page again.
                if(data==null||data.getResults()==null){
                    if(page==1){
                        mListView.setEmptyLabel("暂无数据");
                        mListView.showEmptyView(true);
                    }else {
                        page--;
                    }
                }else if(data!=null){
                    // Non-empty results are appended after the existing rows. An empty list on a
                    // later page changes nothing and leaves page advanced.
                    if(data.getResults().size()>0){
                        mListView.showEmptyView(false);
                        getAdapter().add(data.getResults());
                    }else if(page==1){
                        mListView.setEmptyLabel("暂无数据");
                        mListView.showEmptyView(true);
                    }
                }
            }
        });
    }



    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mangehome,null));
    }

    /**
     * The inspection label takes priority: monthly_examined shows a grey 已巡检 whatever the status.
     * Otherwise status 4 shows a red 未巡检, and any other status shows the red text from pigstutas.
     * Farmer fields are read through getFarmer() and its village; any exception they raise is
     * caught, and this call sets none of the fields after the failing one.
     */
    @Override
    public void onBindItemView(Holder holder, int position, ReserveListBean.ResultsEntity data, int itemType) {
        super.onBindItemView(holder, position, data, itemType);
        try {
            holder.mh_id.setText("溯源:"+data.getUuid());
            if(data.isMonthly_examined()){
                holder.mh_type.setText("已巡检");
                holder.mh_type.setTextColor(Color.parseColor("#929292"));
            }else if(data.getStatus()==4){
                holder.mh_type.setText("未巡检");
                holder.mh_type.setTextColor(Color.parseColor("#DE5049"));
            }else {
                holder.mh_type.setText(pigstutas(data.getStatus()));
                holder.mh_type.setTextColor(Color.parseColor("#DE5049"));
            }
            Tools.loadImage(mContext, data.getFarmer().getAvatar(), holder.mh_pic);
            holder.mh_vname.setText("村民："+data.getFarmer().getName());
            holder.mh_addr.setText("地址："+data.getFarmer().getVillage().getName());
            holder.mh_age.setText("喂养："+data.getAge()+"天");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared item listener for the three drop-downs. Position 0 is the header label and does
     * nothing, so a filter cannot be cleared from these lists once it is chosen.
     */
    AdapterView.OnItemClickListener click=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            if(position==0){

            }else {
                if(parent.getAdapter()==adapter1){
                    hideList(z_list,p_list,x_list);
                    btn_a1.setText(data1[position]);
                    // Status is the item position minus 1: position 1 gives status 0, and position
                    // 6 gives status 5.
                    status=position-1;
                    loadData(true);
                    setTextColor(btn_a1,btn_a2,btn_a3);
                }else if(parent.getAdapter()==adapter2){
                    hideList(p_list,z_list,x_list);
                    btn_a2.setText(data2[position]);
                    int i=-1;
                    // The label maps to an index, and the index to the order_by value: the 出栏时间
                    // pair gives slaughtered or -slaughtered, and the 耳标编号 pair gives id or -id. A
                    // label outside the switch gives the empty string, which drops order_by.
                    switch (data2[position]){
                        case "出栏时间顺序":
                            i=0;
                            break;
                        case "出栏时间倒序":
                            i=1;
                            break;
                        case "耳标编号顺序":
                            i=2;
                            break;
                        case "耳标编号倒序":
                            i=3;
                            break;
                    }
                    String s="";
                    switch (i){
                        case 0:
                            s="slaughtered";
                            break;
                        case 1:
                            s="-slaughtered";
                            break;
                        case 2:
                            s="id";
                            break;
                        case 3:
                            s="-id";
                            break;
                    }
                    orderBy=s;
                    loadData(true);
                    setTextColor(btn_a2,btn_a1,btn_a3);
                }else if(parent.getAdapter()==adapter3){
                    hideList(x_list,z_list,p_list);
                    btn_a3.setText(data3[position]);
                    int i=-1;
                    // 本月未巡检 gives examined 0 and 本月已巡检 gives 1; any other label also falls to 0.
                    switch (data3[position]){
                        case "本月未巡检":
                            i=0;
                            break;
                        case "本月已巡检":
                            i=1;
                            break;
                    }
                    int s=0;
                    switch (i){
                        case 0:
                            s=0;
                            break;
                        case 1:
                            s=1;
                            break;
                    }

                    examined=s;
                    loadData(true);
                    setTextColor(btn_a3,btn_a2,btn_a1);
                }
            }
        }
    };
    /**
     * Position of the last tapped row.
     */
    int pos;
    /**
     * Opens the detail screen for the tapped pig, passing its id as a string extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        pos=position;
        Intent intent=new Intent(mContext,SourceDetailNewAct.class);
        ReserveListBean.ResultsEntity result = getAdapter().getItemData(position);
        intent.putExtra("id",""+result.getId());
        startActivity(intent);
    }

    /**
     * The pull's isPullDown flag is passed as clean, so a pull down reloads from page 1 and a pull
     * up appends the next page.
     */
    @Override
    public void onPull(PullBase<ListView> view, boolean isPullDown) {
        mListView.complete();
        loadData(isPullDown);
    }



    /**
     * The row view is inflated by onMakeViewHolder and passed in; the constructor looks up its
     * child views once.
     */
    @ContentView(0)
    public static class Holder extends ViewHolder {

        private TextView mh_id;
        private TextView mh_type;
        private TextView mh_vname;
        private TextView mh_addr;
        private TextView mh_age;
        private RoundAngleImageView mh_pic;

        public Holder(View v) {
            super(v);
            this.mh_id= (TextView) v.findViewById(R.id.mh_id);
            this.mh_type= (TextView) v.findViewById(R.id.mh_type);
            this.mh_vname= (TextView) v.findViewById(R.id.mh_vname);
            this.mh_addr= (TextView) v.findViewById(R.id.mh_addr);
            this.mh_age= (TextView) v.findViewById(R.id.mh_age);
            this.mh_pic= (RoundAngleImageView) v.findViewById(R.id.mh_pic);

        }
    }

    @ViewID(R.id.btn_a1)
    TextView btn_a1;
    @ViewID(R.id.btn_a2)
    TextView btn_a2;
    @ViewID(R.id.btn_a3)
    TextView btn_a3;
    /**
     * Highlights the first view in red and marks it selected; the other two turn grey and
     * unselected.
     */
    public  void setTextColor(TextView tv1,TextView tv2,TextView tv3){
        tv1.setTextColor(Color.parseColor("#D64445"));
        tv2.setTextColor(Color.parseColor("#9E9E9E"));
        tv3.setTextColor(Color.parseColor("#9E9E9E"));
        tv1.setSelected(true);
        tv2.setSelected(false);
        tv3.setSelected(false);
    }

    /**
     * Opens target and closes the other two.
     */
    public  void showList(ListView target,ListView other,ListView other2){
        target.setVisibility(View.VISIBLE);
        other.setVisibility(View.GONE);
        other2.setVisibility(View.GONE);
    }
    /**
     * A VISIBLE target becomes GONE, and any other state becomes VISIBLE; the other two are always
     * closed.
     */
    public  void hideList(ListView target,ListView other,ListView other2){
        if(target.getVisibility()==View.VISIBLE){
            target.setVisibility(View.GONE);
        }else {
            target.setVisibility(View.VISIBLE);
        }
        other.setVisibility(View.GONE);
        other2.setVisibility(View.GONE);
    }

    @ViewID(R.id.title_txt)
    TextView title_txt;
    /**
     * Rows of the userinfo table, read once in onViewCreated; only the first row is used.
     */
    private ArrayList<UserInfoBean> user;

}
