/*
 * Log destinations and levels: the logcat levels map to android.util.Log calls, and DISK is
 * separate.
 */
package com.quatetec.plugin.logging;

public enum LogTarget {
    MEMO_LOGCAT_VERBOSE,
    MEMO_LOGCAT_DEBUG,
    MEMO_LOGCAT_INFO,
    MEMO_LOGCAT_WARN,
    MEMO_LOGCAT_ERROR,

    DISK,
}
