/*
 * Runs an order form screen with a quantity counter, three options where only one can be selected,
 * and two delivery choices that hide or show the address rows. Clicks are routed by view id
 * through things(), which updates the shared counter num or the selection state of the image
 * views. onViewCreated sets up the title bar and then colours part of the ksdos text.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;

@ContentView(R.layout.act_topaytime)
public class ToPayTimeAct extends BaseAct {
    @ViewID(R.id.ksdos)
    TextView ksdos;
    @ViewID(R.id.show_addr)
    RelativeLayout show_addr;
    @ViewID(R.id.add_addr)
    RelativeLayout add_addr;
    @ViewID(R.id.tp_sel1)
    ImageView tp_sel1;
    @ViewID(R.id.tp_sel2)
    ImageView tp_sel2;
    @ViewID(R.id.tp_sel3)
    ImageView tp_sel3;
    @ViewID(R.id.order_num)
    TextView order_num;
    @ViewID(R.id.sendtype1)
    ImageView sendtype1;
    @ViewID(R.id.sendtype2)
    ImageView sendtype2;

    /**
     * Quantity shown in order_num; it starts at 1, cannot go below 0 through order_del, and
     * order_add has no upper limit.
     */
    int num = 1;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.order_add:
                num = num + 1;
                order_num.setText(String.valueOf(num));
                break;
            case R.id.order_del:
                // At 0 a delete click changes neither num nor the label, so 1 goes to 0 and then
                // stays at 0.
                if (num != 0) {
                    num = num - 1;
                    order_num.setText(String.valueOf(num));
                }
                break;
            case R.id.tp_sel1:
                // Clearing all three first leaves exactly one option selected after each click.
                cleanSel();
                tp_sel1.setSelected(true);
                break;
            case R.id.tp_sel2:
                cleanSel();
                tp_sel2.setSelected(true);
                break;
            case R.id.tp_sel3:
                cleanSel();
                tp_sel3.setSelected(true);
                break;
            // sendtype1 hides both address rows, and sendtype2 shows them, so add_addr can only be
            // clicked while sendtype2 is chosen.
            case R.id.sendtype1:
                sendtype1.setSelected(true);
                sendtype2.setSelected(false);
                add_addr.setVisibility(View.GONE);
                show_addr.setVisibility(View.GONE);
                break;
            case R.id.sendtype2:
                sendtype1.setSelected(false);
                sendtype2.setSelected(true);
                add_addr.setVisibility(View.VISIBLE);
                show_addr.setVisibility(View.VISIBLE);
                break;
            case R.id.add_addr:
                startActivity(new Intent(mContext, NewAddrAct.class));
                break;
            default:
                break;
        }

    }


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("提交订单");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        // Runs after the title bar setup, once the annotated views are bound.
        initView();
    }

    public void initView() {
        //设置color
        SpannableStringBuilder builder = new SpannableStringBuilder(ksdos.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#D64445"));
        // The span runs from character index 4 to the end, so the first four characters keep the
        // default colour; for a 10-character text, characters 4 to 9 are coloured. The text must
        // therefore hold at least four characters.
        builder.setSpan(colorSpan, 4, ksdos.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ksdos.setText(builder);
    }

    /**
     * Resets all three option images; things() calls it before marking the clicked one.
     */
    public void cleanSel() {
        tp_sel1.setSelected(false);
        tp_sel2.setSelected(false);
        tp_sel3.setSelected(false);
    }

}
