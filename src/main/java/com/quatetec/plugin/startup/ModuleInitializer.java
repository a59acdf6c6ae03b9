/*
 * Registers a logcat sink and a disk sink with the shared LogManager, which PluginLogger's entries
 * are dispatched to.
 */
package com.quatetec.plugin.startup;

import com.quatetec.plugin.logging.DiskLogger;
import com.quatetec.plugin.logging.LogManager;
import com.quatetec.plugin.logging.LogcatLogger;

public class ModuleInitializer {
    public static void init() {
        LogManager.getInstance().register(new LogcatLogger());
        LogManager.getInstance().register(new DiskLogger());
    }
}
