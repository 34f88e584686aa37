/*
 * Shows and loads the video's thumbnail, or hides it and cancels loading when there is no
 * thumbnail url, reacting only when the url differs from the last update.
 */
package com.garrobex.mobile.sdk.player.ui.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.ui.view.ThumbnailView;

public final class ThumbnailPresenter extends Presenter<ThumbnailView> {

    @Nullable
    private String thumbUrl;

    public ThumbnailPresenter(@NonNull ThumbnailView view) {
        super(view);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {

        String thumbnailUrl = properties.video.getThumbnailUrl();

        // A stored null always passes this check, so while the url stays null, hide and cancelLoad
        // run on every update; an equal non-null url makes no call.
        if (thumbUrl == null || !thumbUrl.equals(thumbnailUrl)) {

            if (thumbnailUrl == null) {
                view.hide();
                view.cancelLoad();
            } else {
                view.show();
                view.load(thumbnailUrl);
            }
        }

        // Updated on every call, including to null.
        thumbUrl = thumbnailUrl;
    }
}
