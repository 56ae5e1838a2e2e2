/*
 * Builds the screen titled "买年猪". It creates a year-month-day picker dialog and fills b_list with
 * three inflated item rows. Tapping sel_time opens the picker once getList has built it. The
 * chosen date is written into sel_time as yyyy-MM-dd, and the text and its underline turn red.
 * getData posts a status filter with the shared header and no caching.
 */
package com.jalnodor.www.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.util.DateUtils;
import com.jalnodor.www.util.MyLog;

import java.text.SimpleDateFormat;

@ContentView(R.layout.act_buytime)
public class BuyTimeAct extends BaseAct implements OnDateSetListener {

    @ViewID(R.id.no_view)
    LinearLayout no_view;
    @ViewID(R.id.sel_time)
    TextView sel_time;
    @ViewID(R.id.sel_line)
    View sel_line;
    @ViewID(R.id.b_list)
    LinearLayout b_list;
    @ViewID(R.id.txt_benyue)
    TextView txt_benyue;
    @ViewID(R.id.no_txt)
    TextView no_txt;

    /**
     * Null until getList builds it in onViewCreated. things checks for null before showing it.
     */
    TimePickerDialog mDialogAll;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.sel_time:
                if (mDialogAll != null)
                    mDialogAll.show(getSupportFragmentManager(), "选择出栏时间");
                break;
        }

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("买年猪");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        getList();
        // Debug log only: the formatted start and end of the current month, joined by "=====".
        MyLog.loge(DateUtils.getDateToString(DateUtils.getTimesMonthmorning())+"====="+DateUtils.getDateToString(DateUtils.getTimesMonthnight()));
    }

    public void getList() {
        // The activity itself is the callback, so a confirmed date arrives in onDateSet. The
        // wheels are not cyclic and show year, month and day.
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setTitleStringId("选择时间")
                .setCyclic(false)
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();

        // Adds three copies of item_buytime to b_list. No data is bound to the rows here.
        for (int i = 0; i < 3; i++) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_buytime, null);
            b_list.addView(v);
        }
    }

    public void getData(String time) {
        HttpParams mParams = new HttpParams("https://app.example/mobile/pig/");
        mParams.setHeader(getHeader());
        mParams.noCache();
        // The request carries status=0 and is sent as a POST.
        mParams.addParameter("status", 0);
        mParams.post();
        request(mParams, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header header, String result, boolean isSuccess) {

            }
        });
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // The epoch milliseconds are formatted in the device's default time zone, for example a
        // pick on 5 March gives "…-03-05".
        sel_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(millseconds));
        // The same red is applied to the text and the underline to mark that a date has been
        // chosen.
        sel_time.setTextColor(Color.parseColor("#D64445"));
        sel_line.setBackgroundColor(Color.parseColor("#D64445"));

    }
}
