/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Loads a manifest off the main thread and hands it to a callback on the given looper. */
public final class ManifestFetcher<T> {

    public interface Parser<T> {
        T parse(String connectionUrl, java.io.InputStream inputStream) throws IOException;
    }

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String manifestUrl;
    private final DataSource dataSource;
    private final Parser<T> parser;

    public ManifestFetcher(String manifestUrl, DataSource dataSource, Parser<T> parser) {
        this.manifestUrl = manifestUrl;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    /**
     * Each call starts a new plain thread that cannot be cancelled, unlike ExoPlayer's
     * ManifestFetcher, which loads through its Loader.
     */
    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(callbackLooper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T manifest = load();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifest(manifest);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(e);
                        }
                    });
                }
            }
        }, "ManifestFetcher").start();
    }

    private T load() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            dataSource.open(Uri.parse(manifestUrl));
            byte[] buffer = new byte[4096];
            int n;
            while ((n = dataSource.read(buffer, 0, buffer.length)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            dataSource.close();
        }
        // The parser always gets the configured URL here, whereas ExoPlayer hands it the data
        // source's URI after any redirects and streams the body instead of buffering it first.
        return parser.parse(manifestUrl, new ByteArrayInputStream(bytes.toByteArray()));
    }
}
