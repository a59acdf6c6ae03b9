package com.quatetec.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Process;
import android.provider.Settings;


import com.quatetec.plugin.cache.ValueStore;
import com.quatetec.plugin.config.LiveConfigManager;
import com.quatetec.plugin.logging.LogManager;
import com.quatetec.plugin.logging.LogSink;
import com.quatetec.plugin.logging.LogTarget;
import com.quatetec.tvsdk.http.HttpInvoke;
import com.quatetec.tvsdk.p2p.P2PService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import channelserver.ChannelServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginAdminTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ChannelServer server;
    private P2PService p2p;

    @Before
    public void setUp() throws Exception {
        // The live folder holds index, the list that loadAllChannels should return, and cctv01,
        // the list that getStreams should return for that channel.
        File live = folder.newFolder("live");
        Files.write(new File(live, "index").toPath(), "[\"cctv01\"]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(live, "cctv01").toPath(), "[\"http://a/1.m3u8\"]".getBytes(StandardCharsets.UTF_8));
        server = new ChannelServer(folder.getRoot());
        // Waits until the spider has started, so every test begins with P2P up.
        p2p = HostPlayer.startUp(app);
        PluginAdmin.addParams("host_base_domain", server.base());
    }

    @After
    public void tearDown() {
        // Runs after each test, even one that already shut the plugin down itself.
        PluginAdmin.shutDown();
        server.stop();
    }

    @Test
    public void startUpLoadsTheHostPlayerAndStartsTheSpider() {
        // initSce is the first call the host player gets, since startUp clears the call list
        // beforehand.
        assertEquals("initSce", HostPlayer.calls.get(0));
        assertTrue(p2p.started);
        PluginAdmin.shutDown();
        assertFalse(p2p.started);
    }

    @Test
    public void paramsReachTheValueStore() {
        Map<String, String> first = new HashMap<>(Collections.singletonMap("regions", "cn"));
        PluginAdmin.initParams(first);
        // The second map lacks regions, yet regions stays cn, so initParams is expected to add to
        // the stored params rather than replace them.
        PluginAdmin.initParams(Collections.singletonMap("k", "v"));
        assertEquals("cn", PluginAdmin.getRegions());
        assertEquals("v", ValueStore.getString("k"));
        Map<String, String> track = Collections.singletonMap("t", "1");
        PluginAdmin.setTrackParams(track);
        // The map is expected to be stored as the same object, not a copy.
        assertSame(track, ValueStore.getTrackParams());
        Map<String, List<String>> streams = Collections.singletonMap("c", Collections.singletonList("u"));
        PluginAdmin.setCustomChannelStreams(streams);
        assertSame(streams, ValueStore.getListValues());
    }

    @Test
    public void channelDataComesFromTheChannelServer() {
        assertEquals("[\"cctv01\"]", new String(PluginAdmin.loadAllChannels(), StandardCharsets.UTF_8));
        assertEquals("[\"http://a/1.m3u8\"]", new String(PluginAdmin.getStreams(app, "cctv01"), StandardCharsets.UTF_8));
    }

    @Test
    public void theHostLoaderAndTheLiveConfigComeFirst() {
        // A non-null reply lets the host loader answer first; the URL it gets is the channel-list
        // path, the base plus /live/.
        HttpInvoke.reply = new byte[]{1};
        try {
            assertArrayEquals(new byte[]{1}, PluginAdmin.loadAllChannels());
            assertEquals(server.base() + "/live/", HttpInvoke.lastUrl);
        } finally {
            HttpInvoke.reply = null;
        }
        // Makes host_base_domain unusable, so the loads below succeed only through the live
        // config's channel value.
        PluginAdmin.addParams("host_base_domain", "http://127.0.0.1:1");
        new LiveConfigManager(app).putValue("channel", server.base());
        assertEquals("[\"cctv01\"]", new String(PluginAdmin.loadAllChannels(), StandardCharsets.UTF_8));
        assertEquals("[\"http://a/1.m3u8\"]", new String(PluginAdmin.getStreams(app, "cctv01"), StandardCharsets.UTF_8));
    }

    @Test
    public void noChannelServerGivesNull() {
        // With the server down, the fetch fails and comes back as null rather than an exception.
        server.stop();
        assertNull(PluginAdmin.loadAllChannels());
        assertNull(PluginAdmin.getStreams(app, "cctv01"));
    }

    @Test
    public void datesFollowTheChannelServersDate() throws Exception {
        // Port 0 picks a free port; the thread answers one request with a fixed Date header, which
        // HttpRequest.bytes passes on as the server time.
        try (ServerSocket dated = new ServerSocket(0)) {
            PluginAdmin.addParams("host_base_domain", "http://127.0.0.1:" + dated.getLocalPort());
            new Thread(() -> {
                try (Socket socket = dated.accept(); OutputStream out = socket.getOutputStream()) {
                    // Reads the request once, without parsing it, before replying.
                    socket.getInputStream().read(new byte[4096]);
                    out.write(("HTTP/1.1 200 OK\r\nDate: Thu, 11 Jan 2024 06:00:00 GMT\r\n"
                            + "Content-Length: 2\r\nConnection: close\r\n\r\n[]").getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                }
            }).start();
            assertEquals("[]", new String(PluginAdmin.loadAllChannels(), StandardCharsets.UTF_8));
        }
        assertEquals("douniucaijing", PluginAdmin.getStartChannelId(app));
        // The week list follows server time, not the device clock: seven entries, with index 3
        // carrying the day of the served Date.
        JSONArray week = new JSONArray(PluginAdmin.getProgramDateDataJsonStr(null));
        assertEquals(7, week.length());
        assertEquals("周一", week.getJSONObject(0).getString("week"));
        assertEquals("昨天", week.getJSONObject(2).getString("week"));
        assertEquals("今天", week.getJSONObject(3).getString("week"));
        assertEquals("01月11日", week.getJSONObject(3).getString("date"));
        assertEquals("周日", week.getJSONObject(6).getString("week"));
    }

    @Test
    public void theDeviceIdIsAddedToTheHeaders() {
        // There is no ANDROID_ID yet, so no header map comes back.
        assertNull(PluginAdmin.interceptorHeader(new HashMap<>()));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        assertEquals("d1", PluginAdmin.getHdDeviceId(app));
        // The id is added under the key hdDeviceid.
        assertEquals("d1", PluginAdmin.interceptorHeader(new HashMap<>()).get("hdDeviceid"));
    }

    @Test
    public void tsChannels() {
        assertTrue(PluginAdmin.isSupportTs("cntv_1"));
        assertTrue(PluginAdmin.isSupportTs("cctv13"));
        assertFalse(PluginAdmin.isSupportTs("cctv16"));
        // An empty id does not count as time-shift.
        assertFalse(PluginAdmin.isSupportTs(""));
    }

    @Test
    public void debugLogReachesLogcat() {
        List<String> received = new ArrayList<>();
        // Registers two sinks that record each message they receive; one reports itself enabled,
        // the other not.
        for (String name : new String[]{"enabled", "disabled"}) {
            LogManager.getInstance().register(new LogSink() {
                @Override
                public void log(LogTarget target, String tag, String msg, Throwable tr) {
                    received.add(name + ": " + msg);
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public boolean isEnabled() {
                    return name.equals("enabled");
                }
            });
        }
        PluginAdmin.setDebug(true);
        // Debug is on for c1 only, so the c2 play logs nothing, and logcat and the recorded list
        // each hold one c1 entry.
        PluginAdmin.playChannel("c1");
        PluginAdmin.setDebug(false);
        PluginAdmin.playChannel("c2");
        assertEquals(1, ShadowLog.getLogsForTag("PluginLogger").size());
        assertEquals("PluginAdmin playChannel:c1", ShadowLog.getLogsForTag("PluginLogger").get(0).msg);
        // The expected list names which of the two sinks records the entry.
        assertEquals(Collections.singletonList("disabled: PluginAdmin playChannel:c1"), received);
    }

    @Test
    public void theProxyBlockBypassesTheProxy() {
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", Integer.parseInt(server.base().replaceAll(".*:", "")))));
        // A direct connection to port 1 is expected to fail, so only a request that goes through
        // the proxy reaches the channel server.
        PluginAdmin.addParams("host_base_domain", "http://127.0.0.1:1");
        try {
            PluginAdmin.setProxyBlock(false);
            assertFalse(PluginAdmin.getProxyBlock());
            // With the block off, the library's default factory uses the proxy selector and
            // reaches the channel server.
            assertEquals("[\"cctv01\"]", new String(PluginAdmin.loadAllChannels(), StandardCharsets.UTF_8));
            PluginAdmin.setProxyBlock(true);
            // With the block on, the connection goes straight to port 1 and the load gives null.
            assertNull(PluginAdmin.loadAllChannels());
        } finally {
            // Restores the process-wide selector so later tests connect normally.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void attachAppTracksActivities() {
        // The tracker logs through PluginLogger, so debug must be on for its entries to reach
        // logcat.
        PluginAdmin.setDebug(true);
        PluginAdmin.attachApp(app);
        Robolectric.buildActivity(Activity.class).create();
        // Creating one activity gives one onActivityCreated entry.
        assertEquals(1, ShadowLog.getLogsForTag("ActivityLifecycle").size());
        PluginAdmin.detachApp(app);
        // After detachApp a second activity adds no entry, so the count stays at 1.
        Robolectric.buildActivity(Activity.class).create();
        PluginAdmin.setDebug(false);
        assertEquals(1, ShadowLog.getLogsForTag("ActivityLifecycle").size());
    }

    @Test
    public void checkXXXEndsAnUnsignedApp() {
        PluginAdmin.checkXXX();
        // checkXXX is expected to kill the process in this Robolectric app; ShadowProcess records
        // the kill instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
