package com.garrobex.on.appgen.androidtv.template1.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.leanback.app.BackgroundManager;

import com.garrobex.on.appgen.androidtv.template1.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Sets an activity's leanback background: the default one, or an image loaded with Picasso after
 * a short delay, so that moving quickly over cards loads only the one that stays selected.
 */
public class PicassoBackgroundManager {

    private static final int BACKGROUND_UPDATE_DELAY_MS = 500;

    private final Activity mActivity;
    private final BackgroundManager mBackgroundManager;
    private final Drawable mDefaultBackground;
    private final DisplayMetrics mMetrics = new DisplayMetrics();
    private final Handler mHandler = new Handler();
    private String mBackgroundUrl;

    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            Picasso.with(mActivity)
                    .load(mBackgroundUrl)
                    .resize(mMetrics.widthPixels, mMetrics.heightPixels)
                    .centerCrop()
                    .error(mDefaultBackground)
                    .into(mBackgroundTarget);
        }
    };

    /**
     * Picasso holds targets weakly, so this one lives as long as the manager. An image that
     * arrives after the activity's background went away is dropped.
     */
    private final Target mBackgroundTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (mBackgroundManager.isAttached()) {
                mBackgroundManager.setBitmap(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (mBackgroundManager.isAttached()) {
                mBackgroundManager.setDrawable(errorDrawable);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public PicassoBackgroundManager(Activity activity) {
        mActivity = activity;
        mBackgroundManager = BackgroundManager.getInstance(activity);
        if (!mBackgroundManager.isAttached()) {
            mBackgroundManager.attach(activity.getWindow());
        }
        mDefaultBackground = activity.getResources().getDrawable(R.drawable.default_background);
        activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    /** Shows the default background at once, dropping a pending image. */
    public void updateBackground() {
        mHandler.removeCallbacks(mUpdate);
        mBackgroundManager.setDrawable(mDefaultBackground);
    }

    /** Loads the image into the background after a short delay; a null url shows the default. */
    public void updateBackgroundWithDelay(String url) {
        mHandler.removeCallbacks(mUpdate);
        if (url == null) {
            updateBackground();
            return;
        }
        mBackgroundUrl = url;
        mHandler.postDelayed(mUpdate, BACKGROUND_UPDATE_DELAY_MS);
    }
}
