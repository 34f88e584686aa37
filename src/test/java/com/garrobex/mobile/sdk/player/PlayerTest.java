/*
 * Tests Player as a state machine driven only by the calls a stream view would make: onPrepared,
 * position and playing reports, seeks, end and errors. Each test builds a Player over
 * loopback-address models and checks the Properties it exposes or the events that observers
 * receive. An observer is told the current state as soon as it is added, so some assertions expect
 * events before any call is made.
 */
package com.garrobex.mobile.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrobex.mobile.sdk.player.listener.VideoPlaybackListener;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.Geometry;
import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The state rules of Player that the presenters and VideoPlaybackListener rest on. */
public class PlayerTest {

    /**
     * The id fills both of the first two arguments and names the url, so a test can check which
     * model is current by its url.
     */
    static VideoModel model(String id) {
        return new VideoModel(id, id, "http://127.0.0.1/" + id + ".mp4", null, Geometry.FLAT, null);
    }

    private static Player player(String... ids) {
        List<VideoModel> models = new ArrayList<>();
        for (String id : ids) {
            models.add(model(id));
        }
        // Every test player is built with true as the second argument.
        return new Player(models, true);
    }

    @Test
    public void playPauseEndAndReplaySetWhichButtonApplies() {
        Player player = player("a");
        VideoProperties video = player.getProperties().video;
        // Before onPrepared, the player is loading and shows the pause control, not play.
        assertTrue(video.isLoading());
        assertEquals(Properties.ViewState.Loading, player.getProperties().getViewState());
        assertTrue(video.isCanBePaused());
        assertFalse(video.isCanBePlayed());

        // Passes a duration of 10 s, which moves the view from Loading to Content.
        player.onPrepared(10_000);
        assertEquals(Properties.ViewState.Content, player.getProperties().getViewState());
        player.onPlayingChanged(true);
        assertTrue(player.getProperties().isPlaybackStarted());
        player.pause();
        assertTrue(player.getProperties().video.isCanBePlayed());
        assertFalse(player.getProperties().video.isCanBePaused());

        player.play();
        // Ending sets the current time to the full duration and offers only replay.
        player.onEnded();
        video = player.getProperties().video;
        assertTrue(video.isCanBeReplayed());
        assertFalse(video.isCanBePaused() || video.isCanBePlayed());
        assertEquals(10_000, video.getTime().getCurrent());
        assertTrue(player.getProperties().isSessionCompleted());

        // Play after the end restarts: it seeks to 0 and clears replay.
        player.play();
        video = player.getProperties().video;
        assertFalse(video.isCanBeReplayed());
        assertEquals(Long.valueOf(0), video.getTime().getSeekPosition());
        assertTrue(video.isCanBePaused());
    }

    @Test
    public void seekNeedsADurationAndHoldsThePositionUntilTheStreamGetsThere() {
        Player player = player("a");
        // Without a duration there is nothing to scale, so the seek is dropped.
        player.seekTo(0.5);
        assertNull("no duration yet", player.getProperties().video.getTime().getSeekPosition());
        assertFalse(player.getProperties().video.isCanBeSeek());

        player.onPrepared(10_000);
        player.startSeek();
        assertTrue(player.getProperties().video.isSeeking());
        // A fraction above 1 is clamped to the duration: 1.5 gives 10_000, not 15_000.
        player.seekTo(1.5);
        assertEquals(Long.valueOf(10_000), player.getProperties().video.getTime().getSeekPosition());
        // 0.25 of 10_000 is held as 2_500 until the stream confirms the seek.
        player.seekTo(0.25);
        player.stopSeek();
        assertFalse(player.getProperties().video.isSeeking());
        // While a seek is pending, a report of 9_000 still comes from before the seek and is
        // ignored.
        player.onPositionChanged(9_000, 100);
        assertEquals("the old position is ignored", 2_500, player.getProperties().video.getTime().getCurrent());
        player.onSeekCompleted();
        // After completion, 3_000 of 10_000 gives remaining 7_000 and progress 0.3.
        player.onPositionChanged(3_000, 100);
        assertNull(player.getProperties().video.getTime().getSeekPosition());
        assertEquals(3_000, player.getProperties().video.getTime().getCurrent());
        assertEquals(7_000, player.getProperties().video.getTime().getRemaining());
        assertEquals(0.3, player.getProperties().video.getTime().getProgress(), 1e-9);
    }

    @Test
    public void playlistMovesAndAnErrorIsToldAndClearedByPlay() {
        Player player = player("a", "b");
        assertTrue(player.getProperties().playlist.isHasNextVideo());
        assertFalse(player.getProperties().playlist.isHasPreviousVideo());
        player.onPrepared(5_000);
        // Moving to the next video resets the duration until that video is prepared.
        player.next();
        assertEquals(1, player.getProperties().playlist.getCurrentIndex());
        assertEquals("http://127.0.0.1/b.mp4", player.getProperties().video.getUrl());
        assertEquals("a new video starts unprepared", 0, player.getProperties().video.getTime().getDuration());
        assertFalse(player.getProperties().playlist.isHasNextVideo());
        // At the last video, next stays at index 1.
        player.next();
        assertEquals(1, player.getProperties().playlist.getCurrentIndex());

        List<ErrorState> errors = new ArrayList<>();
        player.addErrorListener(errors::add);
        player.onError(ErrorState.CONNECTION_ERROR);
        assertEquals(Arrays.asList(ErrorState.CONNECTION_ERROR), errors);
        assertEquals(ErrorState.CONNECTION_ERROR, player.getProperties().getErrorState());
        // Play is what clears the error state.
        player.play();
        assertNull(player.getProperties().getErrorState());
    }

    @Test
    public void changesMadeWhileObserversAreToldReachEveryObserverInOrder() {
        Player player = player("a");
        List<String> seen = new ArrayList<>();
        // Calling onPrepared from inside the callback shows that a change made during notification
        // is delivered to this observer again before the next one is added.
        player.addPlayerStateObserver(properties -> {
            seen.add("first " + properties.video.isLoading());
            // The stream view reports back at once when the presenter hands it the url.
            if (properties.video.isLoading()) {
                player.onPrepared(1_000);
            }
        });
        player.addPlayerStateObserver(properties -> seen.add("second " + properties.video.isLoading()));
        assertEquals(Arrays.asList("first true", "first false", "second false"), seen);
    }

    /** Records the events of a VideoPlaybackListener. */
    static final class Events extends VideoPlaybackListener {
        /**
         * Events in the order the listener received them.
         */
        final List<String> events = new ArrayList<>();

        @Override public void onVideoLoadingStarted(VideoModel videoModel) { events.add("loading"); }
        @Override public void onVideoLoadingEnded(VideoModel videoModel) { events.add("loaded"); }
        @Override public void onVideoStarted(VideoModel videoModel) { events.add("started"); }
        @Override public void onVideoEnded(VideoModel videoModel) { events.add("ended " + videoModel.id); }
        @Override public void onVideoPause(VideoModel videoModel) { events.add("pause"); }
        @Override public void onVideoPlay(VideoModel videoModel) { events.add("play"); }
        @Override public void onVideoQuartilePlayed(VideoModel videoModel, Quartile quartile) { events.add(quartile.name()); }
        @Override public void onPlaybackError(VideoModel videoModel, ErrorState errorState) { events.add("error " + errorState); }
    }

    @Test
    public void playbackListenerTurnsStateChangesIntoEvents() {
        Player player = player("a");
        Events listener = new Events();
        player.addPlayerStateObserver(listener);
        // The first end: position 0 of a duration that is not known yet.
        assertEquals(Arrays.asList("loading", "ended a"), listener.events);

        listener.events.clear();
        // With an 8_000 duration, 2_000 is 25% and passes the first quartile; 6_500 is 81.25% and
        // passes both the midpoint and 75%.
        player.onPrepared(8_000);
        player.onPlayingChanged(true);
        player.onPositionChanged(2_000, 100);
        player.onPositionChanged(6_500, 100);
        player.onPlayingChanged(false);
        player.onError(ErrorState.CONTENT_ERROR);
        // The three calls from here on yield play, pause and "ended a"; starting again does not
        // produce a second started event.
        player.play();
        player.onPlayingChanged(true);
        player.onEnded();
        assertEquals(Arrays.asList("loaded", "started", "play", "FIRST", "MIDPOINT", "THIRD", "pause",
                "error CONTENT_ERROR", "play", "pause", "ended a"), listener.events);
    }
}
