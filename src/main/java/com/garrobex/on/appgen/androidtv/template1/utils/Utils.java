package com.garrobex.on.appgen.androidtv.template1.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;

import com.garrobex.on.appgen.androidtv.template1.api.AolOnApiService;

import java.io.IOException;
import java.util.HashMap;

/**
 * Utils
 */
public final class Utils {

    /**
     * Offsets are held in memory only for the life of the process and are keyed by raw video id.
     */
    private static HashMap<String, Integer> mHistoryMap = new HashMap<String, Integer>();

    /**
     * fetchPages
     * @param context Context
     */
    public static void fetchPages(Context context) {
        Intent intent = new Intent(context, AolOnApiService.class);
        // The action strings and extra names form the request sent to AolOnApiService. Renaming
        // one here has to be matched there.
        intent.setAction("action_get_pages");
        context.startService(intent);
    }

    /**
     * fetchTemplatePages
     * @param context Context
     */
    public static void fetchTemplatePages(Context context) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_template_pages");
        context.startService(intent);
    }

    /**
     * fetchPage
     * @param context Context
     * @param pageId Page id
     */
    public static void fetchPage(Context context, String pageId) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_app_page");
        intent.putExtra("page_id", pageId);
        context.startService(intent);
    }

    /**
     * fetchPagePlaylists
     * @param context Context
     * @param pageId Page id
     */
    public static void fetchPagePlaylists(Context context, String pageId) {
        Intent intent = new Intent(context, AolOnApiService.class);
        // Sends the same "page_id" extra as fetchPage, and only the action differs.
        intent.setAction("action_get_page");
        intent.putExtra("page_id", pageId);
        context.startService(intent);
    }

    /**
     * fetchPlaylist
     * @param context Context
     * @param playlistId Playlist id
     */
    public static void fetchPlaylist(Context context, String playlistId) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_playlist");
        intent.putExtra("playlist_id", playlistId);
        context.startService(intent);
    }

    /**
     * fetchShowDetails
     * @param context Context
     * @param showId Show id
     */
    public static void fetchShowDetails(Context context, String showId) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_show");
        intent.putExtra("show_id", showId);
        context.startService(intent);
    }

    /**
     * formatDuration
     */
    public static String formatDuration(int duration) {
        String durationString = "";
        if (duration < 60) {
            durationString = String.format("00:%02d", duration);
        } else if (duration < 3600) {
            int min = duration / 60;
            int sec = duration - min * 60;
            durationString = String.format("%02d:%02d", min, sec);
        } else {
            int hour = duration / 3600;
            int minTemp = duration - hour * 3600;
            int min = minTemp / 60;
            int sec = minTemp - min * 60;
            durationString = String.format("%02d:%02d:%02d", hour, min, sec);
        }
        return durationString;
    }

    /**
     * post video to history
     * @param context Context
     * @param videoId Video id
     * @param videoOffsetInSecond Video offset in second
     * @param videoFinished Set to TRUE to indicate that the video is finished.
     */
    public static void postHistory(Context context, String videoId, int videoOffsetInSecond, boolean videoFinished) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_post_history");
        intent.putExtra("video_id", videoId);
        intent.putExtra("video_offset_seconds", videoOffsetInSecond);
        intent.putExtra("video_finished", videoFinished);
        context.startService(intent);

        // Also put to history map
        mHistoryMap.put(videoId, new Integer(videoOffsetInSecond));
    }

    /**
     * Cache video offset position
     * @param videoId Video id
     * @param videoOffsetInSecond Video offset in second
     */
    public static void cacheVideoOffset(String videoId, int videoOffsetInSecond) {
        if (videoId != null) {
            mHistoryMap.put(videoId, new Integer(videoOffsetInSecond));
        }
    }

    /**
     * Get cached video offset position
     * @param videoId Video id
     * @return Video offset in second
     */
    public static int getCacheVideoOffset(String videoId) {
        // Returns 0 for a null id or an id with no recorded offset.
        return videoId != null && mHistoryMap.get(videoId) != null ? mHistoryMap.get(videoId).intValue() : 0;
    }

    /**
     * fetchVideoDetail
     * @param context Context
     * @param videoId Video Id
     * @param videoContext videoContext
     */
    public static void fetchVideoDetail(Context context, String videoId, String videoContext) {
        Intent intent = new Intent(context, AolOnApiService.class);
        intent.setAction("action_get_video_detail");
        intent.putExtra("video_id", videoId);
        intent.putExtra("video_context", videoContext);
        context.startService(intent);

    }

    /**
     * convertDpToPixel: Converting dp to pixel
     */
    public static int convertDpToPixel(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: 10 dp at density 1.5 gives 15.
        return Math.round(dp * density);
    }

    /**
     * convertSpToPixels
     * @param sp Sp
     * @param context Context
     * @return Convert sp in pixels
     */
    public static int convertSpToPixels(float sp, Context context) {
        // Truncated, not rounded, so 14 sp at scaled density 1.55 gives 21, not 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * getDuration
     * @param videoUrl Video Url
     * @return Duration
     */
    public static long getDuration(String videoUrl) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mmr.setDataSource(videoUrl, new HashMap<String, String>());
            } else {
                mmr.setDataSource(videoUrl);
            }
            // The duration metadata is in milliseconds. Long.parseLong throws NumberFormatException
            // if it is missing.
            return Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getThumbnailSize
     * @return Thumbnail Size
     */
    public static String getThumbnailSize() {
        return "450x254";
    }

    /**
     * getShowThumbnailSize
     * @return Show Thumbnail Size
     */
    public static String getShowThumbnailSize() {
        return "original";
    }

    /**
     * getBackgroundThumbnailSize
     * @return Background Thumbnail Size
     */
    public static String getBackgroundThumbnailSize() {
        return "1920x1080";
    }

    public static String decode(String s) {
        return Html.fromHtml(s).toString();
    }
}
