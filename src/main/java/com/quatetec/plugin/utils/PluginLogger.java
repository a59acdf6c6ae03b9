/*
 * Sends info and error entries to one private method, which forwards them to LogManager only while
 * the static debug flag is on; forms without a tag use the tag PluginLogger.
 */
package com.quatetec.plugin.utils;

import android.content.Context;

import com.quatetec.plugin.logging.LogManager;
import com.quatetec.plugin.logging.LogTarget;

/**
 * The plugin's log: silent until setDebug(true), then every entry goes to LogManager's sinks.
 */
public class PluginLogger {
    private static final String TAG = "PluginLogger";

    private static boolean debug;

    public static void init(Context context, boolean debug) {
        PluginLogger.debug = debug;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // Info entries go to the logcat-info target and errors to the logcat-error one; any
        // throwable travels with the entry.
        log(LogTarget.MEMO_LOGCAT_INFO, tag, msg, null);
    }

    public static void e(String msg, Throwable tr) {
        e(TAG, msg, tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(LogTarget.MEMO_LOGCAT_ERROR, tag, msg, tr);
    }

    private static void log(LogTarget target, String tag, String msg, Throwable tr) {
        // Checked on each call, so toggling debug affects only later entries.
        if (debug) {
            LogManager.getInstance().dispatch(target, tag, msg, tr);
        }
    }
}
