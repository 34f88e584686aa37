package com.garrobex.mobile.sdk.player.model.properties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrobex.mobile.sdk.player.model.ErrorState;

/**
 * One immutable snapshot of a Player's state, handed to every PlayerStateObserver.
 */
public final class Properties {

    /**
     * What the player presents: Loading until the stream of the current video is prepared, then
     * Content.
     */
    public enum ViewState {
        Loading,
        Content
    }

    @NonNull public final VideoProperties video;
    @NonNull public final PlaylistProperties playlist;
    @NonNull public final CameraProperties camera;

    private final boolean muted;
    private final boolean shouldPlay;
    private final boolean playbackStarted;
    private final boolean sessionCompleted;
    @NonNull private final ViewState viewState;
    @Nullable private final ErrorState errorState;

    public Properties(@NonNull VideoProperties video, @NonNull PlaylistProperties playlist,
                      @NonNull CameraProperties camera, boolean muted, boolean shouldPlay,
                      boolean playbackStarted, boolean sessionCompleted,
                      @NonNull ViewState viewState, @Nullable ErrorState errorState) {
        this.video = video;
        this.playlist = playlist;
        this.camera = camera;
        this.muted = muted;
        this.shouldPlay = shouldPlay;
        this.playbackStarted = playbackStarted;
        this.sessionCompleted = sessionCompleted;
        this.viewState = viewState;
        this.errorState = errorState;
    }

    public boolean isMuted() {
        return muted;
    }

    /** Whether the user (or autoplay) wants the video to run. */
    public boolean isShouldPlay() {
        return shouldPlay;
    }

    /** True once the current video has played for the first time. */
    public boolean isPlaybackStarted() {
        return playbackStarted;
    }

    /** True when the last video of the playlist has ended. */
    public boolean isSessionCompleted() {
        return sessionCompleted;
    }

    @NonNull
    public ViewState getViewState() {
        return viewState;
    }

    /** Null while there is no playback error. */
    @Nullable
    public ErrorState getErrorState() {
        return errorState;
    }
}
