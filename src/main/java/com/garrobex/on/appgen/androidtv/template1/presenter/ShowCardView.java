package com.garrobex.on.appgen.androidtv.template1.presenter;

import android.content.Context;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;

/**
 * The card of a video or a show: image, title and content text. Its info area is leanback's, with
 * the ids info_field, title_text and content_text.
 */
public class ShowCardView extends ImageCardView {

    public ShowCardView(Context context) {
        super(context);
    }

    /**
     * Show posters are tall and fill their frame; video thumbnails are shown whole.
     */
    public void setIsShowCard(boolean isShowCard) {
        setMainImageScaleType(isShowCard ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }
}
