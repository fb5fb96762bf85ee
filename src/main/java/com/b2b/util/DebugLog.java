/*
 * Forwards messages to the Android log at error level.
 */
package com.b2b.util;

import android.util.Log;

/**
 * 日志输出
 */
public class DebugLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
