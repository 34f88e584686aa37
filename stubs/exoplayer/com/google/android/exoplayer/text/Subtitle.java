/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer.text;

import java.util.List;

/** A parsed subtitle file. */
public interface Subtitle {

    /** The cues shown at a time, in microseconds; empty when none. */
    List<Cue> getCues(long timeUs);
}
