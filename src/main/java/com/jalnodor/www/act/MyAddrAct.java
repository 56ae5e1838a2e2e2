/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list. The list is fetched
 * from the server for the first stored user record and cached per user id, so a failed refresh can
 * fall back to the last good response. onResume reloads page 1 each time the screen comes back,
 * which also picks up addresses added in NewAddrAct or changed here. Each bound row wires three
 * actions: the check sets the primary address through setSel, a long press confirms and deletes
 * through delAddr, and a tap returns the address to the caller when the screen was opened with a
 * "sel" extra.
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
import android.widget.RelativeLayout;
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
import com.futils.ui.window.interaction.InteractionDialog;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.AddrListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getAdapter, getPullView, request, getAuth and the dialog and toast helpers are called here
 * without being defined in this class, so they come from the BaseAct hierarchy, which is
 * parameterised with the list view, the row holder and the address entity.
 */
@ContentView(R.layout.act_myaddr)
public class MyAddrAct extends BaseAct<ListView,MyAddrAct.Holder,AddrListBean.ResultsEntity> implements
        AdapterView.OnItemClickListener,
        PullBase.OnPullListener<ListView> {

    private PullListView mListView;
    /**
     * Page number sent with the next request; it is reset to 1 on refresh, incremented before a
     * load-more and stepped back when that load fails.
     */
    int page = 1;
    /**
     * Stays empty unless the launching intent carries a "sel" extra. Once it is non-empty, tapping
     * a row returns that address to the caller. Nothing here sets it back to empty.
     */
    String sel = "";
    AnimationDrawable animationDrawable;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    @ViewID(R.id.progress)
    ImageView progress;
    /**
     * Every check TextView bound so far, each tagged with its address entity, so that a click can
     * find the currently selected primary and unselect it. Entries are appended on every bind and
     * never removed, so the loop below only acts on the ones still selected.
     */
    ArrayList<TextView> arrayList = new ArrayList<>();

    @Override
    public void things(View v) {
        // Only the editaddr view is handled; it opens NewAddrAct, and the list is refetched when
        // this screen resumes.
        switch (v.getId()) {
            case R.id.editaddr:
                startActivity(new Intent(mContext, NewAddrAct.class));
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("配送地址");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        // The pull view is cast to PullListView to reach the empty label, header and footer
        // layouts, and pull listener setters.
        mListView = (PullListView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, including the first start, so the list is cleared
        // and refetched after returning from any other screen.
        loadData(true);
    }

    public void loadData(boolean refresh) {
        // At least one stored user record is required, since user.get(0) supplies the id for both
        // the request URL and the cache key.
        List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        if (refresh) {
            page = 1;
            // A refresh empties the adapter before the request, so rows only come back from the
            // response or from the cached copy.
            getAdapter().clear();
        } else {
            page++;
        }
        if (getIntent().getStringExtra("sel") != null) {
            sel = "sel";
        }
        // For both refresh and load-more, the list is hidden behind the animated loading layout
        // until onComplete runs.
        mListView.setVisibility(View.GONE);
        load_layout.setVisibility(View.VISIBLE);
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();
        Header header = new Header();
        header.addHeader("authentication", getAuth());
        HttpParams params = new HttpParams("https://api.example/api/users/" + user.get(0).getId() + "/deliveries/");
        MyLog.loge("https://api.example/api/users/" + user.get(0).getId() + "/deliveries/");
        params.addParameter("page", page);
        // A size of 1000 asks for all addresses in one page; pulling up still requests page 2, 3
        // and so on.
        params.addParameter("size", 1000);
        params.setRequestHint("正在请求数据 ...");
        params.setHeader(header);
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String result, boolean success) {
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                animationDrawable.stop();
                // When success is false, only a page-1 reload falls back to the response last stored
                // for this user id. A failed or unparseable next-page load adds nothing and steps
                // page back.
                if (success){
                    // cache the response, then parse the cached copy
                    PerfHelper.setInfo("AddrListBean"+user.get(0).getId(),result);
                    AddrListBean data = null;
                    try {
                        // Parsing the stored string rather than result means the list shows
                        // exactly what a later failed refresh would fall back to.
                        data = JsonUtils.jsonToObject(PerfHelper.getStringData("AddrListBean"+user.get(0).getId()), AddrListBean.class);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    if (data != null) {
                        getAdapter().add(data.getResults());
                    } else if (!refresh) {
                        page--;
                    }
                }else {
                    if (!refresh) page--;
                    if (refresh){
                        // An empty stored string means nothing has been cached for this user yet,
                        // so the list stays empty.
                        if(!"".equals(PerfHelper.getStringData("AddrListBean"+user.get(0).getId()))){
                            AddrListBean data = null;
                            try {
                                data = JsonUtils.jsonToObject(PerfHelper.getStringData("AddrListBean"+user.get(0).getId()), AddrListBean.class);
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                getAdapter().add(data.getResults());
                            }
                        }
                        }
                    }
                }
        });
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // The row is inflated without a parent, so its root layout parameters are not resolved
        // against the list.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addaddr, null));
    }

    @Override
    public void onBindItemView(final Holder holder, int position,final AddrListBean.ResultsEntity data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        holder.addr_name.setText(data.getName() + "  " + data.getCellphone_no());
        holder.addr_addr.setText(data.getAddress());
        // The check's selected state mirrors the server's primary flag for this address.
        if (data.isPrimary()) {
            holder.addr_check.setSelected(true);
        } else {
            holder.addr_check.setSelected(false);
        }
        // The tag lets the click handler recover the address behind any other selected check when
        // it clears that check.
        holder.addr_check.setTag(data);
        arrayList.add(holder.addr_check);
         holder.addr_check.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Clicking an already selected check does nothing, so the primary cannot be
                 // cleared from here. Selecting another address sends one PUT with is_primary
                 // false for each selected check, then one with true for this row.
                 if(!holder.addr_check.isSelected()){
                     for (TextView tx: arrayList) {
                         if(tx.isSelected()){
                             setSel((AddrListBean.ResultsEntity) tx.getTag(),false);
                             tx.setSelected(false);
                         }
                     }
                     holder.addr_check.setSelected(true);
                     setSel(data,true);
                 }
             }
         });
        holder.all_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final InteractionDialog dialog = new InteractionDialog(MyAddrAct.this);
                dialog.setLeftBtnText("取消");
                dialog.setRightBtnText("确定");
                dialog.setMessageText("确定要删除此地址吗？");
                dialog.setTitle("删除地址");
                dialog.setOnRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The entity id is turned into a string to build the delete URL.
                        delAddr(data.getId()+"");
                    }
                });
                dialog.show();
                // The long press is consumed, so on release the row's click listener does not run.
                return true;
            }
        });
        holder.all_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In pick mode the chosen entity goes into the result intent under "bean" with
                // result code 0, and the screen closes; otherwise a tap is ignored.
                if(!sel.equals("")){
                    Intent intent = new Intent();
                    intent.putExtra("bean",data);
                    setResult(0,intent);
                    finish();
                }
            }
        });
    }
     /**
      * Sends a DELETE with an empty JSON body for the given address id. On success loadData(true)
      * clears and refetches the list; on error only a toast is shown and the rows stay as they
      * are.
      */
     public void delAddr(String id){
         OkHttpUtils
                 .delete()
                 .url("https://api.example/api/deliveries/"+id+"/")
                 .addHeader("authentication", getAuth())
                 .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ""))
                 .build()
                 .execute(new StringCallback() {
                     @Override
                     public void onError(Call call, Exception e, int id) {
                         hideNetLoadingDialog();
                         showToast("删除失败");
                         e.printStackTrace();
                     }

                     @Override
                     public void onResponse(String response, int id) {
                         hideNetLoadingDialog();
                         MyLog.loge(response);
                         showToast("删除成功！");
                         loadData(true);
                     }
                 });
     }
     /**
      * PUTs the entity's name, phone and address together with the new primary flag to that
      * address's URL. The response is only logged, and the caller has already changed the local
      * check state whether or not the request succeeds.
      */
     public void setSel(AddrListBean.ResultsEntity data,Boolean isPrimary){
         JSONObject object = new JSONObject();
         try {
             object.put("name",data.getName());
             object.put("cellphone_no",data.getCellphone_no());
             object.put("address",data.getAddress());
             object.put("is_primary",isPrimary);
         } catch (JSONException e) {
             e.printStackTrace();
         }
         OkHttpUtils
                 .put()
                 .url("https://api.example/api/deliveries/"+data.getId()+"/")
                 .addHeader("authentication", getAuth())
                 .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()))
                 .build()
                 .execute(new StringCallback() {
                     @Override
                     public void onError(Call call, Exception e, int id) {
                         hideNetLoadingDialog();
                         showToast("保存失败");
                         e.printStackTrace();
                     }

                     @Override
                     public void onResponse(String response, int id) {
                         hideNetLoadingDialog();
                         MyLog.loge(response);
                         showToast("保存成功！");
                     }
                 });
     }


    /**
     * Row taps are handled by the listener on each row's all_item view instead.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onPull(PullBase<ListView> pullBase, boolean isPullDown) {
        // The pull indicator is completed at once, and progress is then shown by the loading
        // layout inside loadData. Pulling down reloads page 1; pulling up asks for the next page.
        mListView.complete();
        loadData(isPullDown);
    }

    /**
     * Holds the four views of one row; the row layout itself is inflated in onMakeViewHolder.
     */
    @ContentView(0)
    public static class Holder extends ViewHolder {
        private TextView addr_name, addr_addr,addr_check;
        RelativeLayout all_item;

        public Holder(View itemView) {
            super(itemView);
            addr_name = (TextView) itemView.findViewById(R.id.addr_name);
            addr_addr = (TextView) itemView.findViewById(R.id.addr_addr);
            addr_check = (TextView) itemView.findViewById(R.id.addr_check);
            all_item = (RelativeLayout) itemView.findViewById(R.id.all_item);
        }
    }
}
