/*
 * Plays one channel at a time from a map of channel ids to URL lists, keeping the current channel,
 * its list and an index into it as shared state. A play call picks the decoder, tells
 * PlayerBridge, then plays the URL at the index. Player errors and p2p failures move the index
 * forward until the list runs out, then report that no stream is left. Decoder choices persist in
 * a private preferences file through KeyValueStore, per channel and as a default.
 */
package com.quatetec.plugin.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.quatetec.plugin.bridge.options.PlayOptions;
import com.quatetec.plugin.bridge.player.PlayerController;
import com.quatetec.plugin.cache.ValueStore;
import com.quatetec.plugin.p2p.P2PManager;
import com.quatetec.plugin.player.Defaults;
import com.quatetec.plugin.utils.KeyValueStore;
import com.quatetec.plugin.utils.SecurityTimeUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Plays the host's channels through PlayerBridge: one channel at a time, its streams in turn.
 * Decoders: 0 (Defaults.DEFAULT_MODE) hard, 1 soft.
 */
public class PlayerDecoder implements PlayerController {
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;
    private static final String DEFAULT_DECODER = "default_decoder";
    private static final String P2P_SCHEME = "p2p://";

    private Map<String, List<String>> customStreams;
    private String channelId;
    private List<String> streams;
    private int index = -1;
    /**
     * Set by play, and read by fail to choose the notice once every stream has failed.
     */
    private boolean tsPlay;
    private int decoder = Defaults.DEFAULT_MODE;
    /**
     * The p2p:// link being played, so the P2P service can drop it.
     */
    private String crawledLink;

    public void setCustomStreams(Map<String, List<String>> customStreams) {
        this.customStreams = customStreams;
    }

    public void playChannel(String id) {
        play(id, false);
    }

    public void playTsChannel(String id, long time) {
        // The time-shift time is sent only after a stream started, not when the channel has no
        // streams.
        if (play(id, true)) {
            PlayerBridge.updateTsPlayTime(time);
        }
    }

    private boolean play(String id, boolean ts) {
        List<String> urls = customStreams == null ? null : customStreams.get(id);
        // A missing or empty list leaves the current channel's state untouched and only sends a
        // notice: time-shift failure or invalid stream.
        if (urls == null || urls.isEmpty()) {
            notifyNoStream(ts);
            return false;
        }
        channelId = id;
        streams = urls;
        index = 0;
        tsPlay = ts;
        // Precedence: the channel's saved decoder, else the saved default, else
        // Defaults.DEFAULT_MODE; for channel c1 the key is decoder_c1.
        decoder = savedDecoder(channelKey(), getDefaultDecoder());
        PlayerBridge.setMediaCodec(decoder);
        PlayerBridge.notifyPlay();
        playCurrent();
        return true;
    }

    private void playCurrent() {
        // Stops the previous p2p link first, so a stream switch does not leave the old link
        // running.
        releaseLink();
        String url = streams.get(index);
        if (url.startsWith(P2P_SCHEME)) {
            url = P2PManager.getInstance().crawl(url);
            // A failed crawl goes to fail, which tries the next URL; fail and playCurrent recurse
            // at most once per remaining URL.
            if (TextUtils.isEmpty(url)) {
                fail("p2p crawl failed");
                return;
            }
            crawledLink = streams.get(index);
        }
        PlayerBridge.notifyStreamStart();
        PlayerBridge.setVideoPath(url, ValueStore.getTrackParams());
    }

    /**
     * Reports the current stream as failed and plays the next one; after the last, the channel
     * has no stream left.
     */
    private void fail(String message) {
        // Reported before the index moves, so the URL and index are the ones that failed.
        PlayerBridge.playError(streams.get(index), index, message);
        if (index + 1 < streams.size()) {
            index++;
            playCurrent();
        } else {
            notifyNoStream(tsPlay);
        }
    }

    private void notifyNoStream(boolean ts) {
        if (ts) {
            PlayerBridge.notifyPlayTimeShiftFail();
        } else {
            PlayerBridge.notifyStreamInvalid();
        }
    }

    private void releaseLink() {
        if (crawledLink != null) {
            P2PManager.getInstance().stopPlay(crawledLink);
            crawledLink = null;
        }
    }

    public void onPrepared() {
        PlayerBridge.notifyPlayStart();
    }

    public void onInfo(int what, int extra) {
        if (what == MEDIA_INFO_BUFFERING_START) {
            PlayerBridge.notifyBufferStart();
        } else if (what == MEDIA_INFO_BUFFERING_END) {
            PlayerBridge.notifyBufferEnd();
        }
    }

    public void onError(int what, int extra) {
        // Errors that arrive before any play or after stopChannel are ignored.
        if (streams != null) {
            fail("onError what:" + what + " extra:" + extra);
        }
    }

    public void onCompletion() {
        resume();
    }

    public void nextStream() {
        if (streams != null) {
            // Wraps: with 3 URLs, index 2 goes to 0; the size is never 0 here because play rejects
            // empty lists.
            changeStreamByIndex((index + 1) % streams.size());
        }
    }

    public void preStream() {
        if (streams != null) {
            // Adding the size before subtracting lets index 0 wrap: (0 + 3 - 1) % 3 = 2.
            changeStreamByIndex((index + streams.size() - 1) % streams.size());
        }
    }

    public int changeStreamByIndex(int i) {
        // Out of range gives -1 and keeps the current stream; a valid index replays without a
        // codec change or notifyPlay.
        if (streams == null || i < 0 || i >= streams.size()) {
            return -1;
        }
        index = i;
        playCurrent();
        return i;
    }

    public int getCurrentStreamIndex() {
        return index;
    }

    public Map<String, List<String>> getCurrentStreams() {
        // A one-entry map of the channel to its current list; null once stopped.
        return channelId == null ? null : Collections.singletonMap(channelId, streams);
    }

    public void stopPlay() {
        // Stops the player but keeps the channel, so resume can replay the current URL.
        PlayerBridge.stopPlayback();
    }

    public void resume() {
        if (streams != null) {
            playCurrent();
        }
    }

    public void stopChannel() {
        PlayerBridge.stopPlayback();
        // Releases the p2p link, then clears the channel state, so later error, stream-switch and
        // resume calls do nothing.
        releaseLink();
        channelId = null;
        streams = null;
        index = -1;
    }

    public boolean isSceUrl(String url) {
        return url != null && "sce".equals(Uri.parse(url).getScheme());
    }

    public int getCurrentDecoder() {
        return decoder;
    }

    public int getDefaultDecoder() {
        return savedDecoder(DEFAULT_DECODER, Defaults.DEFAULT_MODE);
    }

    public void saveDefaultDecoder(int decoder) {
        settings().putString(DEFAULT_DECODER, String.valueOf(decoder));
    }

    public void saveChannelDecoder(int decoder) {
        if (channelId != null) {
            settings().putString(channelKey(), String.valueOf(decoder));
        }
    }

    public boolean haveChannelDecoder() {
        // The store returns "" for a missing key, which here means no saved decoder.
        return channelId != null && !settings().getString(channelKey()).isEmpty();
    }

    public void togglePlayerDecoding(PlayOptions options) {
        // Changes the decoder for this session only; nothing is saved, so the next play restores
        // the saved choice.
        decoder = options.getDecoder();
        PlayerBridge.setMediaCodec(decoder);
        if (decoder == Defaults.DEFAULT_MODE) {
            PlayerBridge.useHardPlayer();
        } else {
            PlayerBridge.useSoftPlayer();
        }
    }

    private int savedDecoder(String key, int def) {
        String saved = settings().getString(key);
        // Values are written with String.valueOf, so parseInt gets digits; any other text under
        // these keys would throw NumberFormatException.
        return saved.isEmpty() ? def : Integer.parseInt(saved);
    }

    private String channelKey() {
        return "decoder_" + channelId;
    }

    private KeyValueStore settings() {
        // Opens the store on each call and needs SecurityTimeUtil's app context to be set first.
        return new KeyValueStore(SecurityTimeUtil.getAppContext(), "PLAYER_DECODER");
    }
}
