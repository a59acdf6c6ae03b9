/*
 * A process-wide singleton that forwards every call to the P2PManagerImpl singleton once startUp
 * has run. Before that, the calls do nothing, crawl returns null and isConnected returns false, so
 * callers need no null checks.
 */
package com.quatetec.plugin.p2p;

import android.content.Context;

public class P2PManager implements IP2PManager {
    private static P2PManager INSTANCE = new P2PManager();

    public static P2PManager getInstance() {
        return INSTANCE;
    }

    private IP2PManager impl;

    @Override
    public String crawl(String link) {
        return impl != null ? impl.crawl(link) : null;
    }

    @Override
    public boolean isConnected() {
        return impl != null && impl.isConnected();
    }

    @Override
    public void setTimeout(long ms) {
        if (impl != null) {
            impl.setTimeout(ms);
        }
    }

    @Override
    public void shutDown() {
        if (impl != null) {
            impl.shutDown();
        }
    }

    @Override
    public void startUp(Context context) {
        // Each startUp fetches the same implementation singleton and starts it again with the
        // given Context.
        impl = P2PManagerImpl.getInstance();
        impl.startUp(context);
    }

    @Override
    public void stopPlay(String link) {
        if (impl != null) {
            impl.stopPlay(link);
        }
    }
}
