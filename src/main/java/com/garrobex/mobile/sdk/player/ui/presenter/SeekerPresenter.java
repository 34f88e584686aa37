/*
 * Updates a seek bar with visibility, duration, buffered percentage, progress, current time and
 * time left on each player state update. Each call builds a State snapshot. The is*Changed helpers
 * compare it with the stored one, treating a missing stored snapshot as changed. Only changed
 * items reach the view, and the new snapshot replaces the old one at the end.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.format.DateUtils;

import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;
import com.garrobex.mobile.sdk.player.ui.view.SeekerView;
import com.garrobex.mobile.sdk.player.utils.ObjectUtils;

public final class SeekerPresenter extends Presenter<SeekerView> {

    @Nullable
    private State state;

    public SeekerPresenter(SeekerView view) {
        super(view);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {

        State state = new State(properties);

        if (isVisibilityChanged(state)) {
            if (state.isVisible) {
                view.show();
            } else {
                view.hide();
            }
        }

        if (isDurationChanged(state)) {
            if (state.duration != null) {
                // Times are divided by 1000 before formatElapsedTime, which takes seconds, so they
                // are handled as milliseconds: 125000 becomes 125 and formats as 02:05.
                view.showDuration(DateUtils.formatElapsedTime(state.duration / 1_000));
            }
        }

        if (isBufferedPercentageChanged(state)) {
            // Sent on change even when time properties are absent, since it does not come from
            // them.
            view.setBufferedPercentage(state.bufferedPercentage);
        }

        if (isProgressChanged(state)) {
            if (state.duration != null) {
                // The seeker maximum is duration divided by 10, cast to int: a duration of 125000
                // gives 12500.
                view.setSeekerProgress(state.progress, (int) (state.duration / 10));
            }
        }

        if (isCurrentTimeChanged(state)) {
            if (state.currentTime != null) {
                view.showCurrentTime(DateUtils.formatElapsedTime(state.currentTime / 1_000));
            }
        }

        if (isTimeLeftChanged(state)) {
            if (state.timeLeft != null) {
                view.showTimeLeft(DateUtils.formatElapsedTime(state.timeLeft / 1_000));
            }
        }

        // Stored after every comparison so the helpers all read the previous snapshot.
        this.state = state;
    }

    private boolean isTimeLeftChanged(@NonNull State state) {
        // ObjectUtils.equals is used because these Long and Double values may be null when time
        // properties are absent.
        return this.state == null || !ObjectUtils.equals(this.state.timeLeft, state.timeLeft);
    }

    private boolean isCurrentTimeChanged(@NonNull State state) {
        return this.state == null || !ObjectUtils.equals(this.state.currentTime, state.currentTime);
    }

    private boolean isProgressChanged(@NonNull State state) {
        return this.state == null || !ObjectUtils.equals(this.state.progress, state.progress);
    }

    private boolean isBufferedPercentageChanged(@NonNull State state) {
        return this.state == null || !ObjectUtils.equals(this.state.bufferedPercentage, state.bufferedPercentage);
    }

    private boolean isDurationChanged(@NonNull State state) {
        return this.state == null || !ObjectUtils.equals(this.state.duration, state.duration);
    }

    /**
     * Visibility is a primitive boolean, so a plain comparison is enough.
     */
    private boolean isVisibilityChanged(@NonNull State state) {
        return this.state == null || this.state.isVisible != state.isVisible;
    }

    /**
     * Immutable snapshot of one update; the presenter keeps only the latest one.
     */
    private class State {

        public final boolean isVisible;

        public final boolean isSeeking;

        public final int bufferedPercentage;

        public final Long duration;

        public final Long currentTime;

        public final Long timeLeft;

        public final Double progress;

        private State(@NonNull Properties properties) {

            VideoProperties video = properties.video;
            TimeProperties time = video.getTime();

            // The seeker is visible exactly when the video can be seeked.
            isVisible = video.isCanBeSeek();
            isSeeking = properties.video.isSeeking();
            bufferedPercentage = properties.video.getBufferedPercentage();

            // Without time properties all four time values are null, and the matching view calls
            // are skipped by the null checks above.
            if (time == null) {
                duration = null;
                currentTime = null;
                timeLeft = null;
                progress = null;
            } else {

                duration = time.getDuration();
                currentTime = time.getCurrent();
                timeLeft = time.getRemaining();
                progress = time.getProgress();
            }
        }
    }
}
