// Stand-in for the date/time picker library: which fields the picker shows.
package com.jzxiang.pickerview.data;

public enum Type {
    /** year, month, day, hour and minute */
    ALL,
    YEAR_MONTH_DAY
}
