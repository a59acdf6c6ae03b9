/*
 * Holds process-wide static maps of string values, string lists and tracking parameters, shared by
 * all callers without synchronization. String values can be replaced, merged, or put one key at a
 * time, and the getters return the stored maps themselves rather than copies.
 */
package com.quatetec.plugin.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValueStore {
    private static Map<String, String> stringValues;
    private static Map<String, List<String>> listValues;
    private static Map<String, String> trackParams;

    public static void setTrackParams(Map<String, String> trackParams) {
        // A null argument is ignored, so the previously stored params stay in place.
        if (trackParams != null) {
            ValueStore.trackParams = trackParams;
        }
    }

    public static Map<String, String> getTrackParams() {
        return trackParams;
    }

    public static Map<String, String> getStringValues() {
        return stringValues;
    }

    /**
     * Merges into the existing map if one is already set, otherwise takes the given map.
     */
    public static void setStringValues(Map<String, String> stringValues) {
        Map<String, String> current = ValueStore.stringValues;
        if (current != null) {
            current.putAll(stringValues);
        } else {
            // The caller's map becomes the store itself, so later merges and putString calls write
            // into that same map object.
            ValueStore.stringValues = stringValues;
        }
    }

    public static Map<String, List<String>> getListValues() {
        return listValues;
    }


    public static void setListValues(Map<String, List<String>> listValues) {
        ValueStore.listValues = listValues;
    }

    public static String getString(String key) {
        // Returns "" only when no map exists yet; a missing key in an existing map yields null.
        return stringValues == null ? "" : stringValues.get(key);
    }

    public static void putString(String key, String value) {
        // Null or empty keys are dropped silently; the map is created lazily on the first accepted
        // key.
        if (!TextUtils.isEmpty(key)) {
            if (stringValues == null) stringValues = new HashMap<>();
            stringValues.put(key, value);
        }
    }

}
