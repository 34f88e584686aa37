package com.garrobex.mobile.sdk.player.ui.view;

public interface ControlButton {

    interface Listener {
        void onClick();
    }

    void show();

    void hide();

    void enable();

    void disable();

    /** Replaces the action that a click runs. */
    void setListener(Listener listener);
}
