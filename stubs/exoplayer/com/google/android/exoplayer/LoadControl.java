/*
 * STAND-IN for ExoPlayer 1 (com.google.android.exoplayer), which no package registry serves here.
 * Written for this project from its callers; only the members the player library calls. It
 * decodes and draws nothing.
 */
package com.google.android.exoplayer;

/** Decides how much media to buffer; the stand-in buffers nothing. */
public interface LoadControl {
}
