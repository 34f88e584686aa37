package com.garrobex.mobile.sdk.player.model.properties;

import androidx.annotation.Nullable;

/**
 * Playback times of the current video, in milliseconds. The duration is 0 until the stream knows
 * it.
 */
public final class TimeProperties {

    private final long duration;
    private final long current;
    @Nullable private final Long seekPosition;

    public TimeProperties(long duration, long current, @Nullable Long seekPosition) {
        this.duration = duration;
        this.current = current;
        this.seekPosition = seekPosition;
    }

    /** The position a seek asked for, until the stream has reached it; null otherwise. */
    @Nullable
    public Long getSeekPosition() {
        return seekPosition;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrent() {
        return current;
    }

    public long getRemaining() {
        return Math.max(0, duration - current);
    }

    /** The played fraction, from 0 to 1. */
    public double getProgress() {
        return duration > 0 ? (double) current / duration : 0;
    }
}
