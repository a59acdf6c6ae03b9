package com.quatetec.tvsdk.http;

/**
 * The host app's own channel loader in the tests: answers reply, and nothing while that is null.
 */
public class HttpInvoke {
    public static byte[] reply;
    public static String lastUrl;

    public static byte[] getChannelBytes(String url) {
        lastUrl = url;
        return reply;
    }
}
