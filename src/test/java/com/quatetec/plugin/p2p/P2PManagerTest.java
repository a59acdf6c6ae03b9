/*
 * Checks that PluginAdmin's P2P manager drives the host P2PService through its IP2PSpider binder.
 * setUp starts the host and keeps the returned service, whose started, timeout and playing fields
 * the tests read directly. A p2p link is crawled into an http URL before the player gets it, and
 * shutdown stops the service and unbinds. Further tests cover a failed crawl, the limit on
 * rebinding after lost connections, and calls marshalled through the binder proxy.
 */
package com.quatetec.plugin.p2p;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetec.plugin.HostPlayer;
import com.quatetec.plugin.PluginAdmin;
import com.quatetec.tvsdk.p2p.P2PService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class P2PManagerTest {
    private static final String LINK = "p2p://127.0.0.1:8090/live.m3u8";

    private final Application app = RuntimeEnvironment.getApplication();
    private P2PService service;

    @Before
    public void setUp() throws Exception {
        // This is the same service instance the manager is bound to, so its fields show what the
        // manager sent.
        service = HostPlayer.startUp(app);
    }

    @After
    public void tearDown() {
        PluginAdmin.shutDown();
    }

    /**
     * Builds a one-stream channel "c" holding just this link.
     */
    private static void play(String link) {
        PluginAdmin.setCustomChannelStreams(Collections.singletonMap("c", Collections.singletonList(link)));
        PluginAdmin.playChannel("c");
    }

    @Test
    public void theSpiderServesTheManager() {
        assertTrue(service.started);
        // The timeout passes through the binder to the service's timeout field.
        P2PManager.getInstance().setTimeout(3000);
        assertEquals(3000, service.timeout);
        PluginAdmin.shutDown();
        assertFalse(service.started);
        assertFalse(P2PManager.getInstance().isConnected());
        // The manager implementation is itself the ServiceConnection, and shutDown unbinds it.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(P2PManagerImpl.getInstance()));
    }

    @Test
    public void aP2pStreamIsCrawledBeforeItPlays() {
        play(LINK);
        // The prefix ends with a space because the track params follow the URL.
        assertTrue(HostPlayer.calls.stream().anyMatch(c -> c.startsWith("setVideoPath http://127.0.0.1:8090/live.m3u8 ")));
        assertEquals(Collections.singleton(LINK), service.playing);
        // Stopping the channel asks the service to stopPlay the crawled link.
        PluginAdmin.stopChannel();
        assertTrue(service.playing.isEmpty());
    }

    @Test
    public void aFailedCrawlIsAFailedStream() {
        PluginAdmin.shutDown();
        // After shutDown the singleton's crawl gives "", while a new, unbound manager gives null.
        // Either way, playing the link then fails at once without a setVideoPath.
        assertEquals("", P2PManager.getInstance().crawl(LINK));
        assertNull(new P2PManager().crawl(LINK));
        HostPlayer.calls.clear();
        play(LINK);
        assertEquals(Arrays.asList("setMediaCodec 0", "onPlay", "playError " + LINK + " 0", "onStreamInvalid"), HostPlayer.calls);
    }

    @Test
    public void aLostConnectionRebindsAtMostFiveTimes() {
        List<Boolean> connected = new ArrayList<>();
        // Each disconnect queues a rebind that runs when the main looper idles. The first five
        // reconnect and the sixth stays disconnected.
        for (int i = 0; i < 6; i++) {
            P2PManagerImpl.getInstance().onServiceDisconnected(null);
            shadowOf(Looper.getMainLooper()).idle();
            connected.add(P2PManager.getInstance().isConnected());
        }
        assertEquals(Arrays.asList(true, true, true, true, true, false), connected);
    }

    @Test
    public void aRemoteBinderGoesThroughTheProxy() throws RemoteException {
        final IBinder local = service.onBind(null);
        // Wrapping the stub in a plain Binder that forwards transact makes asInterface return the
        // proxy, so each call is marshalled through Parcels.
        IP2PSpider remote = IP2PSpider.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        });
        assertFalse(remote instanceof IP2PSpider.Stub);
        assertEquals("http://127.0.0.1:8090/live.m3u8", remote.crawl(LINK));
        remote.setTimeout(7);
        assertEquals(7, service.timeout);
        // stopPlay removes the link that crawl added to playing.
        remote.stopPlay(LINK);
        assertTrue(service.playing.isEmpty());
    }
}
