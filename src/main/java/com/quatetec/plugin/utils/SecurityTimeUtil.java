/*
 * Holds the plugin's app context and estimates server time from the last Date the server sent,
 * using the device clock until one has arrived.
 */
package com.quatetec.plugin.utils;

import android.content.Context;
import android.os.SystemClock;

import com.quatetec.plugin.cache.ValueStore;

public class SecurityTimeUtil {
    private static Context appContext;
    /**
     * The channel server's last Date header and the elapsed-realtime clock when it came;
     * 0 until one has come.
     */
    private static long serverDate;
    private static long receivedAt;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setServerDate(long date) {
        serverDate = date;
        receivedAt = SystemClock.elapsedRealtime();
    }

    public static long getServerTime() {
        if (serverDate == 0) {
            return System.currentTimeMillis();
        }
        // Elapsed realtime ignores wall-clock changes: a Date of 1000000 received at elapsed 5000
        // and read at elapsed 8000 gives 1003000.
        return serverDate + SystemClock.elapsedRealtime() - receivedAt;
    }

    public static String getRegions() {
        return ValueStore.getString("regions");
    }
}
