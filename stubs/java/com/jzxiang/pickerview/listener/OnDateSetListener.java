// Stand-in for the date/time picker library: receives the picked instant in milliseconds.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog dialog, long millseconds);
}
