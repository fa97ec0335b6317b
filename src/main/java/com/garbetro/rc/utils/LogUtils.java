/*
 * Forwards each tagged message to android.util.Log at the matching level, but only while openLog
 * is true.
 */
package com.garbetro.rc.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Set to false to drop the messages of all five methods.
     */
    private static boolean openLog = true; // 输出日志开关

    public static void LOGD(String tag, String msg) {
        if (openLog)
            Log.d(tag, msg);
    }

    public static void LOGV(String tag, String msg) {
        if (openLog)
            Log.v(tag, msg);
    }

    public static void LOGI(String tag, String msg) {
        if (openLog)
            Log.i(tag, msg);
    }

    public static void LOGW(String tag, String msg) {
        if (openLog)
            Log.w(tag, msg);
    }

    public static void LOGE(String tag, String msg) {
        if (openLog)
            Log.e(tag, msg);
    }

}
