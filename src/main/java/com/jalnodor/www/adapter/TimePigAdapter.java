package com.jalnodor.www.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 年华猪 product cells: one name per cell.
 */
public class TimePigAdapter extends ArrayAdapter<String> {

    public TimePigAdapter(Context context, ArrayList<String> names) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
