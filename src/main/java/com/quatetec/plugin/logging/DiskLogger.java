/*
 * A log sink registered under its simple class name that reports itself as disabled and matches
 * only the DISK target, taking no action for it.
 */
package com.quatetec.plugin.logging;

public class DiskLogger implements LogSink {
    @Override
    public void log(LogTarget target, String tag, String msg, Throwable tr) {
        switch (target) {
            case DISK:
                break;
        }
    }

    @Override
    public String getName() {
        return DiskLogger.class.getSimpleName();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
