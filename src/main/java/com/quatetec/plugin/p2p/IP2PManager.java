/*
 * Operations for a P2P manager: start-up with a Context, timeout setting, crawling a link,
 * stopping play, a connection check and shut-down.
 */
package com.quatetec.plugin.p2p;

import android.content.Context;

public interface IP2PManager {
    String crawl(final String link);
    boolean isConnected();
    void setTimeout(long ms);
    void shutDown();
    void startUp(Context context);
    void stopPlay(final String link);
}
