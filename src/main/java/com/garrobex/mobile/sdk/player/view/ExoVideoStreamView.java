/*
 * Wraps one ExoPlayer at a time and turns its callbacks into VideoStreamView.Listener events,
 * while a renderer child view supplies the video surface. presentUrl releases any previous player
 * and builds a sample source. prepare attaches the video and audio renderers, then resends the
 * surface and volume, which are kept in fields so they survive a player swap. onPlayerStateChanged
 * derives buffering, prepared, seek completion and playing from each state and reports only
 * transitions. While playing, a main-looper Handler reports position every 500 ms, and
 * releasePlayer resets all per-stream state.
 */
package com.garrobex.mobile.sdk.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.Geometry;
import com.garrobex.mobile.sdk.player.ui.view.VideoStreamView;
import com.garrobex.mobile.sdk.player.view.gles.GLESModel;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;

import java.io.IOException;

/**
 * Plays a stream with ExoPlayer: HLS (.m3u8) through ExoHelper's HLS source, anything else as a
 * progressive file. Flat video is shown in a plain SurfaceView, sphere video in GlEsRendererView.
 */
public final class ExoVideoStreamView extends FrameLayout implements VideoStreamView,
        ExoPlayer.Listener, VideoSurfaceListener, MediaCodecVideoTrackRenderer.EventListener {

    private static final long POSITION_REPORT_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself, so once posted it repeats until removeCallbacks, which releasePlayer and
     * every change of the playing state call.
     */
    private final Runnable positionReport = new Runnable() {
        @Override
        public void run() {
            reportPosition();
            handler.postDelayed(this, POSITION_REPORT_INTERVAL_MS);
        }
    };

    private Listener listener;
    private ExoPlayer exoPlayer;
    private TrackRenderer videoRenderer;
    private TrackRenderer audioRenderer;
    private VideoRenderer rendererView;
    private Geometry geometry;
    private Surface surface;
    /**
     * The wanted play state, kept across players: a resumePlayback before presentUrl still starts
     * the next stream once it is ready.
     */
    private boolean playWhenReady;
    private boolean muted;
    private boolean prepared;
    private boolean buffering;
    private boolean playing;
    /**
     * Position of the seek still awaiting completion, or null; it is cleared and reported the next
     * time the player reaches READY.
     */
    private Long pendingSeek;

    public ExoVideoStreamView(Context context) {
        super(context);
    }

    @Override
    public void setListener(Listener listener) {
        // A new listener is a new player: the old stream's reports must not reach it.
        releasePlayer();
        this.listener = listener;
    }

    @Override
    public void presentUrl(String url) {
        // Releasing first resets all per-stream flags, so the new stream gets its own prepared,
        // buffering and playing transitions.
        releasePlayer();
        // Two renderer slots, filled by the video and audio renderers in prepare.
        final ExoPlayer player = ExoPlayer.Factory.newInstance(2);
        exoPlayer = player;
        player.addListener(this);
        player.setPlayWhenReady(playWhenReady);
        // listener must be set before presentUrl, because it is called here without a null check.
        listener.onLoadingStarted();
        // HLS is chosen when ".m3u8" appears anywhere in the URL, including its query string.
        if (url.contains(".m3u8")) {
            ExoHelper.constructHlsSampleSource(getContext(), url, new ExoHelper.HlsSourceUpdateListener() {
                @Override
                public void onUpdate(HlsSampleSource source) {
                    // The HLS source arrives by callback. If presentUrl or setListener has
                    // replaced the player since, exoPlayer no longer equals the captured player
                    // and the result is dropped.
                    if (exoPlayer == player) {
                        prepare(source);
                    }
                }

                @Override
                public void onError(IOException e) {
                    if (exoPlayer == player) {
                        listener.onError(errorStateOf(e));
                    }
                }
            });
        } else {
            prepare(ExoHelper.constructSampleSource(url, getContext(), handler));
        }
    }

    @Override
    public void resumePlayback() {
        playWhenReady = true;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pausePlayback() {
        playWhenReady = false;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void setGeometry(Geometry geometry) {
        // Repeating the same geometry keeps the existing renderer view and its surface.
        if (geometry == this.geometry) {
            return;
        }
        this.geometry = geometry;
        if (rendererView != null) {
            // dispose is called before the old renderer view is removed from the layout.
            rendererView.dispose();
            removeView((android.view.View) rendererView);
        }
        if (geometry == Geometry.SPHERE) {
            rendererView = new GlEsRendererView(getContext(), new GLESModel(32, 64), this);
        } else {
            rendererView = new FlatRendererView(getContext(), this);
        }
        // Index 0 places the video below any other child of this layout.
        addView((android.view.View) rendererView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setCameraOrientation(double longitude, double latitude) {
        if (rendererView != null) {
            rendererView.setCameraOrientation(longitude, latitude);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        // The presenter repeats the request until it is done; only a new position seeks again.
        if (pendingSeek != null && pendingSeek == positionMs) {
            return;
        }
        pendingSeek = positionMs;
        if (exoPlayer != null) {
            // Long unboxing compares values: a repeated request for 5000 is skipped, while a
            // request for 6000 seeks again.
            exoPlayer.seekTo(positionMs);
        }
    }

    @Override
    public void mute() {
        muted = true;
        sendVolume();
    }

    @Override
    public void unmute() {
        muted = false;
        sendVolume();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // PREPARING also counts as buffering, so a fresh stream reports buffering true before it
        // first becomes ready.
        boolean nowBuffering = playbackState == ExoPlayer.STATE_PREPARING
                || playbackState == ExoPlayer.STATE_BUFFERING;
        if (nowBuffering != buffering) {
            buffering = nowBuffering;
            listener.onBufferingChanged(buffering);
        }
        if (playbackState == ExoPlayer.STATE_READY) {
            // onPrepared fires once per player; releasePlayer clears the flag for the next stream.
            if (!prepared) {
                prepared = true;
                listener.onPrepared(exoPlayer.getDuration());
            }
            // Any READY state with a pending seek counts as that seek's completion, and the
            // position is reported at once instead of waiting for the next poll.
            if (pendingSeek != null) {
                pendingSeek = null;
                listener.onSeekCompleted();
                reportPosition();
            }
        }
        // The field, not the argument: a listener called above may have resumed or paused already.
        boolean nowPlaying = playbackState == ExoPlayer.STATE_READY && this.playWhenReady;
        if (nowPlaying != playing) {
            playing = nowPlaying;
            // Reports the position before the playing change, then stops polling and restarts it
            // only while playing; the first poll comes 500 ms later.
            reportPosition();
            listener.onPlayingChanged(playing);
            handler.removeCallbacks(positionReport);
            if (playing) {
                handler.postDelayed(positionReport, POSITION_REPORT_INTERVAL_MS);
            }
        }
        // ENDED also makes nowPlaying false, so onPlayingChanged(false) arrives before onEnded.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            listener.onEnded();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The cause decides the state: a ParserException maps to CONTENT_ERROR, and any other
        // cause maps to CONNECTION_ERROR.
        listener.onError(errorStateOf(error.getCause()));
    }

    @Override
    public void onVideoSurfaceCreated(@NonNull Surface surface) {
        this.surface = surface;
        sendSurface();
    }

    @Override
    public void onVideoSurfaceDestroyed() {
        surface = null;
        sendSurface();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching releases the player and disposes the renderer view; listener, playWhenReady
        // and muted stay in their fields.
        releasePlayer();
        if (rendererView != null) {
            rendererView.dispose();
        }
    }

    /**
     * New renderers have not yet received the current surface or volume, so both are sent straight
     * after prepare.
     */
    private void prepare(SampleSource source) {
        videoRenderer = ExoHelper.constructMcvRenderer(source, getContext(), handler, this);
        audioRenderer = ExoHelper.constructAudioRenderer(source, getContext(), handler);
        exoPlayer.prepare(videoRenderer, audioRenderer);
        sendSurface();
        sendVolume();
    }

    /**
     * Resets every per-stream field so stale flags cannot suppress the next stream's first events;
     * listener, playWhenReady, muted, surface and geometry are kept.
     */
    private void releasePlayer() {
        handler.removeCallbacks(positionReport);
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        videoRenderer = null;
        audioRenderer = null;
        prepared = false;
        buffering = false;
        playing = false;
        pendingSeek = null;
    }

    private void reportPosition() {
        // Nothing is reported until READY has been seen for the current player.
        if (exoPlayer != null && prepared) {
            listener.onPositionChanged(exoPlayer.getCurrentPosition(), exoPlayer.getBufferedPercentage());
        }
    }

    private void sendSurface() {
        if (exoPlayer != null && videoRenderer != null) {
            // Also sends null when the surface has been destroyed, taking the video output off the
            // old surface.
            exoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    private void sendVolume() {
        if (exoPlayer != null && audioRenderer != null) {
            // Volume is a gain factor: 0 while muted, 1 otherwise.
            exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, muted ? 0f : 1f);
        }
    }

    private static ErrorState errorStateOf(Throwable cause) {
        return cause instanceof ParserException ? ErrorState.CONTENT_ERROR : ErrorState.CONNECTION_ERROR;
    }

    /** Flat video: a plain surface, which has no camera. */
    private static final class FlatRendererView extends SurfaceView implements VideoRenderer, SurfaceHolder.Callback {

        private final VideoSurfaceListener videoSurfaceListener;

        /**
         * Registers for surface callbacks at construction; the surface reaches the outer view
         * through surfaceCreated, and dispose unregisters the callbacks.
         */
        FlatRendererView(Context context, VideoSurfaceListener videoSurfaceListener) {
            super(context);
            this.videoSurfaceListener = videoSurfaceListener;
            getHolder().addCallback(this);
        }

        @Override
        public void dispose() {
            getHolder().removeCallback(this);
        }

        /**
         * Flat video has no camera, so the orientation is ignored.
         */
        @Override
        public void setCameraOrientation(double longitude, double latitude) {
        }

        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            videoSurfaceListener.onVideoSurfaceCreated(holder.getSurface());
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            videoSurfaceListener.onVideoSurfaceDestroyed();
        }
    }
}
