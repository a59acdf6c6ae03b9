package com.quatetec.plugin.config;

import com.quatetec.plugin.utils.SecurityTimeUtil;

public class ConfigStore {
    /**
     * The live config's value, def when it is empty.
     */
    public static String getString(String key, String def) {
        String value = new LiveConfigManager(SecurityTimeUtil.getAppContext()).getValue(key);
        return value.isEmpty() ? def : value;
    }
}
