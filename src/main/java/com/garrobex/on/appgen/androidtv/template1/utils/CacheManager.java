package com.garrobex.on.appgen.androidtv.template1.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.presenter.ShowCardView;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * CacheManager
 */
public class CacheManager {
    // ALL the Caches
    private DiskLruCache mImageCache;
    private DiskLruCache mHistoryCache;
    private DiskLruCache mFavoriteCache;

    private CacheHelper mImageCacheHelper;
    private CacheHelper mHistoryCacheHelper;
    private CacheHelper mFavoriteCacheHelper;

    // Static types
    public static enum CacheType {
        Image, Favorite, History
    };

    /**
     * Initialize cache by type
     * @param type Cache type
     * @param context Context
     */
    public void initCache(CacheType type, Context context) {
        switch (type) {
            case Image:
                // The cache is assigned before the helper is built, so the helper wraps the cache
                // just opened. Repeated calls keep the existing cache and helper. If opening
                // failed, the field stays null and no helper is built, so a later call tries again.
                this.mImageCache = mImageCache == null ? CacheHelper.initImageCache(context) : mImageCache;
                this.mImageCacheHelper = mImageCacheHelper == null && mImageCache != null ? new CacheHelper(mImageCache) : mImageCacheHelper;
                break;
            case Favorite:
                this.mFavoriteCache = mFavoriteCache == null ? CacheHelper.initFavoriteCache(context) : mFavoriteCache;
                this.mFavoriteCacheHelper = mFavoriteCacheHelper == null && mFavoriteCache != null ? new CacheHelper(mFavoriteCache) : mFavoriteCacheHelper;
                break;
            case History:
                this.mHistoryCache = mHistoryCache == null ? CacheHelper.initHistoryCache(context) : mHistoryCache;
                this.mHistoryCacheHelper = mHistoryCacheHelper == null && mHistoryCache != null ? new CacheHelper(mHistoryCache) : mHistoryCacheHelper;
                break;

            // Image, Favorite and History are all handled above, so this branch is never reached.
            default:
                break;
        }
    }

    /**
     * Flush cache by Cache type
     * @param type Cache type
     */
    public void flushCache(CacheType type) {
        switch (type) {
            case Image:
                if (mImageCache != null) {
                    try {
                        mImageCache.flush();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case Favorite:
                if (mFavoriteCache != null) {
                    try {
                        mFavoriteCache.flush();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case History:
                if (mHistoryCache != null) {
                    try {
                        mHistoryCache.flush();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Close cache by type. A closed cache counts as not initialized, and initCache opens it again.
     * @param type
     */
    public void closeCache(CacheType type) {
        switch (type) {
            case Image:
                if (mImageCache != null) {
                    try {
                        mImageCache.close();
                        mImageCache = null;
                        mImageCacheHelper = null;
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case Favorite:
                if (mFavoriteCache != null) {
                    try {
                        mFavoriteCache.close();
                        mFavoriteCache = null;
                        mFavoriteCacheHelper = null;
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case History:
                if (mHistoryCache != null) {
                    try {
                        mHistoryCache.close();
                        mHistoryCache = null;
                        mHistoryCacheHelper = null;
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Flush all caches
     */
    public void flushAll() {
        flushCache(CacheType.Image);
        flushCache(CacheType.Favorite);
        flushCache(CacheType.History);
    }

    /**
     * Close all caches
     */
    public void closeAll() {
        closeCache(CacheType.Image);
        closeCache(CacheType.Favorite);
        closeCache(CacheType.History);
    }

    /**
     * Clear all cache contents by type
     * @param type Cache type
     * @param context Context
     */
    public void clearCache(CacheType type, Context context) {
        switch (type) {
            case Image:
                final File imageCacheDir = CacheHelper.getDiskCacheDir(context, "bitmap");
                if (imageCacheDir.exists()) {
                    try {
                        DiskLruCache.deleteContents(imageCacheDir);
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case Favorite:
                final File favoriteCacheDir = CacheHelper.getDiskCacheDir(context, "favorite");
                if (favoriteCacheDir.exists()) {
                    try {
                        DiskLruCache.deleteContents(favoriteCacheDir);
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case History:
                final File historyCacheDir = CacheHelper.getDiskCacheDir(context, "history");
                if (historyCacheDir.exists()) {
                    try {
                        DiskLruCache.deleteContents(historyCacheDir);
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Get key set by type
     * @param type Cache type
     */
    public Set<String> getKeySet(CacheType type) {
        switch (type) {
            case Image:
                return mImageCache != null ? mImageCache.getLinkedKeys() : null;
            case Favorite:
                return mFavoriteCache != null ? mFavoriteCache.getLinkedKeys() : null;
            case History:
                return mHistoryCache != null ? mHistoryCache.getLinkedKeys() : null;
        }
        return null;
    }

    /**
     * Check if cache is initialized
     * @param type Cache type
     */
    public boolean isCacheInitialized(CacheType type) {
        switch (type) {
            case Image:
                return mImageCache != null;
            case Favorite:
                return mFavoriteCache != null;
            case History:
                return mHistoryCache != null;
        }
        return false;
    }

    /**
     * Get cache of AolOnVideo object by type
     * @param type Cache type
     * @param encodedVideoId Encoded Video id
     * @return AolOnVideo
     */
    public AolOnVideo getVideoCache(CacheType type, String encodedVideoId) {
        AolOnVideo video = null;
        switch (type) {
            case Favorite:
                video = mFavoriteCacheHelper != null ? mFavoriteCacheHelper.getVideoCache(encodedVideoId) : null;
                break;
            case History:
                video = mHistoryCacheHelper != null ? mHistoryCacheHelper.getVideoCache(encodedVideoId) : null;
                break;
        }
        return video;
    }

    /**
     * Add cache of AolOnVideo object by type
     * @param type Cache type
     * @param video AolOnVideo object
     */
    public void addVideoCache(CacheType type, AolOnVideo video) {
        switch (type) {
            case Favorite:
                if (mFavoriteCacheHelper != null) {
                    mFavoriteCacheHelper.addVideoCache(video);
                }
                break;
            case History:
                if (mHistoryCacheHelper != null) {
                    mHistoryCacheHelper.addVideoCache(video);
                }
                break;
        }
    }

    /**
     * Remove cache of AolOnVideo object
     * @param type Cache type
     * @param video AolOnVideo object
     */
    public void removeVideoCache(CacheType type, AolOnVideo video) {
        switch (type) {
            case Favorite:
                if (mFavoriteCacheHelper != null) {
                    mFavoriteCacheHelper.removeVideoCache(video);
                }
                break;
            case History:
                if (mHistoryCacheHelper != null) {
                    mHistoryCacheHelper.removeVideoCache(video);
                }
                break;
        }
    }

    /**
     * Get cache of image
     * @param imageUrl Image url
     * @param holder item view holder
     * @param def Default drawable
     * @param width Bitmap width, currently unused
     * @param height Bitmap height, currently unused
     */
    public boolean getImageFromCache(String imageUrl, ShowCardView holder, Drawable def, int width, int height) {
        return mImageCacheHelper.getImageFromCache(imageUrl, holder, def, width, height);
    }

}
