/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer {

    final SampleSource source;

    protected TrackRenderer(SampleSource source) {
        this.source = source;
    }

    /** Receives what ExoPlayer.sendMessage hands to this renderer; nothing is drawn or heard. */
    void handleMessage(int messageType, Object message) {
    }
}
