/*
 * Shows one pig's detail screen: its status and age, then a paged list of care records fetched for
 * the pig id. The status and age come either from an order's pig list fetched by orderid or from
 * an entity passed in the intent. Each record row shows its time, its text and a grid of images,
 * and tapping an image opens a gallery preview at that image. Status codes 0 to 5 map to labels
 * through pigstutas, and codes 0 to 3 also set a message in the empty view. Pulls route to
 * loadData, which clears and refetches on pull-down and appends the next ten records on pull-up.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.GalleryConfig;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.activity.GalleryPreviewActivity;
import com.futils.ui.adapter.ViewHolder;
import com.futils.ui.view.pull.PullListView;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FeedingInfo;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.LoadFooterLayout;
import com.jalnodor.www.view.LoadHeaderLayout;
import com.jalnodor.www.view.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

@ContentView(R.layout.act_mypig)
public class MyPigAct extends BaseAct<ListView, MyPigAct.Holder, FeedingInfo.ResultsBean> implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {
    @ViewID(R.id.adapterView)
    private PullListView mListView;
    @ViewID(R.id.progress)
    ImageView progress;
    @ViewID(R.id.load_layout)
    LinearLayout load_layout;
    /**
     * Pig id from the "pigid" extra, defaulting to 0; it selects the pig in the order list and
     * builds the records URL.
     */
    private int id;
    /**
     * Current records page; loadData sets it to 1 on refresh, increments it for load-more, and
     * steps it back when a load-more fails to parse.
     */
    private int page;
    @ViewID(R.id.tv_day)
    private TextView tvDay;
    /**
     * Text view inside the custom empty view; its message depends on the pig's status.
     */
    TextView tvEmpty;
    @ViewID(R.id.tv_stauts)
    TextView tvStauts;
    int height = 0;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    AnimationDrawable animationDrawable;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setSlideBack(true);
        id = getIntent().getIntExtra("pigid", 0);
        mListView = (PullListView) getPullView();
        // A custom empty layout replaces the default one, so the status message is what shows
        // while the pig has no records.
        View v = LayoutInflater.from(mContext).inflate(R.layout.feeding_empty, null);
        tvEmpty = (TextView) v.findViewById(R.id.tv_content);
        mListView.setEmptyView(v);
        mListView.setOnItemClickListener(this);
        mListView.setHeaderLayout(new LoadHeaderLayout());
        mListView.setFooterLayout(new LoadFooterLayout());
        mListView.setOnPullListener(this);
        LayoutInflater.from(this).inflate(R.layout.my_pigheader, null);
        // A non-zero orderid selects the network path; otherwise the pig must arrive as a
        // serialized "bean" extra.
        if (getIntent().getIntExtra("orderid", 0) != 0) {
            int orderid = getIntent().getIntExtra("orderid", 0);
            HttpParams param = new HttpParams("https://api.example/api/orders/" + orderid + "/pigs/");
            param.setHeader(getHeader());
            param.noCache();
            request(param, new HttpUtils.OnHttpListener<String>() {
                @Override
                public void onComplete(HttpParams httpParams, Header headers, String result, boolean success) {
                    try {
                        // A null parse result shows a toast and closes the screen. If no entity in
                        // the order matches id, the loop ends without touching the day, message or
                        // label.
                        ReserveListBean info = JsonUtils.jsonToObject(result, ReserveListBean.class);
                        if (info == null) {
                            showToast("获取数据失败");
                            finish();
                            return;
                        }
                        for (ReserveListBean.ResultsEntity bean : info.getResults()) {
                            if (bean.getId() == id) {
                                // Statuses below 3 show an age of 0 days, and from 3 on the
                                // server's age is shown. For example, status 2 gives "0", and
                                // status 4 with age 12 gives "12".
                                if (bean.getStatus() < 3) {
                                    tvDay.setText("0");
                                } else {
                                    tvDay.setText(bean.getAge() + "");
                                }
                                // Only statuses 0 to 3 change the empty-view message; the status
                                // label is then set from pigstutas whatever the status.
                                switch (bean.getStatus()) {
                                    case 0:
                                        //对接中
                                        tvEmpty.setText("村管理员正在与村民对接中...");
                                        break;
                                    case 1:
                                        //对接完成
                                        tvEmpty.setText("村管理员正在与村民对接完成");
                                        break;
                                    case 2:
                                        tvEmpty.setText("给妞妞带耳标中...");
                                        break;
                                    case 3:
                                        tvEmpty.setText("给妞妞带耳标完成");
                                        break;
                                    case 4:
                                        tvStauts.setText("生长中");
                                        break;
                                    case 5:
                                        tvStauts.setText("饲养完成");
                                        break;
                                }
                                tvStauts.setText(pigstutas(bean.getStatus()));
                                mListView.setVisibility(View.VISIBLE);
                                load_layout.setVisibility(View.GONE);
                                // Returns after the first match, so a repeated id later in the
                                // list is ignored.
                                return;
                            }

                        }
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Applies the same day, message and label rules to the entity passed in. Any
            // exception, such as a missing "bean" extra, is caught and printed, and the views are
            // left unchanged.
            ReserveListBean.ResultsEntity resultsEntity = (ReserveListBean.ResultsEntity) getIntent().getSerializableExtra("bean");
            try {

                if (resultsEntity.getStatus() < 3) {
                    tvDay.setText("0");
                } else {
                    tvDay.setText(resultsEntity.getAge() + "");
                }
                switch (resultsEntity.getStatus()) {
                    case 0:
                        //对接中
                        tvEmpty.setText("村管理员正在与村民对接中...");
                        break;
                    case 1:
                        //对接完成
                        tvEmpty.setText("村管理员正在与村民对接完成");
                        break;
                    case 2:
                        tvEmpty.setText("给妞妞带耳标中...");
                        break;
                    case 3:
                        tvEmpty.setText("给妞妞带耳标完成");
                        break;
                    case 4:
                        tvStauts.setText("生长中");
                        break;
                    case 5:
                        tvStauts.setText("饲养完成");
                        break;
                }
                tvStauts.setText(pigstutas(resultsEntity.getStatus()));
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Records are requested on both paths.
        loadData(true);
    }

    @Override
    public String pigstutas(int status) {
        String name = "";
        switch (status) {
            case 0:
                name = "对接中";
                break;
            case 1:
                name = "对接完成";
                break;
            case 2:
                name = "戴耳标中";
                break;
            case 3:
                name = "戴耳标完成";
                break;
            case 4:
                name = "生长中";
                break;
            case 5:
                name = "饲养完成";
                break;
        }
        return name;
    }

    @Override
    public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        // The row is inflated without a parent, so its root layout parameters are not resolved
        // against the list.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_growing, null));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onBindItemView(final Holder holder, int position, final FeedingInfo.ResultsBean data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        // procedure time is shown shifted by 8 hours
        holder.tvDate.setText(new DateTime(data.getProcedure_time()).plusHours(8).toString("yyyy-MM-dd HH:mm:ss"));
        holder.tvContent.setText(data.getContent());
        final ArrayList<String> imgs = new ArrayList<>();
        // An images string without ";" becomes a one-element list, even when it is empty;
        // otherwise it is split by getImgsList.
        if (!data.getImages().contains(";")) {
            imgs.add(data.getImages());
        } else {
            imgs.addAll(getImgsList(data.getImages()));
        }
        ImageAdapter adapter = new ImageAdapter(imgs);
        holder.gridView.setAdapter(adapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, GalleryPreviewActivity.class);
                GalleryConfig config = new GalleryConfig();
                config.setData(imgs);
                config.setSave(true);
                config.setShowInfo(false);
                config.setPosition(position);
                // loc is sized by the image count, so the animation origin is only read and set
                // when the record has two or more images. getLocationInWindow fills the first two
                // slots with the tapped cell's x and y in the window.
                int[] loc = new int[imgs.size()];
                if (loc.length > 1) {
                    view.getLocationInWindow(loc);
                    config.setAnim(loc[0], loc[1], view.getWidth(), view.getHeight());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("intent_data", config);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Splits on ";" with String.split, which drops trailing empty strings: "a.jpg;b.jpg;" gives
     * two entries, while "a.jpg;;b.jpg" keeps an empty middle entry.
     */
    public ArrayList<String> getImgsList(String imgs) {
        ArrayList<String> imglist = new ArrayList<>();
        String[] img = imgs.split(";");
        imglist.addAll(Arrays.asList(img));
        return imglist;
    }

    @Override
    public void onPull(PullBase<ListView> pullBase, boolean isPullDown) {
        // The pull indicator is completed at once. Pulling down reloads page 1; pulling up fetches
        // the next page.
        mListView.complete();
        loadData(isPullDown);
    }

    public void loadData(boolean refresh) {
        // Only a refresh hides the list behind the loading layout and clears the adapter; a
        // load-more keeps the existing rows visible while the animation runs.
        if (refresh) {
            page = 1;
            mListView.setVisibility(View.GONE);
            load_layout.setVisibility(View.VISIBLE);
            getAdapter().clear();
        } else {
            page++;
        }
        animationDrawable = (AnimationDrawable) progress.getDrawable();
        animationDrawable.start();
        HttpParams httpParams = new HttpParams("https://api.example/api/pigs/" + id + "/procedures/");
        httpParams.addParameter("page", page + "");
        // Ten records per page, with both values sent as strings.
        httpParams.addParameter("size", 10 + "");
        httpParams.setHeader(getHeader());
        httpParams.noCache();
        request(httpParams, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String result, boolean success) {
                mListView.setVisibility(View.VISIBLE);
                load_layout.setVisibility(View.GONE);
                // The empty view is hidden first and shown again only when page 1 returns no
                // records; an empty later page adds nothing.
                mListView.showEmptyView(false);
                animationDrawable.stop();
                try {
                    FeedingInfo info = JsonUtils.jsonToObject(result, FeedingInfo.class);
                    // A null parse result, a null results list or an empty list all count as no
                    // data.
                    if (info != null && info.getResults() != null && info.getResults().size() > 0) {
                        getAdapter().add(info.getResults());
                    } else {
                        if (page == 1) {
                            mListView.showEmptyView(true);
                        }
                    }
                } catch (JsonException e) {
                    e.printStackTrace();
                    // A failed or unparseable next page is asked for again by the next load-more.
                    if (!refresh) page--;
                }
            }
        });
    }

    /**
     * Holds the views of one record row; the row layout itself is inflated in onMakeViewHolder.
     */
    @ContentView(0)
    public static class Holder extends ViewHolder {
        TextView tvDate;
        TextView tvContent;
        MyGridView gridView;
        View line;
        RelativeLayout rl;

        public Holder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            gridView = (MyGridView) itemView.findViewById(R.id.gv);
            line = itemView.findViewById(R.id.ll_view);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
        }
    }

    /**
     * Adapter for one record's image grid; a new one is created on each bind with that record's
     * URL list.
     */
    public class ImageAdapter extends BaseAdapter {
        List<String> imgs = new ArrayList<>();

        public ImageAdapter(List<String> imgs) {
            // Keeps the caller's list rather than copying it, so the grid click handler and the
            // adapter read the same list.
            this.imgs = imgs;
        }

        public List<String> getImgs() {
            return imgs;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public Object getItem(int position) {
            return imgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call and convertView is not reused; each cell
            // loads its image from its URL through Tools.loadImage.
            convertView = LayoutInflater.from(MyPigAct.this).inflate(R.layout.item_img, null);
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
            Tools.loadImage(MyPigAct.this, imgs.get(position), iv);
            return convertView;
        }

    }
}
