/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer;

/**
 * Plays prepared renderers on a clock. Events arrive on the main thread.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {

        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl();
        }
    }

    void addListener(Listener listener);

    /** Opens the media of the first renderer's source off the main thread. */
    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    /** Hands a message, such as a surface or a volume, to a renderer. */
    void sendMessage(TrackRenderer target, int messageType, Object message);

    void release();
}
