package com.quatetec.tvsdk.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quatetec.plugin.p2p.IP2PSpider;

import java.util.HashSet;
import java.util.Set;

/**
 * A plain stand-in for the host app's P2P engine, not the engine: its binder is an
 * IP2PSpider.Stub that turns p2p://host:port/path into http://host:port/path and keeps the links
 * being played until stopPlay or shutDown.
 */
public class P2PService extends Service {
    public volatile boolean started;
    public long timeout;
    public final Set<String> playing = new HashSet<>();

    private final IP2PSpider.Stub spider = new IP2PSpider.Stub() {
        @Override
        public String crawl(String link) {
            playing.add(link);
            return link.replaceFirst("^p2p://", "http://");
        }

        @Override
        public void setTimeout(long ms) {
            timeout = ms;
        }

        @Override
        public void shutDown() {
            playing.clear();
            started = false;
        }

        @Override
        public void startUp() {
            started = true;
        }

        @Override
        public void stopPlay(String link) {
            playing.remove(link);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return spider;
    }
}
