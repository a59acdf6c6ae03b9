package com.quatetec.plugin.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdProvider {
    /**
     * The device's ANDROID_ID; null or empty where it has none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
