/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    /** The message carries the volume as a Float from 0 to 1. */
    public static final int MSG_SET_VOLUME = 1;


    /**
     * @param drmSessionManager always null here
     * @param eventListener     always null here
     */
    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        Object drmSessionManager, boolean playClearSamplesWithoutKeys,
                                        Handler eventHandler, Object eventListener,
                                        AudioCapabilities audioCapabilities, int streamType) {
        super(source);
    }
}
