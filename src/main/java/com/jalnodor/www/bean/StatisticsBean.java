/*
 * Counts of pigs leaving the pen, filled from JSON. It covers today, this week and this month, the
 * latest week and month, plus totals already out and waiting to go out. Every field is an int with
 * a plain getter and setter, so a count never set reads 0. The sample above shows 6 for every
 * field, so it says nothing about how the counts relate.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;

@JSON
public class StatisticsBean extends Bean{

    /**
     * latest_month_out_pig_count : 6
     * latest_week_out_pig_count : 6
     * already_out_pig_count : 6
     * will_out_pig_count : 6
     * today_out_pig_count : 6
     * this_week_out_pig_count : 6
     * this_month_out_pig_count : 6
     */

    private int latest_month_out_pig_count; // 过去一月的出栏数量
    private int latest_week_out_pig_count; // 过去一周的出栏数量
    private int already_out_pig_count; // 已出栏/已完成
    private int will_out_pig_count; // 将出栏/已排队
    /**
     * These three counts are set independently; nothing here derives the week or month figure from
     * the daily one.
     */
    private int today_out_pig_count;
    private int this_week_out_pig_count;
    private int this_month_out_pig_count;

    public int getLatest_month_out_pig_count() {
        return latest_month_out_pig_count;
    }

    public void setLatest_month_out_pig_count(int latest_month_out_pig_count) {
        this.latest_month_out_pig_count = latest_month_out_pig_count;
    }

    public int getLatest_week_out_pig_count() {
        return latest_week_out_pig_count;
    }

    public void setLatest_week_out_pig_count(int latest_week_out_pig_count) {
        this.latest_week_out_pig_count = latest_week_out_pig_count;
    }

    /**
     * The already and will counts are separate values, and no total of the two is computed here.
     */
    public int getAlready_out_pig_count() {
        return already_out_pig_count;
    }

    public void setAlready_out_pig_count(int already_out_pig_count) {
        this.already_out_pig_count = already_out_pig_count;
    }

    public int getWill_out_pig_count() {
        return will_out_pig_count;
    }

    public void setWill_out_pig_count(int will_out_pig_count) {
        this.will_out_pig_count = will_out_pig_count;
    }

    public int getToday_out_pig_count() {
        return today_out_pig_count;
    }

    public void setToday_out_pig_count(int today_out_pig_count) {
        this.today_out_pig_count = today_out_pig_count;
    }

    public int getThis_week_out_pig_count() {
        return this_week_out_pig_count;
    }

    public void setThis_week_out_pig_count(int this_week_out_pig_count) {
        this.this_week_out_pig_count = this_week_out_pig_count;
    }

    public int getThis_month_out_pig_count() {
        return this_month_out_pig_count;
    }

    public void setThis_month_out_pig_count(int this_month_out_pig_count) {
        this.this_month_out_pig_count = this_month_out_pig_count;
    }


}
