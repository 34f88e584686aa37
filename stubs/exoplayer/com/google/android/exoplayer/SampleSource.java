/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Where a renderer's samples come from. The stand-in only opens the media to learn its duration.
 */
public interface SampleSource {

    /** Blocking: reads what is needed of the media. */
    void prepare() throws IOException;

    long getDurationUs();
}
