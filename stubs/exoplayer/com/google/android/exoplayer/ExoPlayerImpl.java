/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The playback clock runs on SystemClock.elapsedRealtime() while the player is ready and asked to
 * play; the end is reported when the clock reaches the duration that the source read from the
 * media.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private long durationMs = UNKNOWN_TIME;
    /** The position when the clock last started or stopped. */
    private long positionMs;
    private long clockStartMs;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        // Only the first renderer's source is opened, on a thread of its own; ExoPlayer 1 prepares
        // every renderer on its playback thread.
        final SampleSource source = renderers[0].source;
        setState(STATE_PREPARING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    source.prepare();
                    final long duration = source.getDurationUs() / 1000;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                durationMs = duration;
                                setState(STATE_READY);
                            }
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                setState(STATE_IDLE);
                                for (Listener listener : listeners) {
                                    listener.onPlayerError(new ExoPlaybackException(e));
                                }
                            }
                        }
                    });
                }
            }
        }, "ExoPlayerStandIn:prepare").start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        stopClock();
        this.playWhenReady = playWhenReady;
        startClock();
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = durationMs > 0 ? Math.max(0, Math.min(durationMs, positionMs)) : Math.max(0, positionMs);
        clockStartMs = SystemClock.elapsedRealtime();
        if (state == STATE_READY || state == STATE_ENDED) {
            // The new position is buffered on the next turn of the looper.
            setState(STATE_BUFFERING);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && state == STATE_BUFFERING) {
                        setState(STATE_READY);
                    }
                }
            });
        }
    }

    @Override
    public long getCurrentPosition() {
        if (isClockRunning()) {
            return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - clockStartMs);
        }
        return positionMs;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public int getBufferedPercentage() {
        // This stub reports the buffer as all or nothing, 100 when ready or ended and 0 otherwise,
        // where ExoPlayer 1 derives the percentage from the buffered position and the duration.
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    @Override
    public void sendMessage(TrackRenderer target, int messageType, Object message) {
        // The renderer gets the message at once on the calling thread, unlike ExoPlayer 1, which
        // delivers it on its playback thread.
        target.handleMessage(messageType, message);
    }

    @Override
    public void release() {
        stopClock();
        released = true;
        state = STATE_IDLE;
        listeners.clear();
    }

    private boolean isClockRunning() {
        return state == STATE_READY && playWhenReady && !released;
    }

    private void stopClock() {
        positionMs = getCurrentPosition();
        handler.removeCallbacks(endReached);
    }

    private void startClock() {
        clockStartMs = SystemClock.elapsedRealtime();
        if (isClockRunning()) {
            handler.postDelayed(endReached, Math.max(0, durationMs - positionMs));
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        stopClock();
        state = newState;
        startClock();
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
