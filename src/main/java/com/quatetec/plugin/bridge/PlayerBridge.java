/*
 * Relays playback commands and playback events to a player class that is found at run time by
 * name. loadPlayer must run first; it stores the class in a shared static field. Every other
 * method then passes that class, a null instance, a method name and a boxed argument array to
 * ReflectInvoker. Each method catches any Throwable and logs it, so failures never reach the
 * caller.
 */
package com.quatetec.plugin.bridge;

import android.content.Context;
import android.util.Log;

import com.quatetec.plugin.sources.ReflectInvoker;
import com.quatetec.plugin.utils.PluginLogger;
import com.quatetec.plugin.utils.SecurityTimeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards player calls by reflection to static methods of a dynamically loaded player class.
 */
public class PlayerBridge {
    private final static String TAG = "a";
    /**
     * Set by loadPlayer and read by every forwarding method; it stays null until a load succeeds.
     */
    private static Class<?> player;

    public PlayerBridge() {
    }

    public static void loadPlayer(String name) {
        // Only the first successful load counts: once the field is set, later calls with another
        // name keep the earlier class. A failed load leaves the field null, so a later call can
        // try again.
        if (player == null) {
            try {
                // Resolved through the class loader of the context that SecurityTimeUtil returns,
                // so the named class must be visible to that loader.
                player = SecurityTimeUtil.getAppContext().getClassLoader().loadClass(name);
            } catch (Throwable e) {
                PluginLogger.e("loadClass exp", e);
            }
        }
    }

    public static void setMediaCodec(int type) {
        try {
            // The int is autoboxed to an Integer inside the argument array.
            ReflectInvoker.invoke(null, player, "setMediaCodec", new Object[]{type});
        } catch (Throwable e) {
            PluginLogger.e("setMediaCodec exp", e);
        }
    }

    public static void notifyPlay() {
        try {
            // Event notifications such as this one pass an empty argument array, so the target
            // method receives no arguments.
            ReflectInvoker.invoke(null, player, "onPlay", new Object[0]);
        } catch (Throwable e) {
            PluginLogger.e("onPlay exp:", e);
        }
    }

    public static void notifyPlayStart() {
        try {
            ReflectInvoker.invoke(null, player, "onPlayStart", new Object[0]);
        } catch (Throwable e) {
            PluginLogger.e("onBufferStart exp:", e);
        }
    }

    public static void notifyPlayTimeShiftFail(){
        try {
            ReflectInvoker.invoke(null, player, "onPlayTimeShiftFail", new Object[0]);
        } catch (Throwable e) {
            PluginLogger.e("onPlayTimeShiftFail", e);
        }
    }

    public static void notifyStreamInvalid() {
        try {
            ReflectInvoker.invoke(null, player, "onStreamInvalid", new Object[0]);
        } catch (Throwable e) {
            PluginLogger.e("onStreamInvalid", e);
        }
    }

    public static void notifyStreamStart() {
        try {
            ReflectInvoker.invoke(null, player, "onStreamStart", new Object[0]);
        } catch (Throwable e) {
            PluginLogger.e("onBufferStart exp:", e);
        }
    }


    public static void stopPlayback() {
        try {
            ReflectInvoker.invoke(null, player, "stopPlayback", new Object[0]);
        } catch (Throwable e) {
            PluginLogger.e("stopPlayback exp:", e);
        }
    }

    public static void useHardPlayer() {
        try {
            ReflectInvoker.invoke(null, player, "useHardPlayer", new Object[0]);
        } catch (Throwable e) {
            PluginLogger.e("toggleHardNoPlay exp:", e);
        }
    }


    public static void useSoftPlayer() {
        try {
            ReflectInvoker.invoke(null, player, "useSoftPlayer", new Object[0]);
        } catch (Throwable e) {
            PluginLogger.e("toggleSoftNoPlay exp", e);
        }
    }


    public static void notifyBufferStart() {
        try {
            ReflectInvoker.invoke(null, player, "onBufferStart", new Object[0]);
        } catch (Throwable e) {
            PluginLogger.e("onBufferStart exp:", e);
        }
    }



    public static void initSce(Context ctx) {
        try {
            // The context is passed through unchanged as the only argument.
            ReflectInvoker.invoke(null, player, "initSce", new Object[]{ctx});
        } catch (Throwable e) {
            PluginLogger.e("sce exp:", e);
        }
    }

    public static void setVideoPath(String url, Map<String, String> extension) {
        try {
            // Nulls are replaced before the call, so the target always receives a non-null URL and
            // map; for example, a null url arrives as an empty string.
            if (url == null) url = "";
            if (extension == null) extension = new HashMap<>();
            ReflectInvoker.invoke(null, player, "setVideoPath", new Object[]{url, extension});
        } catch (Throwable e) {
            PluginLogger.e("setVideoPath exp:", e);
        }
    }
    public static void seekTo(int time){
        try {
            ReflectInvoker.invoke(null, player, "seekTo", new Object[]{time});
        } catch (Throwable e) {
            PluginLogger.e("seekTo exp:", e);
        }
    }


    public static void notifyBufferEnd() {
        try {
            ReflectInvoker.invoke(null, player, "onBufferEnd", new Object[0]);
        } catch (Throwable e) {
            PluginLogger.e("onBufferEnd exp", e);
        }
    }

    public static void playError(String url, int focus, String msg) {
        try {
            // Arguments keep the order url, focus, msg, with focus boxed to an Integer.
            ReflectInvoker.invoke(null, player, "playError", new Object[]{url, focus, msg});
        } catch (Throwable e) {
            PluginLogger.e("playError", e);
        }
    }
    public static void updateTsPlayTime(long time) {
        try {
             // The long time is boxed to a Long.
             ReflectInvoker.invoke(null, player, "updateTsPlayTime", new Object[]{time});
        } catch (Throwable e) {
            // Unlike the other methods, this one logs through android.util.Log with the TAG field
            // and an empty message instead of through PluginLogger.
            Log.e(TAG,"",e);
        }
    }

}
