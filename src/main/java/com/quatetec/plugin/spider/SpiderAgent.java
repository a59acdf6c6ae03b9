package com.quatetec.plugin.spider;

import android.content.Context;

import com.quatetec.plugin.p2p.P2PManager;
import com.quatetec.plugin.utils.SecurityTimeUtil;

public class SpiderAgent {
    /**
     * Starts the P2P manager on a thread of its own: its startUp waits for the connection, which
     * the main thread delivers.
     */
    public static void startService(Context context) {
        final Context ctx = context != null ? context : SecurityTimeUtil.getAppContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                P2PManager.getInstance().startUp(ctx);
            }
        }, "SpiderAgent").start();
    }

    public static void stopService() {
        P2PManager.getInstance().shutDown();
    }
}
