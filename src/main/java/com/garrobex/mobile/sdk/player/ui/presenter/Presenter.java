/*
 * Base for presenters that observe player state and drive the single view held in view.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;

public abstract class Presenter<View> implements PlayerStateObserver {
    @NonNull
    protected final View view;

    protected Presenter(@NonNull View view) {
        this.view = view;
    }
}
