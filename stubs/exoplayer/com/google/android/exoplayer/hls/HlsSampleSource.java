/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.SampleSource;

/** An HLS stream; its duration is the sum of its segments' durations. */
public final class HlsSampleSource implements SampleSource {

    private final HlsChunkSource chunkSource;
    private long durationUs;

    /**
     * @param eventListener always null here
     */
    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
                           Handler eventHandler, Object eventListener, int eventSourceId) {
        this.chunkSource = chunkSource;
    }

    @Override
    public void prepare() throws ParserException {
        if (chunkSource.playlist.segmentDurations.isEmpty()) {
            throw new ParserException("no segments in " + chunkSource.playlist.baseUri);
        }
        double seconds = 0;
        for (double duration : chunkSource.playlist.segmentDurations) {
            seconds += duration;
        }
        durationUs = Math.round(seconds * 1_000_000);
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }
}
