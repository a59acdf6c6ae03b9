package com.quatetec.plugin.utils;

import java.io.Closeable;

public class UrlHelper {
    /**
     * The channel server's path of a channel; "" gives the channel list.
     */
    public static String getPath(String channelId) {
        return "/live/" + channelId;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
