/*
 * Drives a previous-video button by diffing a two-flag snapshot against the previous update. It
 * enables the button when the playlist reports an earlier video and hides it during a seek. It
 * touches the view only for a changed flag, or for both flags on the first call.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.ui.view.ControlButton;

public class PreviousButtonPresenter extends Presenter<ControlButton> {

    @Nullable
    private State state;

    public PreviousButtonPresenter(ControlButton view) {
        super(view);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {

        State state = new State(properties);

        // A null stored snapshot means first update, so both flags are applied.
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

        // Saved after both checks so each compares against the previous update.
        this.state = state;
    }

    private class State {

        public final boolean isVisible;
        public final boolean isEnabled;

        private State(@NonNull Properties properties) {

            // Enabled comes from the playlist only; visibility is independent of it.
            isEnabled = properties.playlist.isHasPreviousVideo();
            isVisible = !properties.video.isSeeking();
        }
    }
}
