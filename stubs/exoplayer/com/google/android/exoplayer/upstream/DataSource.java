/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;

/** Reads the bytes behind a URI. */
public interface DataSource {

    /** Opens the URI; returns its length in bytes, or -1 when unknown. */
    long open(Uri uri) throws IOException;

    /** Returns the count read, or -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
