package com.garrobex.mobile.sdk.player;

import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.model.ErrorState;

/**
 * Told once each time playback of the current video fails.
 */
public interface ErrorListener {

    void onError(@NonNull ErrorState errorState);
}
