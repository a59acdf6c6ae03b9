package com.quatetec.plugin.bridge.player;

/**
 * The type PluginAdmin keeps its player decoder under; every call goes through PlayerDecoder.
 */
public interface PlayerController {
}
