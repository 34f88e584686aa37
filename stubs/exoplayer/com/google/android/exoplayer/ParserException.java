/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer;

import java.io.IOException;

/** The media was read but its format was not understood. */
public class ParserException extends IOException {

    public ParserException(String message) {
        super(message);
    }
}
