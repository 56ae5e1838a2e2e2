/* Stand-in for the private com.futils library: pull-to-refresh ScrollView; XML children go inside the ScrollView. */
package com.futils.ui.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.futils.ui.view.pull.base.PullBase;

public class PullScrollView extends PullBase<ScrollView> {

    public PullScrollView(Context context) {
        super(context);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }
}
