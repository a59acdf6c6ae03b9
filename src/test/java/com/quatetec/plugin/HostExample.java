/*
 * Walks the plugin through one host session and prints each step: start-up, channel loads from the
 * served directory, a play with a stream error and a switch, then stop and shut-down.
 */
package com.quatetec.plugin;

import android.app.Application;

import com.quatetec.plugin.p2p.P2PManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import channelserver.ChannelServer;

/**
 * Starts the plugin in a host, Robolectric: the host's player prints each call it gets, the P2P
 * stand-in is the host's service and the channel-server stand-in serves -Dchannels.
 * Not part of the plain test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // System properties supply the channel id, the served directory and, further down, the
        // comma-separated stream URLs.
        String channel = System.getProperty("channel");
        ChannelServer server = new ChannelServer(new File(System.getProperty("channels")));
        HostPlayer.echo = true;
        HostPlayer.startUp(app);
        System.out.println("startUp: P2P connected " + P2PManager.getInstance().isConnected());
        PluginAdmin.initParams(Collections.singletonMap("host_base_domain", server.base()));
        System.out.println("loadAllChannels: " + text(PluginAdmin.loadAllChannels()));
        System.out.println("getStreams(" + channel + "): " + text(PluginAdmin.getStreams(app, channel)));
        PluginAdmin.setCustomChannelStreams(Collections.singletonMap(channel,
                Arrays.asList(System.getProperty("streams").split(","))));
        System.out.println("playChannel(" + channel + ")");
        PluginAdmin.playChannel(channel);
        System.out.println("onPrepared");
        PluginAdmin.onPrepared();
        System.out.println("onError(1, 0)");
        // With streams a,b this error moves play to index 1, and nextStream's (1 + 1) % 2 wraps
        // back to 0; with one stream, the error ends in no stream left.
        PluginAdmin.onError(1, 0);
        PluginAdmin.nextStream();
        System.out.println("nextStream: now at stream " + PluginAdmin.getCurrentStreamIndex());
        System.out.println("stopChannel");
        PluginAdmin.stopChannel();
        // The line printed after this shows the P2P connection state once shut down.
        PluginAdmin.shutDown();
        System.out.println("shutDown: P2P connected " + P2PManager.getInstance().isConnected());
        server.stop();
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
