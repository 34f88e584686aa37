/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads http(s) URIs with HttpURLConnection and file URIs from disk. */
public final class DefaultUriDataSource implements DataSource {

    private final String userAgent;
    private HttpURLConnection connection;
    private InputStream stream;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        this(context, userAgent);
    }

    /**
     * allowCrossProtocolRedirects is ignored here; ExoPlayer follows redirects between http and
     * https when it is true.
     */
    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent,
                                boolean allowCrossProtocolRedirects) {
        this(context, userAgent);
    }

    @Override
    public long open(Uri uri) throws IOException {
        // This stub handles only file URIs and network URLs; ExoPlayer's DefaultUriDataSource also
        // reads asset and content URIs.
        if ("file".equals(uri.getScheme())) {
            FileInputStream file = new FileInputStream(uri.getPath());
            stream = file;
            return file.getChannel().size();
        }
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            close();
            throw new IOException("HTTP " + code + " for " + uri);
        }
        stream = connection.getInputStream();
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return stream.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        try {
            if (stream != null) {
                stream.close();
            }
        } finally {
            stream = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
