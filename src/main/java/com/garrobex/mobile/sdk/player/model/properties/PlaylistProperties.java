/*
 * Where the current video sits in the playlist, built by Player from its index and list size.
 */
package com.garrobex.mobile.sdk.player.model.properties;

public final class PlaylistProperties {

    private final int currentIndex;
    private final int size;

    public PlaylistProperties(int currentIndex, int size) {
        this.currentIndex = currentIndex;
        this.size = size;
    }

    public boolean isHasNextVideo() {
        // Example: index 2 of 3 videos has no next video, since 3 < 3 is false.
        return currentIndex + 1 < size;
    }

    public boolean isHasPreviousVideo() {
        return currentIndex > 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
