package com.garrobex.mobile.sdk.player.ui.view;

import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.Geometry;

/**
 * The view that plays a stream. PlaybackPresenter drives it; it reports back to its Listener.
 */
public interface VideoStreamView {

    /** What the stream reports, on the main thread. */
    interface Listener {
        void onLoadingStarted();

        /** The stream is open and its duration known. */
        void onPrepared(long durationMs);

        void onBufferingChanged(boolean buffering);

        void onPlayingChanged(boolean playing);

        void onPositionChanged(long currentMs, int bufferedPercentage);

        /** The position asked for by seekTo has been reached. */
        void onSeekCompleted();

        void onEnded();

        void onError(@NonNull ErrorState errorState);
    }

    void setListener(Listener listener);

    void presentUrl(String url);

    void resumePlayback();

    void pausePlayback();

    void setGeometry(Geometry geometry);

    void setCameraOrientation(double longitude, double latitude);

    void seekTo(long positionMs);

    void mute();

    void unmute();
}
