package com.garrobex.mobile.sdk.player;

import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.model.properties.Properties;

/**
 * Receives every state change of a Player as an immutable Properties snapshot.
 */
public interface PlayerStateObserver {

    void onPlayerStateChanged(@NonNull Properties properties);
}
