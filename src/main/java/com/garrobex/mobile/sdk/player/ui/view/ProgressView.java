package com.garrobex.mobile.sdk.player.ui.view;

/** The spinner shown while a video loads or buffers. */
public interface ProgressView {

    void show();

    void hide();
}
