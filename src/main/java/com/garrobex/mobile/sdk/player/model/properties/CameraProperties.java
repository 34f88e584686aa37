package com.garrobex.mobile.sdk.player.model.properties;

/**
 * Where the camera of a sphere video looks, in radians.
 */
public final class CameraProperties {

    private final double longitude;
    private final double latitude;

    public CameraProperties(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
