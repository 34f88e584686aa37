/*
 * Builds the player screen as a black frame with two full-size children. The video stream view is
 * added first and the controls view second, so the controls draw over the video. Callers outside
 * this package can reach only the controls, because the stream view's getter is package-private.
 */
package com.garrobex.mobile.sdk.player.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * The player's screen: the stream view with the controls over it.
 */
public final class PlayerView extends FrameLayout {

    private final ExoVideoStreamView videoStreamView;
    private final DefaultControlsView controlsView;

    public PlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoStreamView = new ExoVideoStreamView(context);
        addView(videoStreamView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controlsView = new DefaultControlsView(context);
        addView(controlsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public DefaultControlsView getContentControlsView() {
        return controlsView;
    }

    ExoVideoStreamView getVideoStreamView() {
        return videoStreamView;
    }
}
