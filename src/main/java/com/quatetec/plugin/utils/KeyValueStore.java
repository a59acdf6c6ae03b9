/*
 * Reads and writes strings and booleans in one private SharedPreferences file; apply makes each
 * write visible at once and saves it to disk in the background.
 */
package com.quatetec.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences of the given name.
 */
public class KeyValueStore {
    private final SharedPreferences preferences;

    public KeyValueStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as "", which callers take to mean unset.
        return preferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }
}
