/*
 * Process-wide registry of log sinks, created lazily through a holder class on the first
 * getInstance call. dispatch forwards each entry to the registered sinks in registration order and
 * discards any Throwable that a sink throws.
 */
package com.quatetec.plugin.logging;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogManager {
    private final Map<String, LogSink> sinks = new LinkedHashMap<>();

    private LogManager() {
    }

    private static class Holder {
        private static final LogManager INSTANCE = new LogManager();
    }

    public static LogManager getInstance() {
        return Holder.INSTANCE;
    }

    public void register(LogSink logSink) {
        // Keyed by getName, so a sink with an existing name replaces the earlier one while keeping
        // its original position.
        sinks.put(logSink.getName(), logSink);
    }

    public void dispatch(LogTarget target, String tag, String msg, Throwable tr) {
        if (sinks.isEmpty()) {
            return;
        }
        for (LogSink sink : sinks.values()) {
            // a sink reporting isEnabled() is skipped; the later sinks still receive the entry
            if (sink.isEnabled()) {
                continue;
            }
            try {
                sink.log(target, tag, msg, tr);
            } catch (Throwable e) {
            }
        }
    }
}
