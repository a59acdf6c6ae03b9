/*
 * Stores string settings and an open flag in a KeyValueStore named LIVE_CONFIG.
 */
package com.quatetec.plugin.config;

import android.content.Context;
import android.text.TextUtils;

import com.quatetec.plugin.utils.KeyValueStore;

/**
 * Key/value configuration kept in the "LIVE_CONFIG" store.
 */
public class LiveConfigManager {
    private final KeyValueStore store;

    public LiveConfigManager(Context ctx) {
        store = new KeyValueStore(ctx, "LIVE_CONFIG");
        // Every construction writes false, so the true default in isOpen applies only when the key
        // is absent.
        setOpen(false);
    }

    public void putValue(String key, String value) {
        // Null or empty keys and values are dropped, so putValue cannot store an empty string.
        if (store != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            store.putString(key, value);
        }
    }

    public boolean isOpen() {
        return store == null ? true : store.getBoolean("open_config", true);
    }

    private void setOpen(boolean open) {
        if (store != null) {
            store.putBoolean("open_config", open);
        }
    }

    public String getValue(String key) {
        return store == null || TextUtils.isEmpty(key) ? "" : store.getString(key);
    }

}
