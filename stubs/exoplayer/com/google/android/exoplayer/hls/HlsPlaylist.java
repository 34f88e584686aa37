/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer.hls;

import java.util.List;

/** A media playlist: the durations of its segments, in seconds. */
public final class HlsPlaylist {

    public final String baseUri;
    final List<Double> segmentDurations;

    HlsPlaylist(String baseUri, List<Double> segmentDurations) {
        this.baseUri = baseUri;
        this.segmentDurations = segmentDurations;
    }
}
