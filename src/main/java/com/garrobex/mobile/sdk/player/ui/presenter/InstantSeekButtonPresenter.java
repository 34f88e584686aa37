/*
 * Shows or hides a control button and enables or disables it on every player state update. Each
 * update builds a fresh State snapshot and compares it with the one kept from the previous call. A
 * view method is called only for a flag that differs, so repeated identical updates make no view
 * calls.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.ui.view.ControlButton;

public class InstantSeekButtonPresenter extends Presenter<ControlButton> {

    @Nullable
    private State state;

    public InstantSeekButtonPresenter(ControlButton view) {
        super(view);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {

        State state = new State(properties);

        // A null previous snapshot means this is the first update, so both flags are pushed to the
        // view whatever their values.
        if (this.state == null || this.state.isVisible != state.isVisible) {
            if (state.isVisible) {
                view.show();
            } else {
                view.hide();
            }
        }

        if (this.state == null || this.state.isEnabled != state.isEnabled) {
            if (state.isEnabled) {
                view.enable();
            } else {
                view.disable();
            }
        }

        // Stored only after both comparisons, so each comparison reads the previous snapshot.
        this.state = state;
    }

    private class State {

        public final boolean isVisible;
        public final boolean isEnabled;

        private State(@NonNull Properties properties) {

            isEnabled = properties.video.isCanBeSeek();
            // Enabled follows seekability alone; visible needs playback to have started and no
            // seek to be running.
            isVisible = !properties.video.isSeeking() && properties.isPlaybackStarted();
        }
    }
}
