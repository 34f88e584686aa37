/*
 * Loads and displays subtitle text for the current video through a SubtitlesLoader. On each update
 * it resets loading when the session ends or the playlist index changes. It clears a remembered
 * error once the url goes away or subtitles go inactive. It starts a load when subtitles are
 * wanted, none are loaded, none are loading and no error is pending. It then picks progress, cue
 * text or hidden for the view. The loader reports back through the listener, which stores the
 * parsed subtitles or shows an error. All view calls pass through ProxySubtitleView, which drops
 * repeats.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;
import com.garrobex.mobile.sdk.player.ui.view.SubtitlesView;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.Subtitle;

import java.util.List;

public final class SubtitlesViewPresenter implements PlayerStateObserver {

    /**
     * Parsed subtitles for the current video; null means not loaded yet, which allows a new load.
     */
    private Subtitle subtitles;

    /**
     * Null before the first update, so the first update always runs cancelCcLoading.
     */
    private Integer videoIndex;

    private boolean hasError = false;

    private final ProxySubtitleView proxySubtitleView;

    private Boolean areSubtitlesActive;

    private SubtitlesLoader loader;

    private SubtitlesLoader.Listener listener = new SubtitlesLoader.Listener() {

        @Override
        public void success(Subtitle subtitle) {

            // Hiding clears the progress indicator; cue text appears on a later update through
            // checkSubtitles.
            subtitles = subtitle;
            proxySubtitleView.hideSubtitles();
        }

        @Override
        public void error(String errorText) {

            // The error is shown and remembered only if subtitles were active at the last state
            // change. hasError then blocks reloading until the url disappears, subtitles go
            // inactive or the video changes.
            if (areSubtitlesActive != null && areSubtitlesActive) {
                proxySubtitleView.showErrorSubtitles(errorText);
                hasError = true;
            }
        }
    };

    public SubtitlesViewPresenter(SubtitlesView view, SubtitlesLoader loader) {
        proxySubtitleView = new ProxySubtitleView(view);
        this.loader = loader;
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {

        // At session end loading is reset and no view update is made.
        if (properties.isSessionCompleted()) {

            cancelCcLoading();
        } else {

            VideoProperties video = properties.video;

            // A new playlist index drops the old video's subtitles and any load in progress before
            // the load check below.
            if (videoIndex == null || videoIndex != properties.playlist.getCurrentIndex()) {

                cancelCcLoading();
            }

            if (hasError && (video.subtitles.getUrl() == null || !video.subtitles.areActive())) {

                hasError = false;
            }

            videoIndex = properties.playlist.getCurrentIndex();
            // Recorded before a load starts so the listener's error callback sees the latest
            // active flag.
            areSubtitlesActive = video.subtitles.areActive();

            if (video.subtitles.getUrl() != null
                    && video.subtitles.areActive()
                    && !loader.isLoading()
                    && subtitles == null
                    && !hasError) {

                // Every condition must hold: for example an active url with subtitles already
                // loaded, or a load already running, starts nothing.
                loader.loadSubtitles(video.subtitles.getUrl());
            }

            // Runs after a possible load start, so a load begun just now is reported as progress.
            checkSubtitles(properties);
        }
    }

    private void cancelCcLoading() {

        // Another video, or the end of the session, may load subtitles again.
        subtitles = null;
        hasError = false;

        if (loader.isLoading()) {
            loader.cancel();
        }
    }

    private void checkSubtitles(@NonNull Properties properties) {

        VideoProperties video = properties.video;

        if (video.subtitles.getUrl() != null && video.subtitles.areActive()) {

            if (loader.isLoading()) {
                proxySubtitleView.showSubtitlesProgress();
            } else {

                // With a pending error the error display is left in place instead of being hidden.
                if (!hasError) {

                    CharSequence subtitleTextFor = getSubtitleTextFor(properties.video.getTime());

                    if (subtitleTextFor != null) {
                        proxySubtitleView.showSubtitles(subtitleTextFor);
                    } else {
                        proxySubtitleView.hideSubtitles();
                    }
                }
            }
        } else {
            proxySubtitleView.hideSubtitles();
        }
    }

    private CharSequence getSubtitleTextFor(@Nullable TimeProperties timeState) {

        if (subtitles != null && timeState != null) {

            // The current time is multiplied by 1000 for getCues: 5000 becomes 5000000. Only the
            // first cue's text is shown, and an empty cue list gives null, which hides the
            // subtitles.
            List<Cue> cues = subtitles.getCues(timeState.getCurrent() * 1_000);
            return cues.size() > 0 ? cues.get(0).text : null;
        } else {

            return null;
        }
    }

    public SubtitlesLoader.Listener getListener() {
        return listener;
    }

    /**
     * Which of the four displays the proxy last sent to the real view.
     */
    private enum ViewState {

        HIDE,
        PROGRESS,
        ERROR,
        SUBTITLE
    }

    /**
     * Keeps one display mode at a time. When switching away from any mode other than HIDE it calls
     * hideSubtitles on the real view first, and it skips calls that would repeat the current mode.
     */
    private class ProxySubtitleView implements SubtitlesView {

        private final SubtitlesView subtitlesView;
        private ViewState state = ViewState.HIDE;
        private CharSequence text;

        public ProxySubtitleView(SubtitlesView view) {

            this.subtitlesView = view;
        }

        @Override
        public void showSubtitles(CharSequence text) {

            // Repeated showSubtitles calls reach the real view only when the text differs,
            // compared with TextUtils.equals so null text is handled.
            if (state != ViewState.SUBTITLE || !TextUtils.equals(this.text, text)) {

                if (state != ViewState.HIDE) {
                    subtitlesView.hideSubtitles();
                }

                this.text = text;
                subtitlesView.showSubtitles(text);
                state = ViewState.SUBTITLE;
            }
        }

        @Override
        public void hideSubtitles() {

            if (state != ViewState.HIDE) {
                subtitlesView.hideSubtitles();
                state = ViewState.HIDE;
            }
        }

        @Override
        public void showErrorSubtitles(String error) {

            // A second error while already in ERROR is ignored, so its new text is not shown.
            if (state != ViewState.ERROR) {

                if (state != ViewState.HIDE) {
                    subtitlesView.hideSubtitles();
                }

                subtitlesView.showErrorSubtitles(error);
                state = ViewState.ERROR;
            }
        }

        @Override
        public void showSubtitlesProgress() {

            if (state != ViewState.PROGRESS) {

                if (state != ViewState.HIDE) {
                    subtitlesView.hideSubtitles();
                }

                subtitlesView.showSubtitlesProgress();
                state = ViewState.PROGRESS;
            }
        }
    }
}
