package com.garrobex.on.appgen.androidtv.template1.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.presenter.ShowCardView;
import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

/**
 * CacheHelper
 */
public class CacheHelper {
    private DiskLruCache mDiskLruCache = null;

    /**
     * Creates a new CacheHelper
     * @param cache The DiskLruCache
     */
    public CacheHelper(DiskLruCache cache) {
        this.mDiskLruCache = cache;
    }

    /**
     * Get the real path in Android file system
     * @param context Context
     * @param uniqueName The folder name
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Uses the app's external cache directory when external storage is mounted or built in,
        // and falls back to internal cache when getExternalCacheDir() returns null. For example,
        // uniqueName "bitmap" gives "<cache dir>/bitmap".
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() == null) {
                cachePath = context.getCacheDir().getPath();
            } else {
                cachePath = context.getExternalCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Gets this app's version number
     * @param context Context
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Initialize the image cache. It is the caller's responsibility to close the cache.
     * @param context Context
     */
    public static DiskLruCache initImageCache(Context context) {
        DiskLruCache cache = null;
        try {
            // The folder name must stay "bitmap", because CacheManager.clearCache deletes the same
            // directory by name.
            final File diskCacheDir = getDiskCacheDir(context, "bitmap");
            if (!diskCacheDir.exists()) {
                diskCacheDir.mkdirs();
            }
            cache = DiskLruCache.open(diskCacheDir, getAppVersion(context), 1, context.getResources().getInteger(R.integer.image_cache_size_megabytes) * 1024 * 1024, context.getResources().getInteger(R.integer.image_cache_size));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cache;
    }

    /**
     * Initialize the history cache. It is the caller's responsibility to close the cache.
     * @param context Context
     */
    public static DiskLruCache initHistoryCache(Context context) {
        DiskLruCache cache = null;
        try {
            // The folder name must stay "history", because CacheManager.clearCache deletes the
            // same directory by name.
            final File diskCacheDir = getDiskCacheDir(context, "history");
            if (!diskCacheDir.exists()) {
                diskCacheDir.mkdirs();
            }
            cache = DiskLruCache.open(diskCacheDir, getAppVersion(context), 1, context.getResources().getInteger(R.integer.history_cache_size_megabytes) * 1024 * 1024, context.getResources().getInteger(R.integer.history_cache_size));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cache;
    }

    /**
     * Initialize the favorite cache. It is the caller's responsibility to close the cache.
     * @param context Context
     */
    public static DiskLruCache initFavoriteCache(Context context) {
        DiskLruCache cache = null;
        try {
            // The folder name must stay "favorite", because CacheManager.clearCache deletes the
            // same directory by name.
            final File diskCacheDir = getDiskCacheDir(context, "favorite");
            if (!diskCacheDir.exists()) {
                diskCacheDir.mkdirs();
            }
            cache = DiskLruCache.open(diskCacheDir, getAppVersion(context), 1, context.getResources().getInteger(R.integer.favorite_cache_size_megabytes) * 1024 * 1024, context.getResources().getInteger(R.integer.favorite_cache_size));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cache;
    }

    /**
     * Initialize the offset cache. It is the caller's responsibility to close the cache.
     * @param context Context
     */
    public static DiskLruCache initOffsetCache(Context context) {
        DiskLruCache cache = null;
        try {
            final File diskCacheDir = getDiskCacheDir(context, "offset");
            if (!diskCacheDir.exists()) {
                diskCacheDir.mkdirs();
            }
            cache = DiskLruCache.open(diskCacheDir, getAppVersion(context), 1, context.getResources().getInteger(R.integer.offset_cache_size_megabytes) * 1024 * 1024, context.getResources().getInteger(R.integer.offset_cache_size));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cache;
    }

    /**
     * Download image from a url to the OutputStream
     * @param urlString String
     * @param outputStream OutputStream
     * @return Boolean value
     */
    public boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        Bitmap bitmap = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            out = new BufferedOutputStream(outputStream, 8 * 1024);
            bitmap = BitmapFactory.decodeStream(in);
            // Data that is no image decodes to null, and the caller aborts the entry.
            return bitmap != null;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // This runs in finally, before out is closed below, so the compressed image reaches
            // the editor's stream. If decoding produced no bitmap, nothing is written.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                // Closing the buffered wrapper also closes the editor's output stream passed in by
                // the caller.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Save the AolOnVideo object to the OutputStream
     * @param video AolOnVideo
     * @param outputStream OutputStream
     * @return Boolean value
     */
    public boolean parseVideoObjectToStream(AolOnVideo video, OutputStream outputStream) {
        boolean result = false;
        try {
            ObjectOutputStream oos = new ObjectOutputStream(outputStream);
            oos.writeObject(video);
            // Closing also closes the editor's stream, which the caller does not close.
            oos.close();
            result = true;
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Save the long object to the OutputStream
     * @param offset Long
     * @param outputStream OutputStream
     * @return Boolean value
     */
    public boolean parseLongToStream(Long offset, OutputStream outputStream) {
        boolean result = false;
        try {
            ObjectOutputStream oos = new ObjectOutputStream(outputStream);
            oos.writeObject(offset);
            oos.close();
            result = true;
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A helper function to return a new key for the disk cache
     * @param key Key
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (final NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * A helper function to convert bytes to Hex
     * @param bytes Bytes
     */
    private static String bytesToHexString(byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The mask stops sign extension: byte -1 becomes 0xFF, giving "ff" rather than
            // "ffffffff". An empty array gives "".
            final String hex = Integer.toHexString(0xFF & bytes[i]);
            // Single-digit values are zero-padded so that every byte takes two characters. For
            // example, 10 becomes "0a".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Add image to the DiskLruCache
     * @param imageUrl Image url
     */
    public void addImageCache(final String imageUrl) {
        // Each call starts a new thread, and the entry is stored under the hash of the URL. When
        // edit returns null, nothing is written. The entry is committed only when the download
        // succeeds and aborted otherwise.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String key = hashKeyForDisk(imageUrl);
                    final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    if (editor != null) {
                        final OutputStream outputStream = editor.newOutputStream(0);
                        if (downloadUrlToStream(imageUrl, outputStream)) {
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Add cache of AolOnVideo object
     * @param video AolOnVideo object
     */
    public void addVideoCache(final AolOnVideo video) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Entries are stored under hashKeyForDisk(video.id). The readers below take
                    // the key as given, so callers must pass this hash, not the raw id.
                    final String key = hashKeyForDisk(video.id);
                    final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    if (editor != null) {
                        final OutputStream outputStream = editor.newOutputStream(0);
                        if (parseVideoObjectToStream(video, outputStream)) {
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Remove cache of AolOnVideo object
     * @param video AolOnVideo object
     */
    public void removeVideoCache(final AolOnVideo video) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String key = hashKeyForDisk(video.id);
                    // Runs on its own thread, so the entry may still be present right after this
                    // method returns.
                    mDiskLruCache.remove(key);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Add cache of viewing progress.
     * @param videoId Video id
     * @param offset Progress offset
     */
    public void addOffsetCache(final String videoId, final Long offset) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stored under hashKeyForDisk(videoId). getOffsetCache must be given the same
                    // hash.
                    final String key = hashKeyForDisk(videoId);
                    final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    if (editor != null) {
                        final OutputStream outputStream = editor.newOutputStream(0);
                        if (parseLongToStream(offset, outputStream)) {
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Get Bitmap cache
     * @param imageUrl Image Url
     * @param holder item view holder
     * @param def Default drawable
     * @param width Bitmap width, currently unused
     * @param height Bitmap height, currently unused
     */
    public boolean getImageFromCache(String imageUrl, ShowCardView holder, Drawable def, int width, int height) {
        try {
            if (false) {
                // Disk cache lookup is disabled
                final String key = hashKeyForDisk(imageUrl);
                final DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
            } else {
                // Glide shows def when loading fails. addImageCache then downloads the same URL
                // again on a background thread to fill the disk cache.
                Glide.with(holder.getContext()).load(imageUrl).centerCrop().error(def).into(holder.getMainImageView());
                addImageCache(imageUrl);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get cache of AolOnVideo object
     * @param encodedVideoId Encoded video id
     */
    public AolOnVideo getVideoCache(String encodedVideoId) {
        AolOnVideo video = null;
        try {
            // The key is used as given, with no hashing here.
            final DiskLruCache.Snapshot snapShot = mDiskLruCache.get(encodedVideoId);
            if (snapShot != null) {
                final InputStream is = snapShot.getInputStream(0);
                final ObjectInputStream ois = new ObjectInputStream(is);
                video = (AolOnVideo) ois.readObject();
                snapShot.close();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        }
        return video;
    }

    /**
     * Get cache of viewing progress
     * @param encodedVideoId Encoded video id
     */
    public Long getOffsetCache(String encodedVideoId) {
        // Returns 0 when there is no entry or the read fails, the same value as a stored offset of
        // 0.
        Long offset = 0L;
        try {
            final DiskLruCache.Snapshot snapShot = mDiskLruCache.get(encodedVideoId);
            if (snapShot != null) {
                final InputStream is = snapShot.getInputStream(0);
                final ObjectInputStream ois = new ObjectInputStream(is);
                offset = (Long) ois.readObject();
                snapShot.close();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        }
        return offset;
    }

    /**
     * Get the key list of DiskLruCache
     */
    public Set<String> getKeys() {
        return mDiskLruCache.getLinkedKeys();
    }
}
