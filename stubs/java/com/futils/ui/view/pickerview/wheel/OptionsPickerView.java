/*
 * Stand-in for the private com.futils library: a one-wheel picker shown in place (show/hide set
 * its visibility). Turning the wheel reports to the scroll listener, the confirm text to the
 * select listener; both get a list holding the current option.
 */
package com.futils.ui.view.pickerview.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.futils.entity.Options;

import java.util.ArrayList;

public class OptionsPickerView extends LinearLayout {

    public interface OnOptionsSelectListener {
        void onOptionsSelected(ArrayList<Options> options);
    }

    private final NumberPicker mWheel;
    private ArrayList<Options> mItems = new ArrayList<>();
    private OnOptionsSelectListener mSelect;
    private OnOptionsSelectListener mScroll;
    private boolean mCyclic;

    public OptionsPickerView(Context context) {
        this(context, null);
    }

    public OptionsPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView ok = new TextView(context);
        ok.setText("确定");
        ok.setGravity(Gravity.END);
        ok.setPadding(pad, pad, pad, pad);
        ok.setOnClickListener(v -> report(mSelect));
        mWheel = new NumberPicker(context);
        mWheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        mWheel.setOnValueChangedListener((picker, oldVal, newVal) -> report(mScroll));
        addView(ok, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mWheel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void report(OnOptionsSelectListener listener) {
        if (listener != null && !mItems.isEmpty()) {
            ArrayList<Options> selected = new ArrayList<>();
            selected.add(mItems.get(mWheel.getValue()));
            listener.onOptionsSelected(selected);
        }
    }

    public void setPicker(ArrayList<Options> items) {
        mItems = items;
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(Math.max(0, names.length - 1));
        mWheel.setDisplayedValues(names.length > 0 ? names : null);
        mWheel.setValue(0);
        mWheel.setWrapSelectorWheel(mCyclic);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        mWheel.setWrapSelectorWheel(cyclic);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        mSelect = listener;
    }

    public void setOnOptionsScrollListener(OnOptionsSelectListener listener) {
        mScroll = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }
}
