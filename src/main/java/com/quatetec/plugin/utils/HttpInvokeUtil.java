/*
 * Resolves the host's loader class once through the app's class loader, then calls its static
 * getChannelBytes reflectively.
 */
package com.quatetec.plugin.utils;

import com.quatetec.plugin.sources.ReflectInvoker;

/**
 * The host's own channel loader, when the host app has one.
 */
public class HttpInvokeUtil {
    /**
     * False after a failed init; without a successful init, getChannelBytes has no class to call
     * and fails.
     */
    public static boolean hasClass;

    private static Class<?> httpInvoke;

    public static void init() {
        try {
            httpInvoke = SecurityTimeUtil.getAppContext().getClassLoader()
                    .loadClass("com.quatetec.tvsdk.http.HttpInvoke");
            hasClass = true;
        } catch (Throwable t) {
            hasClass = false;
        }
    }

    public static byte[] getChannelBytes(String url) throws Exception {
        return (byte[]) ReflectInvoker.invoke(null, httpInvoke, "getChannelBytes", new Object[]{url});
    }
}
