/*
 * Builds ExoPlayer playback pieces for the player view: a sample source for a single progressive
 * file, an HLS sample source built asynchronously after its playlist loads, and the video and
 * audio renderers that consume either source. The progressive path is synchronous and returns its
 * source. The HLS path first fetches the playlist once on the main looper, then hands the finished
 * source, or the load error, to a listener. Both sources share the 64 KiB allocator segment size
 * and the same total buffer cap, and callers feed the source into the two renderer factories.
 */
package com.garrobex.mobile.sdk.player.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import androidx.annotation.NonNull;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;

final class ExoHelper {

    /**
     * Allocator segment size in bytes: 64 * 1024 = 65,536.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Multiplied by the segment size to give each source's buffer cap: 160 * 65,536 = 10,485,760
     * bytes.
     */
    private static final int BUFFER_SEGMENT_COUNT = 160;

    /**
     * Receives the outcome of an asynchronous HLS build from the builder's callbacks: either the
     * ready sample source or the playlist load error.
     */
    public interface HlsSourceUpdateListener {

        void onUpdate(HlsSampleSource source);
        void onError(IOException e);
    }

    /**
     * The bandwidth meter reports to the given handler but has no listener, and the final true
     * lets the data source follow redirects that switch between http and https.
     */
    @NonNull
    static SampleSource constructSampleSource(String videoUrl,
                                              Context context,
                                              Handler handler)
    {
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(handler, null);
        DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, Util.getUserAgent(context, "VideoSDK"), true);

        return new ExtractorSampleSource(Uri.parse(videoUrl), dataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
    }

    /**
     * Returns at once, so callers get no source here; it arrives later through the listener, or an
     * error does instead.
     */
    static void constructHlsSampleSource(Context context, String url, final HlsSourceUpdateListener updateListener) {
        new AsyncRendererBuilder(context, url, updateListener).init();
    }

    @NonNull
    public static ProgressiveMcvTrackRenderer constructMcvRenderer(SampleSource sampleSource,
                                                                   Context context, 
                                                                   Handler handler,
                                                                   MediaCodecVideoTrackRenderer.EventListener eventListener) 
    {
        return new ProgressiveMcvTrackRenderer(
                context,
                sampleSource,
                MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000,
                handler,
                eventListener,
                50
        );
    }

    @NonNull
    public static TrackRenderer constructAudioRenderer(SampleSource sampleSource,
                                                       Context context,
                                                       Handler handler) 
    {
        // No DRM session manager or event listener is supplied, and audio goes to the music stream
        // using the device's detected audio capabilities.
        return new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, handler, null,
                AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
    }

    /**
     * Fetches an HLS playlist once and turns it into an HlsSampleSource. It serves as the callback
     * for its own fetcher, so nothing happens until init is called.
     */
    public static final class AsyncRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist> {

        private final ManifestFetcher<HlsPlaylist> playlistFetcher;
        private final Context context;
        private final HlsSourceUpdateListener updateListener;

        public AsyncRendererBuilder(Context context, String url, HlsSourceUpdateListener updateListener) {
            this.context = context;
            this.updateListener = updateListener;
            HlsPlaylistParser parser = new HlsPlaylistParser();
            // This data source has no bandwidth meter, so the playlist download does not feed the
            // bandwidth estimate used later for segments.
            playlistFetcher = new ManifestFetcher<>(url, new DefaultUriDataSource(context, Util
                    .getUserAgent(context, "VideoSDK")), parser);
        }
        public void init() {
            // Callbacks are delivered on the main looper, which is why onSingleManifest can create
            // a Handler without naming a looper.
            playlistFetcher.singleLoad(context.getMainLooper(), this);
        }
        @Override
        public void onSingleManifestError(IOException e) {
            // The error is passed straight to the listener, and no retry is made here.
            updateListener.onError(e);
        }

        @Override
        public void onSingleManifest(HlsPlaylist manifest) {
            // Binds to the calling thread's looper, which is the main looper given to singleLoad.
            Handler mainHandler = new Handler();
            LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

            DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, Util.getUserAgent(context,
                    "VideoSDK"));
            // Treats the playlist as a master playlist and lets the default selector pick variants
            // for this device. The bandwidth meter is shared with the segment data source, so
            // measured segment downloads drive variant choice.
            HlsChunkSource chunkSource = new HlsChunkSource(true /* isMaster */, dataSource, manifest,
                   DefaultHlsTrackSelector.newDefaultInstance(context), bandwidthMeter, timestampAdjusterProvider);
            // The same 10 MiB cap as for progressive sources (160 * 64 KiB).
            HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl,
                    BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, mainHandler, null, 0);

            updateListener.onUpdate(sampleSource);
        }
    }
}
