package com.garrobex.mobile.sdk.player.view;

import android.view.Surface;

import androidx.annotation.NonNull;

/**
 * Told when a renderer has a Surface for the video decoder to draw on, and when it is gone.
 */
public interface VideoSurfaceListener {

    void onVideoSurfaceCreated(@NonNull Surface surface);

    void onVideoSurfaceDestroyed();
}
