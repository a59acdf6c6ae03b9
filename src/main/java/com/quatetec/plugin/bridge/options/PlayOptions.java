package com.quatetec.plugin.bridge.options;

/**
 * What togglePlayerDecoding switches to: the decoder, 0 (Defaults.DEFAULT_MODE) hard, 1 soft.
 */
public class PlayOptions {
    private final int decoder;

    public PlayOptions(int decoder) {
        this.decoder = decoder;
    }

    public int getDecoder() {
        return decoder;
    }
}
