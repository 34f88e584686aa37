/*
 * Play button presenter built on ButtonPresenter with the VISIBILITY strategy.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.ui.view.ControlButton;

public final class PlayButtonPresenter extends ButtonPresenter {

    public PlayButtonPresenter(ControlButton view) {
        super(Strategy.VISIBILITY, view);
    }

    @Override
    protected boolean getWatchValue(@NonNull Properties properties) {
        // The watched flag is whether the current video can be played.
        return properties.video.isCanBePlayed();
    }
}
