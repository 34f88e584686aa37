/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

/** The segments of one playlist. */
public final class HlsChunkSource {

    final HlsPlaylist playlist;

    public HlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist,
                          DefaultHlsTrackSelector trackSelector, DefaultBandwidthMeter bandwidthMeter,
                          PtsTimestampAdjusterProvider timestampAdjusterProvider) {
        this.playlist = playlist;
    }
}
