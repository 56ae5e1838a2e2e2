/* Stand-in for the private com.futils library: a titled list of choices; picking one dismisses it. */
package com.futils.ui.window.interaction;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class MenuDialog extends Dialog {

    private final TextView mTitle;
    private final ListView mList;

    public MenuDialog(Context context, String... items) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setTextColor(0xFF333333);
        mTitle.setPadding(pad, pad, pad, pad);
        mTitle.setVisibility(View.GONE);
        mList = new ListView(context);
        mList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        box.addView(mTitle);
        box.addView(mList);
        setContentView(box);
        getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    /** position is the index of the picked item. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            listener.onItemClick(parent, view, position, id);
        });
    }
}
