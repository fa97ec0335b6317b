/*
 * Reads the private preferences file named share_data. get looks the key up in getAll, so the
 * value comes back with whatever type was stored. defaultObject is returned only when the key is
 * absent.
 */
package com.garbetro.rc.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        Object value = getSp(context).getAll().get(key);
        return value != null ? value : defaultObject;
    }

    public static boolean contains(Context context, String key) {
        return getSp(context).contains(key);
    }
}
