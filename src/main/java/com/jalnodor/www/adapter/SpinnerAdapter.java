package com.jalnodor.www.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Rows of a drop-down filter list, one text per item; item 0 is the header label.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
