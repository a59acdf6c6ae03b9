/*
 * Adds a default mode constant of zero on top of BaseDefaults.
 */
package com.quatetec.plugin.player;

public class Defaults extends BaseDefaults {
    public static final int DEFAULT_MODE = 0;
}
