package com.garrobex.mobile.sdk.player.model.properties;

import androidx.annotation.Nullable;

public final class SubtitlesProperties {

    @Nullable private final String url;
    private final boolean active;

    public SubtitlesProperties(@Nullable String url, boolean active) {
        this.url = url;
        this.active = active;
    }

    /** Null when the video has no subtitles. */
    @Nullable
    public String getUrl() {
        return url;
    }

    /** Whether the user turned subtitles on. */
    public boolean areActive() {
        return active;
    }
}
