package com.jalnodor.www.util;

import android.view.View;

/**
 * Passes a click on only when the previous passed click is at least a second old.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private long last;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - last >= 1000) {
            last = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
