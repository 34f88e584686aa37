/*
 * Shows or hides a thumbnail and starts or cancels its load.
 */
package com.garrobex.mobile.sdk.player.ui.view;

public interface ThumbnailView {

    void show();

    void hide();

    void load(String url);

    void cancelLoad();
}
