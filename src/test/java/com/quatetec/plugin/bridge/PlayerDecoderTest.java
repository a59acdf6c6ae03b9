/*
 * Checks, through PluginAdmin's static API, how channel playback drives the host player, reading
 * back the calls that HostPlayer appends to its shared calls list. Each test starts the host with
 * the test application and sets the track params {t=1}, so every expected setVideoPath ends in "
 * {t=1}". Player events, failover between streams, index switching, stop and resume, time shift
 * and decoder choice are each checked against that call list, and each test ends by stopping the
 * channel and shutting PluginAdmin down.
 */
package com.quatetec.plugin.bridge;

import com.quatetec.plugin.HostPlayer;
import com.quatetec.plugin.PluginAdmin;
import com.quatetec.plugin.bridge.options.PlayOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerDecoderTest {
    /**
     * Three streams let failover be traced through indexes 0, 1 and 2, and let preStream and
     * nextStream wrap at both ends.
     */
    private static final List<String> STREAMS = Arrays.asList("http://s/0", "http://s/1", "http://s/2");

    @Before
    public void setUp() throws Exception {
        HostPlayer.startUp(RuntimeEnvironment.getApplication());
        // These params are appended to each video path the player is given, which path()
        // reproduces as " {t=1}".
        PluginAdmin.setTrackParams(Collections.singletonMap("t", "1"));
    }

    @After
    public void tearDown() {
        PluginAdmin.stopChannel();
        PluginAdmin.shutDown();
    }

    /**
     * Registers the streams under the id first, so playChannel plays from the list set here.
     */
    private static void play(String id, List<String> streams) {
        PluginAdmin.setCustomChannelStreams(Collections.singletonMap(id, streams));
        PluginAdmin.playChannel(id);
    }

    /**
     * Snapshots the recorded calls and clears them, so each assertion sees only the calls made
     * since the previous one.
     */
    private static List<String> calls() {
        List<String> calls = Arrays.asList(HostPlayer.calls.toArray(new String[0]));
        HostPlayer.calls.clear();
        return calls;
    }

    private static String path(int index) {
        return "setVideoPath http://s/" + index + " {t=1}";
    }

    @Test
    public void playChannelPlaysTheFirstStream() {
        // Drops the calls recorded during startUp.
        HostPlayer.calls.clear();
        play("c1", STREAMS);
        assertEquals(Arrays.asList("setMediaCodec 0", "onPlay", "onStreamStart", path(0)), calls());
        assertEquals(Collections.singletonMap("c1", STREAMS), PluginAdmin.getCurrentStreams());
        // Playing the same channel again is expected to yield only onStreamInvalid.
        PluginAdmin.playChannel("c1");
        assertEquals(Collections.singletonList("onStreamInvalid"), calls());
    }

    @Test
    public void playerEvents() {
        play("c1", STREAMS);
        HostPlayer.calls.clear();
        PluginAdmin.onPrepared();
        // 701 and 702 are Android MediaPlayer's buffering start and end info codes, expected as
        // onBufferStart and onBufferEnd.
        PluginAdmin.onInfo(701, 0);
        PluginAdmin.onInfo(702, 0);
        // Completion restarts the current stream, still index 0.
        PluginAdmin.onCompletion();
        assertEquals(Arrays.asList("onPlayStart", "onBufferStart", "onBufferEnd", "onStreamStart", path(0)), calls());
        // Each error reports the failing URL and its index, then starts the next stream.
        PluginAdmin.onError(1, 0);
        PluginAdmin.onError(1, 0);
        assertEquals(Arrays.asList("playError http://s/0 0", "onStreamStart", path(1),
                "playError http://s/1 1", "onStreamStart", path(2)), calls());
        // Failover does not wrap: once the last stream fails, only onStreamInvalid follows.
        PluginAdmin.onError(1, 0);
        assertEquals(Arrays.asList("playError http://s/2 2", "onStreamInvalid"), calls());
    }

    @Test
    public void streamsAreSwitched() {
        play("c1", STREAMS);
        // From index 0, preStream wraps to the last index (2), and nextStream from 2 wraps back to
        // 0.
        PluginAdmin.preStream();
        assertEquals(2, PluginAdmin.getCurrentStreamIndex());
        PluginAdmin.nextStream();
        assertEquals(0, PluginAdmin.getCurrentStreamIndex());
        HostPlayer.calls.clear();
        // Returns the new index. An index equal to the size (3) or a negative one gives -1 and
        // makes no player calls.
        assertEquals(1, PluginAdmin.changeStreamByIndex(1));
        assertEquals(-1, PluginAdmin.changeStreamByIndex(3));
        assertEquals(-1, PluginAdmin.changeStreamByIndex(-1));
        assertEquals(Arrays.asList("onStreamStart", path(1)), calls());
        assertEquals(1, PluginAdmin.getCurrentStreamIndex());
        assertTrue(PluginAdmin.isSceUrl("sce://x/1"));
        assertFalse(PluginAdmin.isSceUrl("http://x/1"));
    }

    @Test
    public void stopPlayResumesAndStopChannelForgets() {
        play("c1", STREAMS);
        PluginAdmin.changeStreamByIndex(1);
        HostPlayer.calls.clear();
        // stopPlay keeps index 1, so resume restarts that stream. stopChannel forgets the channel,
        // so the later resume adds no calls, the index becomes -1 and the streams become null.
        PluginAdmin.stopPlay();
        PluginAdmin.resume();
        assertEquals(Arrays.asList("stopPlayback", "onStreamStart", path(1)), calls());
        PluginAdmin.stopChannel();
        PluginAdmin.resume();
        assertEquals(Collections.singletonList("stopPlayback"), calls());
        assertEquals(-1, PluginAdmin.getCurrentStreamIndex());
        assertNull(PluginAdmin.getCurrentStreams());
    }

    @Test
    public void timeShiftPlayback() throws Exception {
        play("c1", Collections.singletonList("http://s/0"));
        HostPlayer.calls.clear();
        // Time shift plays stream 0 like playChannel, then reports the shift time 42.
        PluginAdmin.playTsChannel("c1", 42L);
        assertEquals(Arrays.asList("setMediaCodec 0", "onPlay", "onStreamStart", path(0), "updateTsPlayTime 42"), calls());
        // In time-shift mode, a failure of the only stream gives onPlayTimeShiftFail instead of
        // onStreamInvalid.
        PluginAdmin.onError(1, 0);
        assertEquals(Arrays.asList("playError http://s/0 0", "onPlayTimeShiftFail"), calls());
        // Clears the static currentDecoder by reflection, after which playTsChannel only reports
        // the failure.
        Field current = PluginAdmin.class.getDeclaredField("currentDecoder");
        current.setAccessible(true);
        current.set(null, null); // as before startUp
        PluginAdmin.playTsChannel("c2", 42L);
        assertEquals(Collections.singletonList("onPlayTimeShiftFail"), calls());
    }

    @Test
    public void decodersAreKept() {
        // The default decoder 1 is used while the channel has none. The channel decoder 0 saved
        // below overrides it on the next play.
        PluginAdmin.saveDefaultDecoder(1);
        assertEquals(1, PluginAdmin.getDefaultDecoder());
        play("c1", STREAMS);
        assertEquals(1, PluginAdmin.getCurrentDecoder());
        assertFalse(PluginAdmin.haveChannelDecoder());
        PluginAdmin.saveChannelDecoder(0);
        assertTrue(PluginAdmin.haveChannelDecoder());
        play("c1", STREAMS);
        assertEquals(0, PluginAdmin.getCurrentDecoder());
        HostPlayer.calls.clear();
        // Option 1 sets codec 1 and the soft player, and option 0 sets codec 0 and the hard
        // player. The current decoder follows the last toggle.
        PluginAdmin.togglePlayerDecoding(new PlayOptions(1));
        PluginAdmin.togglePlayerDecoding(new PlayOptions(0));
        assertEquals(Arrays.asList("setMediaCodec 1", "useSoftPlayer", "setMediaCodec 0", "useHardPlayer"), calls());
        assertEquals(0, PluginAdmin.getCurrentDecoder());
    }
}
