package com.garrobex.mobile.sdk.player.ui.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.ui.view.ControlButton;

/**
 * Shows or hides a button by one watched value of the player's state. The first call always
 * reaches the view; later calls only when the value flips.
 */
public abstract class ButtonPresenter extends Presenter<ControlButton> {

    public enum Strategy {
        /** true shows the button, false hides it. */
        VISIBILITY
    }

    @NonNull
    private final Strategy strategy;

    @Nullable
    private Boolean watchValue;

    protected ButtonPresenter(@NonNull Strategy strategy, @NonNull ControlButton view) {
        super(view);
        this.strategy = strategy;
    }

    protected abstract boolean getWatchValue(@NonNull Properties properties);

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {

        boolean value = getWatchValue(properties);

        if (watchValue == null || watchValue != value) {
            if (strategy == Strategy.VISIBILITY) {
                if (value) {
                    view.show();
                } else {
                    view.hide();
                }
            }
            watchValue = value;
        }
    }
}
