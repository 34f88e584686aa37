/*
 * Shows a progress indicator while the video is loading or buffering and hides it otherwise.
 * Changes are filtered twice: the presenter remembers the last computed flag, and the proxy view
 * remembers what it last forwarded to the real view.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;
import com.garrobex.mobile.sdk.player.ui.view.ProgressView;

public final class ProgressPresenter implements PlayerStateObserver {

    public final ProxyProgressView proxyProgressView;

    /**
     * Null until the first update, which forces a show or hide call on that update.
     */
    private Boolean shouldShowProgress;

    public ProgressPresenter(ProgressView view) {
        proxyProgressView = new ProxyProgressView(view);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {

        VideoProperties video = properties.video;
        boolean shouldShow = video.isLoading() || video.isBuffering();

        // The first update always calls the proxy; later updates call it only when
        // loading-or-buffering flips.
        if (shouldShowProgress == null || shouldShowProgress != shouldShow) {
            if (shouldShow) {
                proxyProgressView.show();
            } else {
                proxyProgressView.hide();
            }
            shouldShowProgress = shouldShow;
        }
    }

    /**
     * Forwards show and hide only on an actual visibility change. isVisible starts false, so a
     * first hide() never reaches the wrapped view, while a first show() does.
     */
    private class ProxyProgressView implements ProgressView {

        private final ProgressView progressView;
        private boolean isVisible;

        public ProxyProgressView(ProgressView view) {
            progressView = view;
        }

        @Override
        public void show() {

            if (!isVisible) {
                progressView.show();
                isVisible = true;
            }
        }

        @Override
        public void hide() {

            if (isVisible) {
                progressView.hide();
                isVisible = false;
            }
        }
    }
}
