/*
 * Subclasses ExoPlayer's MediaCodecVideoTrackRenderer and adds no behaviour. Its one constructor
 * passes every argument to the parent unchanged, so decoding and event delivery are the library
 * class's own.
 */
package com.garrobex.mobile.sdk.player.view;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;

/**
 * The video renderer that ExoHelper builds for progressive and HLS sources alike.
 */
public final class ProgressiveMcvTrackRenderer extends MediaCodecVideoTrackRenderer {

    public ProgressiveMcvTrackRenderer(Context context, SampleSource source,
                                       MediaCodecSelector mediaCodecSelector, int videoScalingMode,
                                       long allowedJoiningTimeMs, Handler eventHandler,
                                       EventListener eventListener, int maxDroppedFrameCountToNotify) {
        // The arguments must keep the parent constructor's order. The handler and listener receive
        // the parent's video events.
        super(context, source, mediaCodecSelector, videoScalingMode, allowedJoiningTimeMs,
                eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }
}
