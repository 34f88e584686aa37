/*
 * Fetches a WebVTT file over HTTP on a new thread, parses it, and posts the subtitle or an error
 * text to the listener on the main thread. The loading field names the thread whose result is
 * still wanted: a new load replaces it and cancel clears it. A posted result is dropped unless its
 * thread is still the one named there. setListener must be called before a result arrives.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;

import com.google.android.exoplayer.text.Subtitle;
import com.google.android.exoplayer.text.webvtt.WebvttParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a WebVTT file off the main thread, parses it, and hands the result to its listener on
 * the main thread. One load at a time.
 */
public final class SubtitlesLoader {

    public interface Listener {
        void success(Subtitle subtitle);

        void error(String errorText);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    /** The load whose result is still wanted; null when none runs. */
    private Thread loading;

    public void setListener(@NonNull Listener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading != null;
    }

    public void loadSubtitles(@NonNull final String url) {
        // A one-element array lets the runnable refer to its own thread, which does not exist yet
        // when the runnable is created.
        final Thread[] self = new Thread[1];
        self[0] = new Thread(new Runnable() {
            @Override
            public void run() {
                Subtitle subtitle = null;
                String error = null;
                try {
                    byte[] bytes = fetch(url);
                    subtitle = new WebvttParser().parse(bytes, 0, bytes.length);
                } catch (IOException e) {
                    // Every IOException, including a status other than 200, gives the same text.
                    error = "Subtitles unavailable";
                }
                final Subtitle result = subtitle;
                final String errorText = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled or replaced load reports nothing.
                        if (loading != self[0]) {
                            return;
                        }
                        // Cleared before the listener is called, so isLoading is false inside it
                        // and the listener can start another load.
                        loading = null;
                        if (result != null) {
                            listener.success(result);
                        } else {
                            listener.error(errorText);
                        }
                    }
                });
            }
        }, "SubtitlesLoader");
        // Set before start, so the result, posted later to the main thread, finds its own thread
        // here unless a new load or cancel has replaced it.
        loading = self[0];
        self[0].start();
    }

    public void cancel() {
        // The thread keeps running; only its result is dropped.
        loading = null;
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
