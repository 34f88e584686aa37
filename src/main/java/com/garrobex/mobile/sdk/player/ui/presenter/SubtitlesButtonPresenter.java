/*
 * Keeps a subtitles toggle button in step with the subtitle properties. A subtitle url enables it,
 * and the subtitles' active flag turns it on or off. Each update maps the properties to a two-flag
 * state, and checkSubtitles compares each flag with the stored state before calling the view. The
 * new state is then stored for the next comparison.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.SubtitlesProperties;
import com.garrobex.mobile.sdk.player.ui.view.ToggleControlButton;

public final class SubtitlesButtonPresenter extends Presenter<ToggleControlButton> {

    /**
     * Starts as disabled and off, so a first update that also has no url and inactive subtitles
     * causes no view call.
     */
    private @NonNull SubtitlesControlState subtitlesControlState = new SubtitlesControlState(false, false);

    public SubtitlesButtonPresenter(ToggleControlButton view) {
        super(view);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {

        SubtitlesControlState subtitlesControlState = map(properties);
        if (!this.subtitlesControlState.equals(subtitlesControlState)) {
            // Runs before the field is replaced, because checkSubtitles compares
            // this.subtitlesControlState with the new state.
            checkSubtitles(subtitlesControlState);
            this.subtitlesControlState = subtitlesControlState;
        }
    }

    /**
     * Each of the two flags is compared separately, so only the view methods for flags that differ
     * are called.
     */
    private void checkSubtitles(SubtitlesControlState subtitlesControlState) {

        if (this.subtitlesControlState.areSubtitlesEnabled != subtitlesControlState.areSubtitlesEnabled) {
            if (subtitlesControlState.areSubtitlesEnabled) {
                view.enable();
            } else {
                view.disable();
            }
        }

        if (this.subtitlesControlState.areSubtitlesActive != subtitlesControlState.areSubtitlesActive) {
            if (subtitlesControlState.areSubtitlesActive) {
                view.turnOn();
            } else {
                view.turnOff();
            }
        }
    }

    @NonNull
    private SubtitlesControlState map(Properties properties) {

        SubtitlesProperties subtitles = properties.video.subtitles;
        // Enabled means a subtitle url exists; it says nothing about whether the subtitles are
        // active.
        return new SubtitlesControlState(subtitles.getUrl() != null, subtitles.areActive());
    }

    private class SubtitlesControlState {
        public SubtitlesControlState(boolean areSubtitlesEnabled, boolean areSubtitlesActive) {
            this.areSubtitlesEnabled = areSubtitlesEnabled;
            this.areSubtitlesActive = areSubtitlesActive;
        }

        public final boolean areSubtitlesEnabled;

        public final boolean areSubtitlesActive;
    }
}
