/*
 * Checks that the playback and button presenters turn a real Player's state changes into calls on
 * two views. Each view call is recorded as a string in one shared list, and the list is compared
 * with the expected sequence. Registering a presenter as an observer pushes the current state at
 * once. So each test first asserts that first burst, clears the list, then drives the player and
 * asserts only the calls its changes produced.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import static org.junit.Assert.assertEquals;

import com.garrobex.mobile.sdk.player.Player;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.Geometry;
import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.player.ui.view.ControlButton;
import com.garrobex.mobile.sdk.player.ui.view.VideoStreamView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The presenters' rules, with the player's real state changes. */
public class PresentersTest {

    /**
     * Shared log of every view call in order; both views write here, so one list shows how their
     * calls interleave.
     */
    private final List<String> calls = new ArrayList<>();

    private final VideoStreamView stream = new VideoStreamView() {
        @Override public void setListener(Listener listener) { }
        @Override public void presentUrl(String url) { calls.add("present " + url); }
        @Override public void resumePlayback() { calls.add("resume"); }
        @Override public void pausePlayback() { calls.add("pause"); }
        @Override public void setGeometry(Geometry geometry) { calls.add("geometry " + geometry); }
        @Override public void setCameraOrientation(double longitude, double latitude) { calls.add("camera " + longitude + "," + latitude); }
        @Override public void seekTo(long positionMs) { calls.add("seek " + positionMs); }
        @Override public void mute() { calls.add("mute"); }
        @Override public void unmute() { calls.add("unmute"); }
    };

    private final ControlButton button = new ControlButton() {
        @Override public void show() { calls.add("show"); }
        @Override public void hide() { calls.add("hide"); }
        @Override public void enable() { calls.add("enable"); }
        @Override public void disable() { calls.add("disable"); }
        @Override public void setListener(Listener listener) { }
    };

    /**
     * Builds an autoplaying player whose videos use each id as id and title, "u-" plus the id as
     * URL, and spherical geometry.
     */
    private static Player player(String... ids) {
        List<VideoModel> models = new ArrayList<>();
        for (String id : ids) {
            models.add(new VideoModel(id, id, "u-" + id, null, Geometry.SPHERE, null));
        }
        return new Player(models, true);
    }

    @Test
    public void playbackPresenterPresentsOncePlaysOnlyContentAndRepeatsPendingSeeks() {
        Player player = player("a", "b");
        player.addPlayerStateObserver(new PlaybackPresenter(stream));
        // Registration alone pushes the first state: paused before preparation, the first source,
        // its geometry, a centred camera and sound on.
        assertEquals(Arrays.asList("pause", "present u-a", "geometry SPHERE", "camera 0.0,0.0", "unmute"), calls);

        calls.clear();
        // Each change re-sends resume, while camera, seek and mute follow only their own changes.
        // The seek of 5000 ms is 0.5 of the 10 000 ms duration, and it is sent again at stopSeek
        // while still pending.
        player.onPrepared(10_000);
        player.setCameraDirection(0.5, -0.1);
        player.startSeek();
        player.seekTo(0.5);
        player.stopSeek();
        player.onSeekCompleted();
        player.mute();
        assertEquals(Arrays.asList("resume", "resume", "camera 0.5,-0.1", "resume", "resume", "seek 5000",
                "resume", "seek 5000", "resume", "resume", "mute"), calls);

        calls.clear();
        // After an error, play presents the same source again, and next presents the second video
        // with the camera back at 0,0.
        player.onError(ErrorState.CONNECTION_ERROR);
        player.play();
        player.next();
        assertEquals("an error cleared, and another video, present the source again", Arrays.asList(
                "resume", "resume", "present u-a", "pause", "present u-b", "camera 0.0,0.0"), calls);
    }

    @Test
    public void buttonPresentersPushTheFirstStateThenOnlyFlips() {
        Player player = player("a", "b");
        player.addPlayerStateObserver(new PauseButtonPresenter(button));
        player.addPlayerStateObserver(new NextButtonPresenter(button));
        // Both presenters share one button, so their calls land in one list: one show from the
        // pause presenter, then show and enable from the next presenter, since a second video
        // exists.
        assertEquals(Arrays.asList("show", "show", "enable"), calls);

        calls.clear();
        player.onPrepared(10_000);
        player.pause();
        player.startSeek();
        player.stopSeek();
        player.next();
        // Five player actions yield only four calls, because a call that would repeat the button's
        // current state is not sent. The final disable comes with moving to the last video.
        assertEquals(Arrays.asList("hide", "hide", "show", "disable"), calls);
    }
}
