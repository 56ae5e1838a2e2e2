/*
 * Drives a side menu of fixed Chinese labels, where each label picks both its icon and its click
 * action by exact string match. Clicks open activities, show a bottom share sheet whose outcome is
 * reported through toasts, or clear caches after a confirm dialog. The context is cast to Activity
 * for sharing and to FActivity for the loading dialog and cache clearing, so the host has to be
 * both. The share sheet lives in the dialog field, which the shared click listener later
 * dismisses. Cache clearing shows the loading dialog, clears Glide's disk cache on a new thread,
 * and then recursively deletes the app cache directories.
 */
package com.jalnodor.www.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.futils.app.FActivity;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.ui.window.interaction.InteractionDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.jalnodor.www.R;
import com.jalnodor.www.act.AboutUsAct;
import com.jalnodor.www.act.LoginAct;
import com.jalnodor.www.act.MyPigListAct;
import com.jalnodor.www.act.OrderAct;
import com.jalnodor.www.act.ServiceAct;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.GetWindowWH;

import java.io.File;
import java.util.List;

public class LeftListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Labels in display order; unknown labels get text only and no action.
	 */
	List<String> mData;
	Context context;
	/**
	 * Created by showShareDialog. The cancel branch in click dismisses it, which works only after
	 * the sheet has been shown.
	 */
	AlertDialog dialog;
	TextView share_collect_txt;

	 public  LeftListAdapter(Context context,List<String> mData){
		 mInflater=LayoutInflater.from(context);
		 this.mData = mData;
		 this.context = context;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		// getItem and getItemId return placeholders, so callers read labels from mData.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder=null;
		 if(convertView==null) {
			 holder=new ViewHolder();
			 convertView=mInflater.inflate(R.layout.item_leftlist, null);
			 holder.title=(TextView)convertView.findViewById(R.id.title);
			 convertView.setTag(holder);
		 }else {
			 holder=(ViewHolder)convertView.getTag();
		 }
		 Drawable drawable;
		 holder.title.setText(mData.get(position));
		// setCompoundDrawables draws with the drawable's own bounds, so each icon is first sized
		// to its minimum width and height.
		if(mData.get(position).equals("我的妞妞")) {
			drawable = context.getResources().getDrawable(R.drawable.my_pig_2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.title.setCompoundDrawables(drawable, null, null, null);
		}else if(mData.get(position).equals("预订订单")){
			drawable = context.getResources().getDrawable(R.drawable.my_order);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.title.setCompoundDrawables(drawable, null, null, null);
		}else if(mData.get(position).equals("邀请好友")){
			drawable = context.getResources().getDrawable(R.drawable.my_invit);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.title.setCompoundDrawables(drawable, null, null, null);
		}else if(mData.get(position).equals("客服服务")){
			drawable = context.getResources().getDrawable(R.drawable.my_service);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.title.setCompoundDrawables(drawable, null, null, null);
		}else if(mData.get(position).equals("关于我们")){
			drawable = context.getResources().getDrawable(R.drawable.my_about);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.title.setCompoundDrawables(drawable, null, null, null);
		}else if(mData.get(position).equals("清除缓存")){
			drawable = context.getResources().getDrawable(R.drawable.my_clear);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.title.setCompoundDrawables(drawable, null, null, null);
		}
		 convertView.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // The label is read at click time through the position captured when the view was
				 // bound.
				 switch (mData.get(position)){
					 case "我的妞妞":
						 // Opens the list when the local userinfo table has at least one row, and
						 // the login screen otherwise.
						 List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
						 if(user.size() > 0){
							 context.startActivity(new Intent(context,MyPigListAct.class));
						 }else{
							 context.startActivity(new Intent(context,LoginAct.class));
						 }
					 	break;
					 case "预订订单":
					 	context.startActivity(new Intent(context,OrderAct.class));
					 	break;
					 case "邀请好友":
					 	showShareDialog();
					 	break;
					 case "客服服务":
					 	context.startActivity(new Intent(context,ServiceAct.class));
					 	break;
					 case "关于我们":
					 	context.startActivity(new Intent(context,AboutUsAct.class));
					 	break;
					 case "清除缓存":
						 // Clearing asks for confirmation first; only the right-hand confirm
						 // button runs clearCache.
						 final InteractionDialog dialog = new InteractionDialog(context);
						 dialog.setLeftBtnText("取消");
						 dialog.setRightBtnText("确定");
						 dialog.setMessageText("确认清除缓存吗？");
						 dialog.setTitle("清除缓存");
						 dialog.setOnRightListener(new View.OnClickListener() {
							 @Override
							 public void onClick(View v) {
								 dialog.dismiss();
								 clearCache();
							 }
						 });
						 dialog.show();
					 	break;
				 }
			 }
		 });
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView title;
	}

	private void showShareDialog(){
		// The screen width becomes the sheet width, so the sheet spans the full bottom edge.
		int width = GetWindowWH.getWidth((Activity) context);
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		// Fades the host window to 0.8 alpha while the sheet is up. The dismiss listener sets it
		// back to 1 on any dismissal, including outside touches and the cancel button.
		lp.alpha = 0.8f;
		((Activity) context).getWindow().setAttributes(lp);
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialog = new AlertDialog.Builder(context, R.style.MenuDialog).create();
		dialog.show();
		Window window = dialog.getWindow();

		window.setContentView(R.layout.item_sharelayout);
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		window.setAttributes(params);

		dialog.setCanceledOnTouchOutside(true);

		// 设置点击事件
		window.findViewById(R.id.share_wx).setOnClickListener(click);
		window.findViewById(R.id.share_circle).setOnClickListener(click);
		window.findViewById(R.id.cancel).setOnClickListener(click);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
				lp.alpha = 1f;
				((Activity) context).getWindow().setAttributes(lp);
				((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		});
	}

	/**
	 * Both share buttons send the same web card with the launcher icon as its thumbnail. They
	 * differ only in the target platform, WEIXIN or WEIXIN_CIRCLE, and the sheet stays open after
	 * sharing.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.share_wx:
					UMImage thumb =  new UMImage(context, R.drawable.ic_launcher);
					UMWeb web = new UMWeb("http://share.example");
					web.setTitle("中国首家农村互联网共享养猪平台");//标题
					web.setThumb(thumb);  //缩略图
					web.setDescription("农村慢养三百天，不喂食任何饲料添加剂，只饲喂自家种的蔬菜、玉米、红薯、南瓜等");//描述
					new ShareAction((Activity) context)
							.setPlatform(SHARE_MEDIA.WEIXIN)
							.withMedia(web).setCallback(shareListener).share();
					break;
				case R.id.share_circle:
					UMImage thumb2 =  new UMImage(context, R.drawable.ic_launcher);
					UMWeb web2 = new UMWeb("http://share.example");
					web2.setTitle("中国首家农村互联网共享养猪平台");//标题
					web2.setThumb(thumb2);  //缩略图
					web2.setDescription("农村慢养三百天，不喂食任何饲料添加剂，只饲喂自家种的蔬菜、玉米、红薯、南瓜等");
					new ShareAction((Activity) context)
							.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
							.withMedia(web2).setCallback(shareListener).share();

					break;
				case R.id.cancel:
					dialog.dismiss();
					break;
			}
		}
	};

	/**
	 * Reports the outcome from the share SDK as a long toast. The error toast appends the
	 * throwable's message.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(context, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Both methods cast the context to FActivity to show or hide its network loading dialog.
	 */
	public void showDialog() {
		((FActivity) context).showNetLoadingDialog();
	}

	public void dismissDialog() {
		((FActivity) context).hideNetLoadingDialog();
	}

	private void clearCache(){
		showDialog();
		// Glide's disk cache is cleared on a new thread. The directory deletion below runs right
		// away on the caller's thread and does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 这个只能在子线程中调用
				try {
					Glide.get(context).clearDiskCache();
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		}).start();
		// Uses the activity's base context to locate the app's cache directories.
		clearAllCache(((FActivity)context).getBaseContext());
	}

	private void clearAllCache(Context context) {
		// The internal cache is deleted first. The external cache is deleted only when external
		// storage reports MEDIA_MOUNTED.
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
			dismissDialog();
			Toast.makeText(context,"清除成功！",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Deletes depth first: each child, recursing into directories, and then the directory itself,
	 * because File.delete fails on a non-empty directory. It returns false at the first child that
	 * fails, returns false for null, and deletes a plain file directly. For example, cache/a/b.png
	 * is removed as b.png, then a, then cache.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir != null && dir.delete();
	}
}
