/*
 * Stand-in for the private com.futils library: a title, a message and two buttons, built in code.
 * The left button dismisses unless a listener replaces it; the right one does what its listener says.
 */
package com.futils.ui.window.interaction;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InteractionDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mLeft;
    private final TextView mRight;

    public InteractionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        mTitle = text(context, 18, pad);
        mMessage = text(context, 15, pad);
        LinearLayout row = new LinearLayout(context);
        mLeft = text(context, 16, pad);
        mRight = text(context, 16, pad);
        mRight.setTextColor(0xFFD64445);
        mLeft.setOnClickListener(v -> dismiss());
        row.addView(mLeft, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(mRight, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        box.addView(mTitle);
        box.addView(mMessage);
        box.addView(row);
        setContentView(box);
        getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView text(Context context, int sp, int pad) {
        TextView t = new TextView(context);
        t.setTextSize(sp);
        t.setTextColor(0xFF333333);
        t.setGravity(Gravity.CENTER);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setMessageText(String text) {
        mMessage.setText(text);
    }

    public void setLeftBtnText(String text) {
        mLeft.setText(text);
    }

    public void setRightBtnText(String text) {
        mRight.setText(text);
    }

    public void setOnLeftListener(View.OnClickListener listener) {
        mLeft.setOnClickListener(listener);
    }

    public void setOnRightListener(View.OnClickListener listener) {
        mRight.setOnClickListener(listener);
    }
}
