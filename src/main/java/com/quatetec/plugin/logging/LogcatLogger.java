/*
 * Sends entries to Android logcat at the level named by the target, under the caller's tag and
 * with the optional throwable.
 */
package com.quatetec.plugin.logging;

import android.util.Log;

public class LogcatLogger implements LogSink {
    @Override
    public void log(LogTarget target, String tag, String msg, Throwable tr) {
        // Each logcat level maps to one Log method; for example, MEMO_LOGCAT_WARN becomes
        // Log.w(tag, msg, tr). DISK falls to default and is ignored.
        switch (target) {
            case MEMO_LOGCAT_VERBOSE:
                Log.v(tag, msg, tr);
                break;
            case MEMO_LOGCAT_DEBUG:
                Log.d(tag, msg, tr);
                break;
            case MEMO_LOGCAT_INFO:
                Log.i(tag, msg, tr);
                break;
            case MEMO_LOGCAT_WARN:
                Log.w(tag, msg, tr);
                break;
            case MEMO_LOGCAT_ERROR:
                Log.e(tag, msg, tr);
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        return LogcatLogger.class.getSimpleName();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
