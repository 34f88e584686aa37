/*
 * Holds one video as OneSDK.resolve reads it from the service's JSON; resolve always sets id,
 * streamUrl and geometry, and the other fields may be null.
 */
package com.garrobex.mobile.sdk.player.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A video as the video service describes it.
 */
public final class VideoModel {

    @NonNull public final String id;
    @Nullable public final String title;
    @NonNull public final String streamUrl;
    @Nullable public final String thumbnailUrl;
    /**
     * FLAT when the service gives no geometry.
     */
    @NonNull public final Geometry geometry;
    @Nullable public final String subtitlesUrl;

    public VideoModel(@NonNull String id, @Nullable String title, @NonNull String streamUrl,
                      @Nullable String thumbnailUrl, @NonNull Geometry geometry,
                      @Nullable String subtitlesUrl) {
        this.id = id;
        this.title = title;
        this.streamUrl = streamUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.geometry = geometry;
        this.subtitlesUrl = subtitlesUrl;
    }
}
