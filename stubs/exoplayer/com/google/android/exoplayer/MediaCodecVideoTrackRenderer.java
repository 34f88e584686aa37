/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    /** The message carries the Surface to draw on, or null. */
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
    }

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
                                        MediaCodecSelector mediaCodecSelector,
                                        int videoScalingMode, long allowedJoiningTimeMs,
                                        Handler eventHandler, EventListener eventListener,
                                        int maxDroppedFrameCountToNotify) {
        super(source);
    }
}
