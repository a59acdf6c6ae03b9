package com.quatetec.plugin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.quatetec.tvsdk.p2p.P2PService;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part in the tests and the example: its player class, whose static methods record
 * each call PlayerBridge makes (and print it when echo is on), and its start of the plugin.
 */
public class HostPlayer {
    public static final List<String> calls = new ArrayList<>();
    public static boolean echo;

    private static void record(String call) {
        calls.add(call);
        if (echo) {
            System.out.println("  player <- " + call);
        }
    }

    /**
     * Serves the P2P stand-in as the host's service, starts the plugin with this player class and
     * waits until the spider has started.
     */
    public static P2PService startUp(Application app) throws InterruptedException {
        P2PService service = Robolectric.setupService(P2PService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, "com.quatetec.tvsdk.p2p.P2PService"), service.onBind(null));
        calls.clear();
        PluginAdmin.startUp(app, HostPlayer.class.getName());
        for (int i = 0; i < 500 && !service.started; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return service;
    }

    public static void initSce(Context context) {
        record("initSce");
    }

    public static void setMediaCodec(int type) {
        record("setMediaCodec " + type);
    }

    public static void onPlay() {
        record("onPlay");
    }

    public static void onPlayStart() {
        record("onPlayStart");
    }

    public static void onPlayTimeShiftFail() {
        record("onPlayTimeShiftFail");
    }

    public static void onStreamInvalid() {
        record("onStreamInvalid");
    }

    public static void onStreamStart() {
        record("onStreamStart");
    }

    public static void stopPlayback() {
        record("stopPlayback");
    }

    public static void useHardPlayer() {
        record("useHardPlayer");
    }

    public static void useSoftPlayer() {
        record("useSoftPlayer");
    }

    public static void onBufferStart() {
        record("onBufferStart");
    }

    public static void onBufferEnd() {
        record("onBufferEnd");
    }

    public static void setVideoPath(String url, Map<String, String> extension) {
        record("setVideoPath " + url + " " + extension);
    }

    public static void playError(String url, int index, String msg) {
        record("playError " + url + " " + index);
    }

    public static void updateTsPlayTime(long time) {
        record("updateTsPlayTime " + time);
    }
}
