package com.garrobex.mobile.sdk.player.model;

/**
 * Why playback of a video failed.
 */
public enum ErrorState {
    /** The media could not be fetched. */
    CONNECTION_ERROR,
    /** The media was fetched but could not be read. */
    CONTENT_ERROR
}
