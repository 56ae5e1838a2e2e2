/*
 * Shows the user's profile screen. onResume reads the first row of the local userinfo table to
 * fill the avatar, the name and the role-dependent entries, or shows a login prompt when the table
 * is empty. A "loginsuc" broadcast triggers loadData, which requests the user's pigs one page at a
 * time and inflates one row per pig into pig_view; each row uses ImageAdapter for its picture
 * grid. One shared click listener routes the entries and rechecks the userinfo table, so protected
 * entries open the login screen when nobody is stored. Sharing opens a bottom dialog that dims the
 * host window until it is dismissed, and cache clearing wipes Glide's disk cache and the app's
 * cache directories.
 */
package com.jalnodor.www.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.app.FActivity;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.view.pull.PullScrollView;
import com.futils.ui.view.pull.base.PullBase;
import com.futils.ui.view.widget.RoundImageView;
import com.futils.ui.window.interaction.InteractionDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.jalnodor.www.R;
import com.jalnodor.www.act.AboutUsAct;
import com.jalnodor.www.act.CouponAct;
import com.jalnodor.www.act.CustomUserInfoAct;
import com.jalnodor.www.act.LoginAct;
import com.jalnodor.www.act.MaterialsOrderAct;
import com.jalnodor.www.act.NMyPigListAct;
import com.jalnodor.www.act.NReservePigAct;
import com.jalnodor.www.act.OffLineListAct;
import com.jalnodor.www.act.PigDetailAct;
import com.jalnodor.www.base.BaseFrag;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.GetWindowWH;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 我的frag
 */
@ContentView(R.layout.frag_mine)
public class MineFrag extends BaseFrag implements PullBase.OnPullListener<ScrollView>
{
    @ViewID(R.id.head_view)
    LinearLayout head_view;//头像
    @ViewID(R.id.order_rl)
    RelativeLayout order_rl;//我的猪
    @ViewID(R.id.invite_rl)
    RelativeLayout invite_rl;//分享
    @ViewID(R.id.about_rl)
    RelativeLayout about_rl;//关于我们
    @ViewID(R.id.clear_rl)
    RelativeLayout clear_rl;//清除缓存
    @ViewID(R.id.mine_name)
    TextView mine_name;//名字
    @ViewID(R.id.my_pigtxt)
    TextView my_pigtxt;//我的猪
    @ViewID(R.id.pig_view)
    LinearLayout pig_view;//猪列表
    @ViewID(R.id.feed_view)
    LinearLayout feed_view;//没有喂猪
    @ViewID(R.id.to_feed)
    TextView to_feed;//去喂猪
    @ViewID(R.id.mine_head)
    RoundImageView mine_head;
    @ViewID(R.id.yhq_rl)
    RelativeLayout yhq_rl;
    @ViewID(R.id.materials_order)
    RelativeLayout materials_order;//饲料订单
    @ViewID(R.id.offline_rl)
    RelativeLayout offline_rl;//线下饲料店
    PullScrollView mListView;
    /**
     * Rows from the most recent userinfo query; only index 0 is ever read, as the current user.
     */
    List<UserInfoBean> user;
    /**
     * Kept as a field so the share dialog's cancel button in the click listener can dismiss it.
     */
    AlertDialog dialog;
    /**
     * One-based page number sent to the pigs endpoint; loadData resets it to 1 on refresh and
     * increments it otherwise.
     */
    int page = 1;


    @Override
    protected void onViewCreated(Bundle savedInstanceState)
    {
        // All entry views share the things listener, which switches on the view id.
        order_rl.setOnClickListener(things);
        invite_rl.setOnClickListener(things);
        about_rl.setOnClickListener(things);
        clear_rl.setOnClickListener(things);
        head_view.setOnClickListener(things);
        to_feed.setOnClickListener(things);
        yhq_rl.setOnClickListener(things);
        materials_order.setOnClickListener(things);
        offline_rl.setOnClickListener(things);
        mine_head.setOnClickListener(things);
        // The pull container is cast to PullScrollView, matching the ScrollView type parameter of
        // the OnPullListener this fragment implements.
        mListView = (PullScrollView) getPullView();
        mListView.setEmptyLabel("暂无数据");
        mListView.setOnPullListener(this);
        // Lets onBroadcastMessage receive the login action that triggers loadData.
        openBroadcastReceiver();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //1.获取数据库信息
        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        if (user.size() != 0)
        {
            //2.获取头像
            try
            {
                // If image loading throws, the catch falls back to the bundled default avatar.
                Tools.loadImage(mContext, user.get(0).getAvatar(), mine_head);
            } catch (Exception e)
            {
                e.printStackTrace();
                mine_head.setImageResource(R.drawable.my_default_head);
            }
            mine_name.setText(user.get(0).getUsername());
            my_pigtxt.setVisibility(View.GONE);
            // user types 3 and 1 see the feed order and offline store entries
            if (user.get(0).getUtype() == 3 || user.get(0).getUtype() == 1)
            {
                materials_order.setVisibility(View.VISIBLE);
                offline_rl.setVisibility(View.VISIBLE);
            } else
            {
                materials_order.setVisibility(View.GONE);
                offline_rl.setVisibility(View.GONE);
            }
        } else
        {
            // Logged-out state: a default avatar, a tap-to-login label, and both the pig list and
            // the empty-list prompt hidden.
            offline_rl.setVisibility(View.GONE);
            mine_head.setImageResource(R.drawable.my_default_head);
            mine_name.setText("点击登录");
            my_pigtxt.setVisibility(View.GONE);
            feed_view.setVisibility(View.GONE);
            pig_view.setVisibility(View.GONE);
        }


    }


    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action)
    {
        super.onBroadcastMessage(context, intent, action);
        if ("loginsuc".equals(action))
        {
            // A successful login reloads page 1 from scratch, clearing any rows shown before.
            loadData(true);
        }
    }

    /**
     * 加载我的猪数据
     */
    public void loadData(boolean refresh)
    {
        // Refresh starts over at page 1 and removes existing rows; otherwise the next page's rows
        // are appended below the current ones.
        if (refresh)
        {
            page = 1;
            pig_view.removeAllViews();
        } else
        {
            page++;
        }
        // Nothing is requested when no user row is stored.
        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        if (user != null && user.size() > 0)
        {
            String uid = user.get(0).getId();
            HttpParams params = new HttpParams("https://piggery.example/api/users/" + uid + "/pigs/");
            params.addParameter("page", page);
            params.addParameter("size", "20");
            params.setHeader(getHeader());
            // Sets the hint text shown while the request is in flight; noCache asks for a fresh
            // response every time.
            params.setRequestHint("正在获取数据...");
            params.noCache();
            request(params, new HttpUtils.OnHttpListener<String>()
            {
                @Override
                public void onComplete(HttpParams params, Header headers, String res, boolean isSuc)
                {
                    // isSuc is not consulted; a body that fails to parse leaves data null, so no
                    // rows or prompts change.
                    mListView.setVisibility(View.VISIBLE);
                    ReserveListBean data = null;
                    try
                    {
                        data = JsonUtils.jsonToObject(res, ReserveListBean.class);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (data != null && data.getResults() != null)
                    {
                        if (data.getResults().size() > 0)
                        {
                            feed_view.setVisibility(View.GONE);
                            pig_view.setVisibility(View.VISIBLE);
                            for (final ReserveListBean.ResultsEntity bean : data.getResults())
                            {
                                // Each pig gets a freshly inflated row; rows are added straight to
                                // pig_view, not through an adapter.
                                View view = LayoutInflater.from(mContext).inflate(R.layout.item_mimepig, null);
                                TextView n_title = (TextView) view.findViewById(R.id.n_title);
                                TextView n_feedtime = (TextView) view.findViewById(R.id.n_feedtime);
                                MyGridView n_pic = (MyGridView) view.findViewById(R.id.n_pic);
                                TextView n_time = (TextView) view.findViewById(R.id.n_time);
                                TextView n_des = (TextView) view.findViewById(R.id.n_des);
                                // Statuses 0 to 3 always use the fixed label from pigstutas; from
                                // 4 upward the first procedure's content is shown, falling back to
                                // the label when there are no procedures.
                                if (bean.getStatus() < 4)
                                {
                                    n_title.setText(pigstutas(bean.getStatus()));
                                } else
                                {
                                    if (bean.getProcedures().size() > 0)
                                    {
                                        n_title.setText(bean.getProcedures().get(0).getContent());
                                    } else
                                    {
                                        n_title.setText(pigstutas(bean.getStatus()));
                                    }
                                }
                                // Html.fromHtml renders the age in red inside the sentence; an age
                                // of 12 shows as the fixed text with a red 12.
                                n_feedtime.setText(Html.fromHtml("已养<font color='#ff0000'>" + bean.getAge() + "</font>天"));
                                n_des.setText("妞妞编号：" + bean.getUuid() + "");
                                // The created time is parsed by Joda and shifted forward eight
                                // hours before formatting, so a parsed 02:30 is shown as 10:30.
                                String time = new DateTime(bean.getCreated()).plusHours(8).toString("yyyy-MM-dd HH:mm");
                                n_time.setText(time);
                                //4.加载图片
                                if (bean.getStatus() == 0)
                                {
                                    List<String> imgs = new ArrayList<>();
                                    imgs.add("duijie");
                                    ImageAdapter adapter = new ImageAdapter(imgs);
                                    n_pic.setAdapter(adapter);
                                } else
                                {
                                    // For other statuses only the first procedure's images are
                                    // shown; with no procedures the grid keeps its inflated
                                    // default state.
                                    if (bean.getProcedures().size() > 0)
                                    {
                                        n_pic.setVisibility(View.VISIBLE);
                                        List<String> imgs = new ArrayList<String>();
                                        // A value without ";" is one image, even when empty;
                                        // "a;;b" splits into "a", "" and "b", and the empty entry
                                        // gets the default picture.
                                        if (!bean.getProcedures().get(0).getImages().contains(";"))
                                        {
                                            imgs.add(bean.getProcedures().get(0).getImages());
                                        } else
                                        {
                                            imgs.addAll(getImgsList(bean.getProcedures().get(0).getImages()));
                                        }
                                        ImageAdapter adapter = new ImageAdapter(imgs);
                                        n_pic.setAdapter(adapter);
                                    }
                                }
                                view.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        // The whole bean travels in the Intent, so the detail
                                        // screen needs no second request.
                                        startActivity(new Intent(mContext, PigDetailAct.class)
                                                .putExtra("bean", bean));
                                    }
                                });

                                // The grid gets its own listener so that tapping an image opens
                                // the same detail screen as tapping the row.
                                n_pic.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                                    {
                                        startActivity(new Intent(mContext, PigDetailAct.class)
                                                .putExtra("bean", bean));

                                    }
                                });

                                pig_view.addView(view);
                            }
                        } else
                        {
                            // An empty page shows the feed prompt only on page 1; an empty later
                            // page leaves the rows already loaded.
                            if (page == 1)
                            {
                                feed_view.setVisibility(View.VISIBLE);
                                pig_view.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    //图片数组
    public List<String> getImgsList(String imgs)
    {
        List<String> imglist = new ArrayList<String>();
        imglist.addAll(Arrays.asList(imgs.split(";")));
        return imglist;
    }

    /**
     * 状态
     *
     * @param status
     */
    public String pigstutas(int status)
    {
        String s = "";
        switch (status)
        {
            case 0:
                s = "正在对接村民";
                break;
            case 1:
                s = "对接完成";
                break;
            case 2:
                s = "戴耳标中";
                break;
            case 3:
                s = "戴耳标完成";
                break;
            case 4:
                s = "生长中";
                break;
            case 5:
                s = "饲养完成";
                break;
        }
        return s;
    }

    /**
     * Adapter for a pig row's picture grid; each entry is an image URL, an empty string or the
     * status-0 marker.
     */
    public class ImageAdapter extends BaseAdapter
    {

        List<String> imgs = new ArrayList<String>();

        /**
         * The list is held as passed in, replacing the empty default list.
         */
        public ImageAdapter(List<String> imgs)
        {
            this.imgs = imgs;
        }

        public List<String> getImgs()
        {
            return imgs;
        }

        @Override
        public int getCount()
        {
            return imgs.size();
        }

        @Override
        public Object getItem(int i)
        {
            return imgs.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // Positions double as ids, since entries carry no ids of their own.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            // Standard holder pattern: inflate and tag a cell once, then reuse its ImageView when
            // the grid recycles convertView.
            ViewHolder mHolder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_img, viewGroup, false);
                mHolder = new ViewHolder();
                mHolder.iv = (ImageView) convertView
                        .findViewById(R.id.iv);
                convertView.setTag(mHolder);
            } else
            {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // An empty entry shows the default picture, the marker shows a local drawable, and
            // anything else is loaded as a URL through Tools.loadImage.
            if ("".equals(imgs.get(position)))
            {
                mHolder.iv.setImageResource(R.drawable.defult_pic);
            } else if ("duijie".equals(imgs.get(position)))
            {
                mHolder.iv.setImageResource(R.drawable.my_butt);
            } else
            {
                Tools.loadImage(mContext, imgs.get(position), mHolder.iv);
            }
            return convertView;
        }

        private class ViewHolder
        {

            ImageView iv;

        }
    }


    /**
     * Ends the pull indicator straight away; this handler issues no request.
     */
    @Override
    public void onPull(PullBase<ScrollView> view, boolean isRefresh)
    {
        mListView.complete();
    }


    View.OnClickListener things = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {     //1.获取数据库信息
            // Read on each click so the login check reflects the stored user at tap time, not at
            // the last resume.
            List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
            switch (view.getId())
            {
                // The avatar area and the avatar image both open profile editing when a user is
                // stored, or login otherwise.
                case R.id.head_view:
                    if (SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class).size() != 0)
                        startActivity(new Intent(mContext, CustomUserInfoAct.class));
                    else
                        startActivity(new Intent(mContext, LoginAct.class));
                    break;
                case R.id.order_rl://我的猪
                    if (user.size() > 0)
                        startActivity(new Intent(mContext, NMyPigListAct.class));
                    else
                        startActivity(new Intent(mContext, LoginAct.class));
                    break;
                // Sharing needs no stored user.
                case R.id.invite_rl://分享
                    showShareDialog();
                    break;
                case R.id.yhq_rl://优惠券
                    if (user.size() > 0)
                        startActivity(new Intent(mContext, CouponAct.class));
                    else
                        startActivity(new Intent(getActivity(), LoginAct.class));
                    break;
                case R.id.about_rl://关于我们
                    startActivity(new Intent(mContext, AboutUsAct.class));
                    break;
                case R.id.clear_rl://清除缓存
                    // Clearing runs only after the user confirms in this dialog; the left button
                    // just closes it.
                    final InteractionDialog clearDialog = new InteractionDialog(mContext);
                    clearDialog.setLeftBtnText("取消");
                    clearDialog.setRightBtnText("确定");
                    clearDialog.setMessageText("确认清除缓存吗？");
                    clearDialog.setTitle("清除缓存");
                    clearDialog.setOnRightListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            clearDialog.dismiss();
                            clearCache();
                        }
                    });
                    clearDialog.show();
                    break;
                case R.id.to_feed:
                    if (user.size() > 0)
                        startActivity(new Intent(mContext, NReservePigAct.class));
                    else
                        startActivity(new Intent(getActivity(), LoginAct.class));
                    break;
                case R.id.materials_order:
                    if (user.size() > 0)
                        startActivity(new Intent(mContext, MaterialsOrderAct.class));
                    else
                        startActivity(new Intent(getActivity(), LoginAct.class));
                    break;
                case R.id.mine_head:
                    if (SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class).size() != 0)
                        startActivity(new Intent(mContext, CustomUserInfoAct.class));
                    else
                        startActivity(new Intent(mContext, LoginAct.class));
                    break;
                // The offline store entry opens without a login check; onResume shows it only for
                // user types 1 and 3.
                case R.id.offline_rl:
                    startActivity(new Intent(mContext, OffLineListAct.class));
                    break;
            }
        }
    };

    /**
     * 分享
     */
    private void showShareDialog()
    {
        // mContext must be the host Activity, because it is cast to Activity here and below.
        int width = GetWindowWH.getWidth((Activity) mContext);
        final WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        // Dims the host window while the dialog is up; the dismiss listener below restores full
        // opacity.
        lp.alpha = 0.8f;
        ((Activity) mContext).getWindow().setAttributes(lp);
        dialog = new AlertDialog.Builder(mContext, R.style.MenuDialog).create();
        // show() comes before setContentView because the dialog installs its own layout when first
        // shown, and setting the content afterwards replaces it.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_sharelayout);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        // Stretches the dialog to the full screen width so it sits as a sheet along the bottom
        // edge.
        params.width = width;
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        window.findViewById(R.id.share_wx).setOnClickListener(click);//点击微信
        window.findViewById(R.id.share_circle).setOnClickListener(click);//点击朋友圈
        window.findViewById(R.id.cancel).setOnClickListener(click);
        // Runs however the dialog closes, whether by the cancel button or an outside touch, so the
        // dimming never outlives the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.alpha = 1f;

                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 分享点击事件的
     */
    View.OnClickListener click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                // Both share cases build the same web page card with the launcher icon as
                // thumbnail and differ only in the target platform; neither dismisses the dialog.
                case R.id.share_wx://微信好友
                    UMImage thumb = new UMImage(mContext, R.drawable.ic_launcher);
                    UMWeb web = new UMWeb("http://piggery.example");
                    web.setTitle("中国首家农村互联网共享养猪平台");
                    web.setThumb(thumb);
                    web.setDescription("农村慢养三百天，不喂食任何饲料添加剂，只饲喂自家种的蔬菜、玉米、红薯、南瓜等");
                    new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(web)
                            .setCallback(shareListener).share();
                    break;
                case R.id.share_circle://微信朋友圈
                    UMImage thumb2 = new UMImage(mContext, R.drawable.ic_launcher);
                    UMWeb web2 = new UMWeb("http://piggery.example");
                    web2.setTitle("中国首家农村互联网共享养猪平台");
                    web2.setThumb(thumb2);
                    web2.setDescription("农村慢养三百天，不喂食任何饲料添加剂，只饲喂自家种的蔬菜、玉米、红薯、南瓜等");
                    new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(web2)
                            .setCallback(shareListener).share();
                    break;
                case R.id.cancel:
                    // Dismissing fires the dismiss listener set in showShareDialog, which undims
                    // the window.
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Reports the share outcome with a long toast; the error toast appends the throwable's
     * message.
     */
    private UMShareListener shareListener = new UMShareListener()
    {
        @Override
        public void onStart(SHARE_MEDIA share_media)
        {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media)
        {
            Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable)
        {
            Toast.makeText(mContext, "分享失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media)
        {
            Toast.makeText(mContext, "分享取消", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 清除缓存
     */
    private void clearCache()
    {
        // The progress dialog opened here is dismissed in clearAllCache.
        showDialog();
        // Glide's clearDiskCache must not run on the main thread, so it gets its own thread; the
        // directory deletion below runs at the same time on the calling thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Glide.get(mContext).clearDiskCache();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
        // mContext is cast to FActivity, so the host must be one.
        clearAllCache(((FActivity) mContext).getBaseContext());
    }

    private void clearAllCache(Context context)
    {
        // The internal cache directory is deleted first, whatever the storage state.
        deleteDir(context.getCacheDir());
        // The external cache, the dialog dismissal and the success toast all happen only while
        // external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            deleteDir(context.getExternalCacheDir());
            dismissDialog();
            Toast.makeText(context, "清除成功！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes depth-first, because File.delete only removes an empty directory. It stops at the
     * first child that cannot be deleted and returns false, leaving the rest in place. A null
     * dir (no external cache) returns false.
     */
    private static boolean deleteDir(File dir)
    {
        if (dir != null && dir.isDirectory())
        {
            // Children are listed by name and resolved against this directory for the recursive
            // call.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
        // A plain file skips the loop and is deleted directly; a directory is deleted here once
        // its children are gone.
        return dir != null && dir.delete();
    }


}
