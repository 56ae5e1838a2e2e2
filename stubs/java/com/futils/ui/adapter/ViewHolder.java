/* Stand-in for the private com.futils library: holds one list row; FAdapter returns its view. */
package com.futils.ui.adapter;

import android.view.View;

public class ViewHolder {

    final View itemView;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
