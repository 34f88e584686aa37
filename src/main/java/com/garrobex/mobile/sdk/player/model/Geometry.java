package com.garrobex.mobile.sdk.player.model;

/**
 * How a video's frames are projected: a plain rectangle, or the inside of a sphere (360 video).
 */
public enum Geometry {
    FLAT,
    SPHERE
}
