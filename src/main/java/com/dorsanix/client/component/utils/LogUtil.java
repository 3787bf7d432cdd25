/*
 * Writes info-level log lines under a fixed or given tag.
 */
package com.dorsanix.client.component.utils;

import android.util.Log;

/**
 * 日志输出。
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into "null".
        Log.i(tag, String.valueOf(msg));
    }
}
