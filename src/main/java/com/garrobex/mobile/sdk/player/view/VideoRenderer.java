package com.garrobex.mobile.sdk.player.view;

/**
 * A view that shows the decoded video frames.
 */
public interface VideoRenderer {

    /** Frees what the renderer holds; the view is not used again. */
    void dispose();

    /** Turns the camera; only a sphere renderer has one. Angles in radians. */
    void setCameraOrientation(double longitude, double latitude);
}
