package com.jalnodor.www.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * App-wide string preferences. The Application class calls init once before any screen starts.
 */
public class PerfHelper {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("perf", Context.MODE_PRIVATE);
    }

    /** The stored string, or "" when the key was never set. */
    public static String getStringData(String key) {
        return sp.getString(key, "");
    }

    public static void setInfo(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /** Stores the list as one JSON array string. */
    public static void saveArray(String key, List<String> list) {
        setInfo(key, new JSONArray(list).toString());
    }

    /** Appends the strings stored by saveArray to out; nothing is added when none are stored. */
    public static void loadArray(String key, List<String> out) {
        try {
            JSONArray array = new JSONArray(getStringData(key));
            for (int i = 0; i < array.length(); i++) {
                out.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Nothing stored under this key yet.
        }
    }
}
