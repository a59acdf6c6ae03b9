/*
 * Static entry points for a live-TV playback plugin, run on Android. startUp stores the app
 * context, starts the spider service, loads the player bridge and modules, and makes one shared
 * PlayerDecoder the current decoder. Most playback methods forward to that decoder only once
 * startUp has set it, and otherwise return a fixed fallback such as -1, -100, false or null.
 * Parameters and custom stream maps are staged in ValueStore, and playChannel consumes and clears
 * them. Other helpers add a device-id header, load the channel list over HTTP, and build a
 * seven-day date strip from the server time.
 */
package com.quatetec.plugin;

import android.text.TextUtils;

import com.quatetec.plugin.bridge.PlayerBridge;
import com.quatetec.plugin.bridge.PlayerDecoder;
import com.quatetec.plugin.bridge.player.PlayerController;
import com.quatetec.plugin.bridge.options.PlayOptions;
import com.quatetec.plugin.sources.ReflectInvoker;
import com.quatetec.plugin.cache.ValueStore;
import com.quatetec.plugin.config.ConfigStore;
import com.quatetec.plugin.startup.ModuleInitializer;
import com.quatetec.plugin.verify.ChecksumVerifier;
import com.quatetec.plugin.spider.SpiderAgent;
import com.quatetec.plugin.utils.DeviceIdProvider;
import com.quatetec.plugin.utils.HttpInvokeUtil;
import com.quatetec.plugin.utils.HttpRequest;
import com.quatetec.plugin.utils.PluginLogger;
import com.quatetec.plugin.utils.SecurityTimeUtil;
import com.quatetec.plugin.utils.UrlHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginAdmin {

    /**
     * Holds the value last passed to setProxyBlock and starts as true; HttpRequest only receives
     * the setting when setProxyBlock is called.
     */
    private static boolean proxyBlock = true;

    /**
     * Single lazily created decoder shared by playTsChannel and startUp, so both paths act on the
     * same instance.
     */
    private static PlayerDecoder decoderInstance;

    /**
     * Assigned only in startUp; while it is null, each forwarding method below returns its
     * fallback instead of calling the decoder.
     */
    private static PlayerController currentDecoder;

    /**
     * Kept so that detachApp can unregister the same callback object that attachApp registered.
     */
    private static ActivityLifecycleTracker lifecycleTracker;

    public static void addParams(String key, String value) {
        ValueStore.putString(key, value);
    }

    /**
     * Registers only when the context is the Application itself; an Activity or any other context
     * is ignored and the tracker stays unset.
     */
    public static void attachApp(android.content.Context context) {
        if (context instanceof android.app.Application) {
            lifecycleTracker = new ActivityLifecycleTracker();
            ((android.app.Application) context).registerActivityLifecycleCallbacks(lifecycleTracker);
        }
    }

    public static int changeStreamByIndex(int index) {
        if (currentDecoder != null) {
            return ((PlayerDecoder) currentDecoder).changeStreamByIndex(index);
        } else {
            // -100 tells the caller that no decoder exists yet, as distinct from whatever index
            // result the decoder itself would return.
            return -100;
        }
    }

    public static void checkXXX() {
        ChecksumVerifier.verify();
    }

    /**
     * Unregisters the tracker created by attachApp; if attachApp never registered one, the field
     * passed here is still null.
     */
    public static void detachApp(android.content.Context context) {
        if (context instanceof android.app.Application) {
            ((android.app.Application) context).unregisterActivityLifecycleCallbacks(lifecycleTracker);
        }
    }

    public static String getCacheOffline(String str) {
        return null;
    }

    public static int getCurrentDecoder() {
        if (currentDecoder != null) {
            return ((PlayerDecoder) currentDecoder).getCurrentDecoder();
        } else {
            return -1;
        }
    }

    public static int getCurrentStreamIndex() {
        if (currentDecoder != null) {
            return ((PlayerDecoder) currentDecoder).getCurrentStreamIndex();
        } else {
            return -1;
        }
    }

    public static Map<String, List<String>> getCurrentStreams() {
        if (currentDecoder != null) {
            return ((PlayerDecoder) currentDecoder).getCurrentStreams();
        } else {
            return null;
        }
    }

    public static int getDefaultDecoder() {
        if (currentDecoder != null) {
            return ((PlayerDecoder) currentDecoder).getDefaultDecoder();
        } else {
            return -1;
        }
    }

    public static boolean getNeedRefreshRender() {
        return false;
    }

    public static String getHdDeviceId(android.content.Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }

    public static int getIsXDeviceState() {
        return 0;
    }

    /**
     * The argument is not read; the strip depends only on the server time and the default time
     * zone.
     */
    public static String getProgramDateDataJsonStr(String str) {
        try {

            JSONArray days = new JSONArray();

            long serverTime = SecurityTimeUtil.getServerTime();

            Calendar calendar = Calendar.getInstance(Locale.CHINA);

            String[] weekNames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日", "昨天", "今天"};
            // one week of days centred on today (index 3)
            for (int i = 0; i < 7; i++) {

                // The offset i-3 runs from -3 to +3 days, so i=0 is three days back and i=3 is
                // today. The int product peaks at 3*86,400,000 = 259,200,000, which fits in an int
                // before it is added to the long.
                long time = serverTime + (i - 3) * 24 * 60 * 60 * 1000;
                calendar.setTimeInMillis(time);

                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                int weekIndex;
                // Yesterday and today get the fixed labels at indices 7 and 8. Every other day
                // maps DAY_OF_WEEK (Sunday=1 … Saturday=7) to a Monday-first index: Monday gives
                // (2+5)%7 = 0, and Sunday gives (1+5)%7 = 6.
                if (i == 2) {
                    weekIndex = 7;
                } else if (i == 3) {
                    weekIndex = 8;
                } else {
                    weekIndex = (dayOfWeek + 5) % 7;
                }

                String week = weekNames[weekIndex];

                // Calendar months are zero-based, so 1 is added, and single digits are
                // zero-padded: March gives "03".
                int month = calendar.get(Calendar.MONTH) + 1;

                String monthText = (month < 10 ? "0" : "") + month;

                int day = calendar.get(Calendar.DAY_OF_MONTH);

                String dayText = (day < 10 ? "0" : "") + day;

                JSONObject entry = new JSONObject();
                entry.put("week", week);
                entry.put("date", monthText + "月" + dayText + "日");
                // The time field keeps the shifted server time in milliseconds, not midnight of
                // that day.
                entry.put("time", time);

                days.put(entry);

            }

            return days.toString();

        } catch (Throwable unused) {
            // Any failure, including a JSON error, yields null rather than a partial array.
            return null;
        }
    }

    public static boolean getProxyBlock() {
        return proxyBlock;
    }

    public static String getRegions() {
        return SecurityTimeUtil.getRegions();
    }

    /**
     * Returns the default id unless today's server date, formatted as yyyy-MM-dd in the default
     * time zone, is in the fixed list, in which case the alternate id is returned. Any exception
     * keeps the default.
     */
    public static String getStartChannelId(android.content.Context context) {
        String start = "zijian-yijiantanghonglanguang";
        try {
            java.util.ArrayList<String> dates = new java.util.ArrayList<String>() {
                {
                    add("2024-01-11");
                    add("2024-01-18");
                    add("2024-01-22");
                    add("2024-01-29");
                    add("2024-02-04");
                    add("2024-02-06");
                    add("2024-02-08");
                }
            };
            java.util.Date date = new java.util.Date(SecurityTimeUtil.getServerTime());

            String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);

            if (dates.contains(today)) {
                start = "douniucaijing";
            }

        } catch (Throwable unused) {
        }
        return start;
    }

    /**
     * The context is not used; the lookup goes only through ReflectInvoker with the channel id.
     */
    public static byte[] getStreams(android.content.Context context, String channelId) {
        return ReflectInvoker.getStreams(channelId);
    }

    public static boolean haveChannelDecoder() {
        if (currentDecoder != null) {
            return ((PlayerDecoder) currentDecoder).haveChannelDecoder();
        }
        return false;
    }

    public static void initParams(java.util.Map<String, String> map) {
        if (map != null) {
            ValueStore.setStringValues(map);
        }
    }

    /**
     * Adds the device id under hdDeviceid and returns the same map, changed in place. It returns
     * null for a null map, for an empty device id, or if any exception is thrown.
     */
    public static java.util.Map<String, String> interceptorHeader(java.util.Map<String, String> map) {
        try {

            if (map != null) {

                String hdDeviceId = DeviceIdProvider.getDeviceId(SecurityTimeUtil.getAppContext());

                // without a device id no headers are returned
                if (!TextUtils.isEmpty(hdDeviceId)) {
                    map.put("hdDeviceid", hdDeviceId);
                    return map;
                }
            }
            return null;
        } catch (Throwable unused) {
            return null;
        }
    }

    public static String interceptorUrl(String url) {
        return "";
    }

    public static boolean isSceUrl(String url) {
        if (currentDecoder != null) {
            return ((PlayerDecoder) currentDecoder).isSceUrl(url);
        }
        return false;
    }

    public static boolean isSupportTs(String channelId) {
        // Null or empty ids are false. Otherwise an id matches if it has the cntv_ prefix or
        // equals one of the fixed ids exactly.
        return !TextUtils.isEmpty(channelId) && (channelId.startsWith("cntv_") || TextUtils.equals("cctv01", channelId) || TextUtils.equals("cctv02", channelId) || TextUtils.equals("cctv03", channelId) || TextUtils.equals("cctv04", channelId) || TextUtils.equals("cctv05", channelId) || TextUtils.equals("cctv06", channelId) || TextUtils.equals("cctv07", channelId) || TextUtils.equals("cctv08", channelId) || TextUtils.equals("cctv09", channelId) || TextUtils.equals("cctv10", channelId) || TextUtils.equals("cctv11", channelId) || TextUtils.equals("cctv12", channelId) || TextUtils.equals("cctv13", channelId) || TextUtils.equals("cctv14", channelId) || TextUtils.equals("cctv15", channelId) || TextUtils.equals("cctv17", channelId) || TextUtils.equals("wshunan", channelId) || TextUtils.equals("wsdongfang", channelId) || TextUtils.equals("wsliaoning", channelId) || TextUtils.equals("wsshandong", channelId) || TextUtils.equals("wshubei", channelId) || TextUtils.equals("wschongqing", channelId) || TextUtils.equals("wsneimeng", channelId) || TextUtils.equals("wsqinghai", channelId) || TextUtils.equals("wsjilin", channelId) || TextUtils.equals("wshainan", channelId));
    }

    /**
     * The base URL comes from the ConfigStore key channel, then the ValueStore key
     * host_base_domain, then a fixed host, and the UrlHelper path is appended to it.
     */
    public static byte[] loadAllChannels() {
        byte[] bytes;
        try {

            android.util.Log.i("SChannel", "start");
            String value = ConfigStore.getString("channel", "");
            if(TextUtils.isEmpty(value)) {
                value = ValueStore.getString("host_base_domain");
                if(TextUtils.isEmpty(value)){
                    value = "http://203.0.113.7";
                }
            }
            String url = value + UrlHelper.getPath("");

            bytes = null;
            try {
                // The host-side loader is tried first, but only when HttpInvokeUtil found its
                // class. Its exceptions are swallowed so that the direct request below still runs.
                if (HttpInvokeUtil.hasClass) {
                    bytes = HttpInvokeUtil.getChannelBytes(url);
                    android.util.Log.i("SChannel", "main");
                }
            } catch (Exception unused) {

            }

            // fall back to a direct request when the host loader gave nothing
            if (bytes == null) {
                android.util.Log.i("SChannel", "out side");

                // The direct request uses caching and 5-second connect and read timeouts. A
                // failure here reaches the outer catch, which logs the stack trace and returns
                // null.
                HttpRequest request = HttpRequest.get(url).useCaches(true);

                request.connectTimeout(5000).readTimeout(5000);

                bytes = request.bytes();
            }
            android.util.Log.i("SChannel", "complete");

        } catch (Throwable th) {
            PluginLogger.i("PluginAdmin loadAllChannels exp:" + android.util.Log.getStackTraceString(th));
            bytes = null;
        }
        return bytes;
    }

    /**
     * Returns 0 whether or not a decoder exists; the decoder's own result is not used.
     */
    public static int nextStream() {
        if (currentDecoder != null) {
            ((PlayerDecoder) currentDecoder).nextStream();
        }
        return 0;
    }

    public static void onCompletion() {
        if (currentDecoder != null) {
            ((PlayerDecoder) currentDecoder).onCompletion();
        }
    }

    /**
     * Returns true even when no decoder exists, so the error is always reported as handled.
     */
    public static boolean onError(int what, int extra) {
        if(currentDecoder != null){
            ((PlayerDecoder) currentDecoder).onError(what, extra);
        }
        return true;
    }

    /**
     * Returns true only when a decoder actually received the event.
     */
    public static boolean onInfo(int what, int extra) {
        if (currentDecoder != null) {
            ((PlayerDecoder) currentDecoder).onInfo(what, extra);
            return true;
        }
        return false;
    }

    public static void onPrepared() {
        if (currentDecoder != null) {
            ((PlayerDecoder) currentDecoder).onPrepared();
        }
    }

    /**
     * Requires startUp to have set currentDecoder. The streams staged by setCustomChannelStreams
     * are handed over before the stored list and track params are cleared, so each staged list
     * applies to one play call only.
     */
    public static void playChannel(String channelId) {
        PluginLogger.i("PluginAdmin playChannel:" + channelId);
        ((PlayerDecoder) currentDecoder).setCustomStreams(ValueStore.getListValues());
        ValueStore.setListValues(null);
        ValueStore.setTrackParams(null);
        ((PlayerDecoder) currentDecoder).playChannel(channelId);
    }

    /**
     * Uses decoderInstance rather than currentDecoder and creates it if needed, so TS playback can
     * run before startUp. startUp later reuses this same instance.
     */
    public static void playTsChannel(String channelId, long time) {
        if (decoderInstance == null) {
            decoderInstance = new PlayerDecoder();
        }
        decoderInstance.playTsChannel(channelId, time);
    }

    public static int preStream() {
        if (currentDecoder != null) {
            ((PlayerDecoder) currentDecoder).preStream();
        }
        return 0;
    }

    public static void resume() {
        if (currentDecoder != null) {
            ((PlayerDecoder) currentDecoder).resume();
        }
    }

    public static void saveChannelDecoder(int decoder) {
        if (currentDecoder != null) {
            ((PlayerDecoder) currentDecoder).saveChannelDecoder(decoder);
        }
    }

    public static void saveDefaultDecoder(int decoder) {
        if (currentDecoder != null) {
            ((PlayerDecoder) currentDecoder).saveDefaultDecoder(decoder);
        }
    }

    public static void setCustomChannelStreams(java.util.Map<String, java.util.List<String>> map) {
        ValueStore.setListValues(map);
    }

    /**
     * Passes the context read back from SecurityTimeUtil, so it depends on startUp having stored
     * it first.
     */
    public static void setDebug(boolean debug) {
        PluginLogger.init(SecurityTimeUtil.getAppContext(), debug);
    }

    /**
     * Updates both the local flag read by getProxyBlock and the setting used by HttpRequest.
     */
    public static void setProxyBlock(boolean block) {
        proxyBlock = block;
        HttpRequest.setProxyBlock(block);
    }

    public static void setTrackParams(java.util.Map<String, String> map) {
        ValueStore.setTrackParams(map);
    }

    /**
     * Only the spider service is stopped; currentDecoder stays set, and the forwarding methods
     * keep using it.
     */
    public static void shutDown() {
        SpiderAgent.stopService();
    }

    public static void startUp(android.content.Context context, String playerClassName) {
        // A null context makes the whole call a no-op. The context is stored first because later
        // calls such as setDebug and interceptorHeader read it back through SecurityTimeUtil.
        // Failures to start the spider are ignored so that loading continues.
        if (context != null) {

            SecurityTimeUtil.setAppContext(context);
            try {
                SpiderAgent.startService(null);
            } catch (Exception unused) {
            }

            PlayerBridge.loadPlayer(playerClassName);
            HttpInvokeUtil.init();
            PlayerBridge.initSce(context);
            ModuleInitializer.init();
            if (decoderInstance == null) {
                decoderInstance = new PlayerDecoder();
            }
            // Reuses any instance created earlier by playTsChannel, so repeated startUp calls keep
            // a single decoder.
            currentDecoder = decoderInstance;
        }
    }

    public static void stopChannel() {
        if (currentDecoder != null) {
            ((PlayerDecoder) currentDecoder).stopChannel();
        }
    }

    public static void stopPlay() {
        if (currentDecoder != null) {
            ((PlayerDecoder) currentDecoder).stopPlay();
        }
    }

    public static void togglePlayerDecoding(PlayOptions playOptions) {
        if (currentDecoder != null) {
            ((PlayerDecoder) currentDecoder).togglePlayerDecoding(playOptions);
        }
    }

}
