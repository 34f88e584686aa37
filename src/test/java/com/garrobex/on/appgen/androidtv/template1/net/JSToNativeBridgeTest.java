/*
 * Calls each string-taking entry point of JSToNativeBridge as a web page would, and checks which
 * listener methods run and with what parsed values, through a listener that records every call as
 * text. The bridge is built with null as its second argument, which these calls get by without.
 */
package com.garrobex.on.appgen.androidtv.template1.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A web player's calls reach the listener that the caller hands in, parsed and clamped as written. */
public class JSToNativeBridgeTest {

    /** Records each call as a line. */
    private static final class Recorder implements JSToNativeBridge.JSToNativeListener {
        /**
         * Kept in call order, so the assertion checks both the order and the calls that never
         * came.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void resizeAndPosition(int width, int height, int x, int y) { calls.add("resize " + width + "x" + height + " at " + x + "," + y); }
        @Override public void stop() { calls.add("stop"); }
        @Override public void setVolume(float volume) { calls.add("volume " + volume); }
        @Override public void seekTo(int millis) { calls.add("seek " + millis); }
        @Override public void playPauseVideo() { calls.add("playPause"); }
        @Override public void play() { calls.add("play"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void init() { calls.add("init"); }
        @Override public void loadVideo(String path, boolean autoPlay) { calls.add("load " + path + " " + autoPlay); }
        @Override public void fastForwardVideo(int millis) { calls.add("ff " + millis); }
        @Override public void rewindVideo(int millis) { calls.add("rew " + millis); }
        @Override public void closeApp() { calls.add("close"); }
        @Override public void skipBackKey() { calls.add("back"); }
        @Override public void replaceUrl(String url) { calls.add("replace " + url); }
    }

    @Test
    public void callsReachTheListenerParsedAndClamped() {
        Recorder listener = new Recorder();
        JSToNativeBridge bridge = new JSToNativeBridge(listener, null);

        bridge.src("http://127.0.0.1/video.m3u8");
        // Volume is clamped to 0..1: 1.7 gives 1.0, -2 gives 0.0, and the unparsable "loud" calls
        // nothing.
        bridge.volume("1.7");
        bridge.volume("-2");
        bridge.volume("0.4");
        bridge.volume("loud");
        // Seek drops rather than clamps: "-5" and "soon" call nothing, while 0 and 1500 pass
        // through.
        bridge.seek("0");
        bridge.seek("-5");
        bridge.seek("1500");
        bridge.seek("soon");
        // A width of 0 or a height of -1 drops the call, but a negative position such as -5,7 goes
        // through.
        bridge.resizeAndPosition("0", "360", "1", "2");
        bridge.resizeAndPosition("640", "-1", "1", "2");
        bridge.resizeAndPosition("640", "360", "-5", "7");
        bridge.togglePlayPause();
        bridge.play();
        bridge.pause();
        bridge.stop();
        bridge.skipBackKey();
        bridge.replaceUrl("http://127.0.0.1/other");
        bridge.closeApp();

        // Nineteen calls give fourteen lines; the five missing are the bad volume, the two bad
        // seeks and the two bad sizes.
        assertEquals(List.of("load http://127.0.0.1/video.m3u8 true", "volume 1.0", "volume 0.0", "volume 0.4",
                "seek 0", "seek 1500", "resize 640x360 at -5,7", "playPause", "play", "pause", "stop", "back",
                "replace http://127.0.0.1/other", "close"), listener.calls);

        // Sizes are not caught: a bad number fails the call.
        assertThrows(NumberFormatException.class, () -> bridge.resizeAndPosition("wide", "360", "0", "0"));
    }
}
