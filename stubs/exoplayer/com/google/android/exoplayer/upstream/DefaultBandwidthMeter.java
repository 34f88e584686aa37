/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer.upstream;

import android.os.Handler;

/** Would measure download speed for variant selection; the stand-in measures nothing. */
public final class DefaultBandwidthMeter {

    public interface EventListener {
    }

    public DefaultBandwidthMeter() {
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
