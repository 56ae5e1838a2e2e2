/* Stand-in for the private com.futils library: what GalleryPreviewActivity shows (extra "intent_data"). */
package com.futils.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GalleryConfig implements Serializable {

    private ArrayList<String> data = new ArrayList<>();
    private int position;
    private boolean save;
    private boolean showInfo;
    private int[] anim;

    public void setData(List<String> data) {
        this.data = new ArrayList<>(data);
    }

    public ArrayList<String> getData() {
        return data;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /** Kept only: the stand-in offers no saving. */
    public void setSave(boolean save) {
        this.save = save;
    }

    /** Shows "n/total" over the pictures. */
    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    /** Kept only: the stand-in opens without the zoom-in animation. */
    public void setAnim(int x, int y, int width, int height) {
        anim = new int[]{x, y, width, height};
    }
}
