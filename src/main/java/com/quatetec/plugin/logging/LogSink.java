/*
 * Contract for log outputs: getName keys registration, and isEnabled gates dispatch.
 */
package com.quatetec.plugin.logging;

public interface LogSink {
    void log(LogTarget target, String tag, String msg, Throwable tr);

    String getName();

    boolean isEnabled();
}
