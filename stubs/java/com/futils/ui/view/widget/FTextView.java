/* Stand-in for the private com.futils library: a plain TextView for layouts. */
package com.futils.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FTextView extends TextView {

    public FTextView(Context context) {
        super(context);
    }

    public FTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
