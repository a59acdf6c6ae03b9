/*
 * An empty public class that declares no members or behavior.
 */
package com.quatetec.plugin.player;

public class BaseDefaults {
}
