// Stand-in for the date/time picker library: a support DialogFragment with one NumberPicker per
// field (year, month, day, plus hour and minute for Type.ALL) and 取消/确定 buttons; 确定 hands
// the picked instant (device time zone, seconds zeroed) to OnDateSetListener.onDateSet.
package com.jzxiang.pickerview;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private OnDateSetListener callBack;
    private String title;
    private boolean cyclic = true;
    private long current = System.currentTimeMillis();
    private int themeColor;
    private Type type = Type.ALL;
    private NumberPicker[] pickers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(current);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(themeColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        Button ok = new Button(getContext());
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < pickers.length; i++) {
                    c.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
                }
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                dismiss();
                if (callBack != null) {
                    callBack.onDateSet(TimePickerDialog.this, c.getTimeInMillis());
                }
            }
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(getContext());
        // Any type other than ALL gets the same three wheels (year, month, day) in this stub. In
        // the library, the type picks the fields, so HOURS_MINS, for example, shows only hour and
        // minute wheels.
        pickers = new NumberPicker[type == Type.ALL ? 5 : 3];
        int year = c.get(Calendar.YEAR);
        int[][] ranges = {{year - 100, year + 100}, {1, 12}, {1, c.getActualMaximum(Calendar.DAY_OF_MONTH)},
                {0, 23}, {0, 59}};
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker p = new NumberPicker(getContext());
            p.setMinValue(ranges[i][0]);
            p.setMaxValue(ranges[i][1]);
            p.setValue(c.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            p.setWrapSelectorWheel(cyclic);
            wheels.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            pickers[i] = p;
        }
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar m = Calendar.getInstance();
                m.clear();
                m.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1);
                pickers[2].setMaxValue(m.getActualMaximum(Calendar.DAY_OF_MONTH));
                pickers[2].setWrapSelectorWheel(cyclic);
            }
        };
        pickers[0].setOnValueChangedListener(monthChanged);
        pickers[1].setOnValueChangedListener(monthChanged);
        root.addView(wheels);
        return root;
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public Builder setTitleStringId(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            dialog.cyclic = cyclic;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.current = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        /** Wheel colours and text size are not applied by the stand-in. */
        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
