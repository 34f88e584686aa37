/*
 * Snapshot of the current video's model and stream state, built by Player on each change. The
 * isCan methods derive which controls apply from shouldPlay, ended and the duration.
 */
package com.garrobex.mobile.sdk.player.model.properties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrobex.mobile.sdk.player.model.Geometry;
import com.garrobex.mobile.sdk.player.model.VideoModel;

public final class VideoProperties {

    @NonNull public final SubtitlesProperties subtitles;

    @NonNull private final VideoModel model;
    /**
     * Nullable by the constructor's contract; Player always passes one, but readers check for
     * null.
     */
    private final TimeProperties time;
    private final boolean loading;
    private final boolean buffering;
    private final boolean playing;
    private final boolean ended;
    private final boolean shouldPlay;
    private final boolean seeking;
    private final int bufferedPercentage;

    public VideoProperties(@NonNull SubtitlesProperties subtitles, @NonNull VideoModel model,
                           @Nullable TimeProperties time, boolean loading,
                           boolean buffering, boolean playing, boolean ended, boolean shouldPlay,
                           boolean seeking, int bufferedPercentage) {
        this.subtitles = subtitles;
        this.model = model;
        this.time = time;
        this.loading = loading;
        this.buffering = buffering;
        this.playing = playing;
        this.ended = ended;
        this.shouldPlay = shouldPlay;
        this.seeking = seeking;
        this.bufferedPercentage = bufferedPercentage;
    }

    /** Seeking needs a known duration. */
    public boolean isCanBeSeek() {
        // Example: before onPrepared the duration is 0, so no seek control applies.
        return time != null && time.getDuration() > 0;
    }

    public boolean isSeeking() {
        return seeking;
    }

    /** The times of the current video; its duration is 0 until the stream knows it. */
    @Nullable
    public TimeProperties getTime() {
        return time;
    }

    /** The video these properties describe. */
    @NonNull
    public VideoModel getModel() {
        return model;
    }

    /**
     * Read from the model, so it stays the same in every snapshot of one video.
     */
    public Geometry getGeometry() {
        return model.geometry;
    }

    public String getUrl() {
        return model.streamUrl;
    }

    public boolean isCanBePaused() {
        // Pause applies while playback is wanted and the video has not ended; after the end only
        // replay applies, so exactly one of these three methods returns true.
        return shouldPlay && !ended;
    }

    public boolean isCanBePlayed() {
        return !shouldPlay && !ended;
    }

    public boolean isCanBeReplayed() {
        return ended;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public String getThumbnailUrl() {
        return model.thumbnailUrl;
    }

    /** True while the stream's clock runs. */
    public boolean isPlaying() {
        return playing;
    }
}
