/*
 * Keeps the playback state of a playlist. User commands and the stream view's reports change
 * private fields, and each change rebuilds one Properties snapshot that dispatch sends to the
 * observers. startVideo resets the per-video fields when the index moves, so a new video starts
 * loading from zero with no error. Error listeners are told separately, after the observers have
 * seen the error snapshot.
 */
package com.garrobex.mobile.sdk.player;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.player.model.properties.CameraProperties;
import com.garrobex.mobile.sdk.player.model.properties.PlaylistProperties;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.SubtitlesProperties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;
import com.garrobex.mobile.sdk.player.ui.view.VideoStreamView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the playback state of a playlist of videos. The user's commands and the stream view's
 * reports change it; after each change every observer gets a new Properties snapshot.
 */
@MainThread
public final class Player implements VideoStreamView.Listener {

    /**
     * Copied, so later changes to the caller's list do not move the playlist; it needs at least
     * one video, since buildProperties reads videos.get(index) from the start.
     */
    private final List<VideoModel> videos;
    private final List<PlayerStateObserver> observers = new ArrayList<>();
    private final List<ErrorListener> errorListeners = new ArrayList<>();

    private int index;
    /**
     * Unlike the stream state below, this and the next three fields survive a change of video.
     */
    private boolean shouldPlay;
    private boolean muted;
    private boolean subtitlesActive;
    private double longitude;
    private double latitude;

    // State of the current video's stream, reset by startVideo.
    private boolean loading;
    private boolean buffering;
    private boolean playing;
    private boolean ended;
    private boolean seeking;
    private boolean playbackStarted;
    private boolean prepared;
    private long duration;
    private long current;
    /**
     * Set by a seek or replay until onSeekCompleted; while set, positions reported by the stream
     * are ignored.
     */
    private Long seekPosition;
    private int bufferedPercentage;
    private ErrorState errorState;

    private Properties properties;
    /**
     * changedWhileNotifying marks a change made from inside an observer so the dispatch loop sends
     * one more round.
     */
    private boolean notifying;
    private boolean changedWhileNotifying;

    public Player(@NonNull List<VideoModel> videos, boolean autoplay) {
        this.videos = new ArrayList<>(videos);
        this.shouldPlay = autoplay;
        startVideo(0);
        // Built before any observer can be added, so getProperties never returns null.
        properties = buildProperties();
    }

    public void addErrorListener(@NonNull ErrorListener listener) {
        errorListeners.add(listener);
    }

    /** The observer gets the current state at once, then every change. */
    public void addPlayerStateObserver(@NonNull PlayerStateObserver observer) {
        observers.add(observer);
        // When called from inside another observer's callback, dispatch does not call this
        // observer at once; the running loop sends the latest snapshot to all observers, this one
        // included, in its next round.
        dispatch(observer);
    }

    public void removePlayerStateObserver(@NonNull PlayerStateObserver observer) {
        observers.remove(observer);
    }

    @NonNull
    public Properties getProperties() {
        return properties;
    }

    public void play() {
        // After the end, play restarts from position 0 rather than only setting shouldPlay.
        if (ended) {
            replay();
            return;
        }
        // Playing again after an error retries the stream.
        errorState = null;
        shouldPlay = true;
        notifyChanged();
    }

    public void pause() {
        shouldPlay = false;
        notifyChanged();
    }

    public void replay() {
        ended = false;
        errorState = null;
        shouldPlay = true;
        seekPosition = 0L;
        current = 0;
        notifyChanged();
    }

    public void next() {
        // At the last video nothing changes and no snapshot is sent; previous does the same at
        // index 0.
        if (index + 1 < videos.size()) {
            startVideo(index + 1);
            notifyChanged();
        }
    }

    public void previous() {
        if (index > 0) {
            startVideo(index - 1);
            notifyChanged();
        }
    }

    public void mute() {
        muted = true;
        notifyChanged();
    }

    public void unmute() {
        muted = false;
        notifyChanged();
    }

    public void setSubtitlesActive(boolean active) {
        subtitlesActive = active;
        notifyChanged();
    }

    public void startSeek() {
        seeking = true;
        notifyChanged();
    }

    /**
     * @param fraction the target as a fraction of the duration, clamped to 0..1; ignored while
     *                 the duration is unknown
     */
    public void seekTo(double fraction) {
        // The duration is 0 until onPrepared, so an early seek is dropped; a NaN fraction would
        // otherwise round to position 0.
        if (duration <= 0 || Double.isNaN(fraction)) {
            return;
        }
        // Example: fraction 0.5 of a 120000 ms video gives 60000; fraction 1.4 is clamped to 1 and
        // gives 120000.
        long position = Math.round(Math.max(0, Math.min(1, fraction)) * duration);
        seekPosition = position;
        // The position jumps at once, so observers see the target before the stream reaches it.
        current = position;
        ended = false;
        notifyChanged();
    }

    public void stopSeek() {
        seeking = false;
        notifyChanged();
    }

    /** Turns the camera of a sphere video; angles in radians. */
    public void setCameraDirection(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        notifyChanged();
    }

    // ---- reports of the stream view ----

    @Override
    public void onLoadingStarted() {
        loading = true;
        notifyChanged();
    }

    @Override
    public void onPrepared(long durationMs) {
        loading = false;
        prepared = true;
        duration = durationMs;
        notifyChanged();
    }

    @Override
    public void onBufferingChanged(boolean buffering) {
        this.buffering = buffering;
        notifyChanged();
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        this.playing = playing;
        if (playing) {
            // Only startVideo clears this, so a pause does not undo it.
            playbackStarted = true;
        }
        notifyChanged();
    }

    @Override
    public void onPositionChanged(long currentMs, int bufferedPercentage) {
        // While a seek is on its way the stream still reports the old position.
        if (seekPosition == null) {
            current = currentMs;
        }
        this.bufferedPercentage = bufferedPercentage;
        notifyChanged();
    }

    @Override
    public void onSeekCompleted() {
        seekPosition = null;
        notifyChanged();
    }

    @Override
    public void onEnded() {
        ended = true;
        playing = false;
        buffering = false;
        // The progress then reads exactly 1.
        current = duration;
        notifyChanged();
    }

    @Override
    public void onError(@NonNull ErrorState errorState) {
        this.errorState = errorState;
        loading = false;
        buffering = false;
        playing = false;
        notifyChanged();
        // The copy lets a listener add or remove error listeners while being told.
        for (ErrorListener listener : new ArrayList<>(errorListeners)) {
            listener.onError(errorState);
        }
    }

    private void startVideo(int newIndex) {
        index = newIndex;
        loading = true;
        buffering = false;
        playing = false;
        ended = false;
        seeking = false;
        playbackStarted = false;
        prepared = false;
        duration = 0;
        current = 0;
        seekPosition = null;
        bufferedPercentage = 0;
        errorState = null;
        // The camera faces forward again for each new video.
        longitude = 0;
        latitude = 0;
    }

    private void notifyChanged() {
        properties = buildProperties();
        dispatch(null);
    }

    /**
     * Sends the state to one observer, or to all when null. A change made by an observer while it
     * is being told is sent to all once the current call is over, so every observer sees the
     * snapshots one at a time and in order.
     */
    private void dispatch(PlayerStateObserver only) {
        // Called again from inside an observer: the loop below picks the change up instead.
        if (notifying) {
            changedWhileNotifying = true;
            return;
        }
        notifying = true;
        try {
            if (only != null) {
                only.onPlayerStateChanged(properties);
            } else {
                changedWhileNotifying = true;
            }
            while (changedWhileNotifying) {
                changedWhileNotifying = false;
                // Fixed for the round, so every observer in one round gets the same snapshot even
                // if an earlier one changed the state; that change goes out next round.
                Properties snapshot = properties;
                for (PlayerStateObserver observer : new ArrayList<>(observers)) {
                    observer.onPlayerStateChanged(snapshot);
                }
            }
        } finally {
            // Cleared even when an observer throws, so later changes are still sent.
            notifying = false;
        }
    }

    private Properties buildProperties() {
        VideoModel video = videos.get(index);
        // Example: with 3 videos, index 2 is last (3 >= 3), so its end completes the session.
        boolean lastVideo = index + 1 >= videos.size();
        VideoProperties videoProperties = new VideoProperties(
                new SubtitlesProperties(video.subtitlesUrl, subtitlesActive), video,
                new TimeProperties(duration, current, seekPosition),
                loading, buffering, playing, ended, shouldPlay, seeking, bufferedPercentage);
        // The view state stays Loading until onPrepared for the current video, even during an
        // error.
        return new Properties(videoProperties,
                new PlaylistProperties(index, videos.size()),
                new CameraProperties(longitude, latitude),
                muted, shouldPlay, playbackStarted, ended && lastVideo,
                prepared ? Properties.ViewState.Content : Properties.ViewState.Loading,
                errorState);
    }
}
