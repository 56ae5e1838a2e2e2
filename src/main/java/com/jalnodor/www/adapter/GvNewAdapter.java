/*
 * Backs a picture grid whose entries are image URLs or local paths, plus one marker entry equal to
 * IMG_ADD_TAG that is drawn as the add tile. getView binds each tile with Glide and attaches two
 * listeners: a long press that deletes the picture, and a click that previews or opens it or
 * offers camera and gallery. Deletions and picks reach the hosting activity by checking the
 * context against five activity types, so the host must be one of them to hear about them. The
 * list is the caller's own instance and is edited in place. initTag is written to PerfHelper
 * before every pick and before MyInfoNextAct removals.
 */
package com.jalnodor.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.futils.config.GalleryConfig;
import com.futils.ui.activity.GalleryPreviewActivity;
import com.futils.ui.window.interaction.InteractionDialog;
import com.futils.ui.window.interaction.MenuDialog;
import com.jalnodor.www.R;
import com.jalnodor.www.act.AddContentAct;
import com.jalnodor.www.act.AddContentOffLineAct;
import com.jalnodor.www.act.MineInfoAct;
import com.jalnodor.www.act.MyInfoNextAct;
import com.jalnodor.www.act.OutActivity;
import com.jalnodor.www.util.PerfHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 用于创建动态gridView的adapter
 */
public class GvNewAdapter extends BaseAdapter{

    /**
     * Held by reference, not copied, so removals and the re-added tile change the caller's list as
     * well.
     */
    ArrayList<String> list;
    Context context;
    /**
     * Saved under the PerfHelper key "initTag" for the host to read. The value "villager" also
     * changes what the preview receives.
     */
    String initTag = "";

    /**
     * Marker that identifies the add tile. It is compared with equals, so a real path equal to it
     * would be handled as the tile.
     */
    String IMG_ADD_TAG = "a";
    /**
     * Size at which a deletion re-appends a missing add tile. For example, with delCon 2 and list
     * [p1, p2, p3], deleting p1 leaves 2 entries and none is the tag, so the list becomes [p2, p3,
     * tag].
     */
    int delCon = 0;

    public GvNewAdapter(Context context, ArrayList<String> list,int delCon,String IMG_ADD_TAG,String initTag) {
        this.IMG_ADD_TAG = IMG_ADD_TAG;
        this.delCon = delCon;
        this.context = context;
        this.list = list;
        this.initTag = initTag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a placeholder, as getItemId does, so callers read entries from the list they
        // passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when no recycled view is given and caches both image views in a ViewHolder
        // tag, so rebinding just swaps the content and the listeners.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_createtrvel_pic_new,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.sel_img);
            viewHolder.del = (ImageView) convertView.findViewById(R.id.del);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listeners below capture this item and position. notifyDataSetChanged rebinds every
        // visible tile, which refreshes them after a removal.
        final String item = list.get(position);
        // The two branches differ only in their placeholder and error drawables: the add tile uses
        // add_pic and pictures use defult_pic. Both cache on disk and disallow hardware bitmaps.
        if(item.equals(IMG_ADD_TAG)){
            viewHolder.del.setVisibility(View.INVISIBLE);
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.add_pic)//默认占位图片
                    .error(R.drawable.add_pic)//错误的占位图片
                    .disallowHardwareConfig()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(list.get(position)).apply(options).into(viewHolder.imageView);
        }else{
            viewHolder.del.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.defult_pic)//默认占位图片
                    .error(R.drawable.defult_pic)//错误的占位图片
                    .disallowHardwareConfig()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(list.get(position)).apply(options).into(viewHolder.imageView);
        }
        // This overrides both visibility calls above, so the delete badge stays hidden on every
        // tile and pictures are removed only through the long press.
        viewHolder.del.setVisibility(View.GONE);
        viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only picture tiles open the delete dialog and consume the long press. The add
                // tile returns false and leaves the event unconsumed.
                if(!item.equals(IMG_ADD_TAG)) {
                    final InteractionDialog dialog = new InteractionDialog(context);
                    dialog.setLeftBtnText("取消");
                    dialog.setRightBtnText("确定");
                    dialog.setMessageText("确认删除此图");
                    dialog.setTitle("删除图片");
                    dialog.setOnRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The host receives the index before the local removal, while the list
                            // still holds the picture at that position.
                            if (context instanceof MineInfoAct) {
                                ((MineInfoAct) context).removeHeadList(position);
                            }
                            if (context instanceof MyInfoNextAct) {
                                PerfHelper.setInfo("initTag", initTag);
                                ((MyInfoNextAct) context).removeList(position);
                            }
                            if (context instanceof AddContentAct) {
                                ((AddContentAct) context).removePic(position);
                            }
                            if (context instanceof OutActivity) {
                                ((OutActivity) context).removePic(position);
                            }
                            if (context instanceof AddContentOffLineAct) {
                                ((AddContentOffLineAct) context).removePic(position);
                            }
                            list.remove(position);
                            // Restores the add tile when a deletion brings the size down to
                            // delCon. The scan stops it from being added a second time when the
                            // tag is still present.
                            if (list.size() == delCon) {
                                boolean hasAddTile = false;
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).equals(IMG_ADD_TAG)) {
                                        hasAddTile = true;
                                    }
                                }
                                if (!hasAddTile) {
                                    list.add(IMG_ADD_TAG);
                                }
                            }
                            // Redraws the grid so that each tile is rebound with its new position.
                            notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                    return true;
                }
                return false;
            }
        });
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The three checks are independent: an http: scheme, the add tag, and a local
                    // path prefix. An item that matches none of them does nothing on click.
                    if(item.startsWith("http:")){
                        Intent intent = new Intent(context, GalleryPreviewActivity.class);
                        GalleryConfig config = new GalleryConfig();
                        ArrayList<String> photos = new ArrayList<String>();
                        // Copies every entry but the add tile, which is always last when present.
                        // For "villager" the full list goes to the preview instead.
                        for(int i = 0;i<list.size();i++){
                            if(!list.get(i).equals(IMG_ADD_TAG)) photos.add(list.get(i));
                        }
                        if(!initTag.equals("villager")){
                            config.setData(photos);
                        }else{
                            config.setData(list);
                        }
                        config.setShowInfo(false);
                        config.setSave(true);
                        config.setPosition(position);
                        // NEW_TASK lets startActivity work even when the context is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("intent_data", config);
                        context.startActivity(intent);
                    }
                    // The menu opens only while the list holds fewer than 8 entries, the tile
                    // included. For example, 7 pictures plus the tile make 8, so tapping the tile
                    // then does nothing.
                    if(item.equals(IMG_ADD_TAG)&&list.size()<8){

                        final MenuDialog dialog = new MenuDialog(context,"拍照","从本地选择");
                        dialog.setTitle("添加图片");
                        dialog.show();
                        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PerfHelper.setInfo("initTag",initTag);
                                switch (position){
                                    case 0:
                                        if(context instanceof MineInfoAct){
                                            ((MineInfoAct)context).openCamera("avatar");
                                        }
                                        if(context instanceof MyInfoNextAct){
                                            ((MyInfoNextAct)context).openCamera("avatar");
                                        }
                                        if(context instanceof AddContentAct){
                                            ((AddContentAct)context).openCamera("avatar");
                                        }
                                        if(context instanceof OutActivity){
                                            ((OutActivity)context).openCamera("avatar");
                                        }
                                        if(context instanceof AddContentOffLineAct){
                                            ((AddContentOffLineAct)context).openCamera("avatar");
                                        }
                                        break;
                                    case 1:
                                        if(context instanceof MineInfoAct){
                                            ((MineInfoAct)context).openGallery("avatar");
                                        }
                                        if(context instanceof MyInfoNextAct){
                                            ((MyInfoNextAct)context).openGallery("avatar");
                                        }
                                        if(context instanceof AddContentAct){
                                            ((AddContentAct)context).openGallery("avatar");
                                        }
                                        if(context instanceof OutActivity){
                                            ((OutActivity)context).openGallery("avatar");
                                        }
                                        if(context instanceof AddContentOffLineAct){
                                            ((AddContentOffLineAct)context).openGallery("avatar");
                                        }
                                        break;
                                }
                            }
                        });
                    }
                    if(item.startsWith("/storage/")||item.startsWith("/sdcard")){
                        File file = new File(list.get(position));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://"+file.getPath()), "image/*");
                        context.startActivity(intent);
                    }
                }catch (Exception e){
                    // Any failure while building or starting these intents, such as no app
                    // handling the view intent, is printed and dropped, so the tap has no effect.
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    /**
     * Per-view cache of the picture view and the delete badge, stored in the convertView tag.
     */
    private class ViewHolder{
        ImageView imageView;
        ImageView del;
    }
}
