package com.garrobex.mobile.sdk.player.ui.view;

/**
 * The controls shown over the content.
 */
public interface ContentControlsView {

    interface Listener {
        void onTap();

        void onUserInteraction();

        void onScroll(float distanceX, float distanceY);
    }

    ControlButton getPlayNextButton();

    ControlButton getPlayPreviousButton();

    ControlButton getTenSecondsBackwardButton();

    ControlButton getTenSecondsForwardButton();

    /** Replaces what taps, touches and scrolls on the controls do. */
    void setListener(Listener listener);

    void show();

    void hide();
}
