/*
 * Holds one playlist, with its type, season number and mixed items, either parsed from feed JSON
 * or restored from a Parcel. fromJsonArray builds a whole array of playlists for pages and shows.
 * isEpisodes and isBonus test playlistType against the two known values. Items are AolOnVideo or
 * AolOnShow instances held under the AolOnPlaylistItem type, and the Parcel format keeps each
 * item's own class.
 */
package com.garrobex.on.appgen.androidtv.template1.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean that contains a playlist: videos and shows, mixed.
 */

public class AolOnPlaylist implements Parcelable {
    private String TAG =  getClass().getName();

    /**
     * These are the two playlistType values that isEpisodes and isBonus look for; any other value,
     * or null, makes both return false.
     */
    public static final String PLAYLIST_TYPE_EPISODES = "EPISODES";
    public static final String PLAYLIST_TYPE_BONUS = "BONUS";

    public String id;
    public String name;
    public String playlistType;
    public int seasonNumber;
    public AolOnPlaylistItem[] items;

    public AolOnPlaylist() {}

    public AolOnPlaylist(Parcel in) {
        id = in.readString();
        name = in.readString();
        playlistType = in.readString();
        seasonNumber = in.readInt();
        // Each item is written with its own class, so videos and shows come back as they were.
        Parcelable[] parcelables = in.readParcelableArray(AolOnPlaylistItem.class.getClassLoader());
        if (parcelables != null) {
            // Converts the Parcelable[] to an AolOnPlaylistItem[]; a null array stays null.
            items = Arrays.copyOf(parcelables, parcelables.length, AolOnPlaylistItem[].class);
        }
    }

    /**
     * Each item becomes an AolOnShow when its itemType says SHOW, and an AolOnVideo otherwise.
     */
    public AolOnPlaylist(JSONObject pJson) {
        try {
            // Only name is required. id and playlistType default to null, and seasonNumber to 0.
            // If name is missing, parsing stops there: playlistType, seasonNumber and items keep
            // their defaults, so items stays null.
            id = pJson.optString("id", null);
            name = pJson.getString("name");
            playlistType = pJson.optString("playlistType", null);
            seasonNumber = pJson.optInt("seasonNumber");
            JSONArray jItems = pJson.optJSONArray("items");
            // A missing items array gives an empty array, not null.
            items = new AolOnPlaylistItem[jItems == null ? 0 : jItems.length()];
            for (int i = 0; i < items.length; i++) {
                // An element that is not an object throws here and leaves the rest of the array
                // null. For example, with three items where the second is a string, items[0] is
                // set while items[1] and items[2] stay null.
                JSONObject itemJson = jItems.getJSONObject(i);
                if (AolOnPlaylistItem.PLAYLIST_ITEM_TYPE_SHOW.equals(itemJson.optString("itemType"))) {
                    items[i] = new AolOnShow(itemJson);
                } else {
                    items[i] = new AolOnVideo(itemJson);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Fail to parce json from Server");
        }
    }

    public boolean isEpisodes() {
        // Calling equals on the constant makes a null playlistType return false rather than throw.
        return PLAYLIST_TYPE_EPISODES.equals(playlistType);
    }

    public boolean isBonus() {
        return PLAYLIST_TYPE_BONUS.equals(playlistType);
    }

    /** Parses a JSON array of playlists; a null array gives null. */
    public static AolOnPlaylist[] fromJsonArray(JSONArray jPlaylists) throws JSONException {
        if (jPlaylists == null) {
            return null;
        }
        AolOnPlaylist[] playlists = new AolOnPlaylist[jPlaylists.length()];
        for (int i = 0; i < playlists.length; i++) {
            // An element that is not a JSON object throws out of the whole method, so the caller
            // gets no array.
            playlists[i] = new AolOnPlaylist(jPlaylists.getJSONObject(i));
        }
        return playlists;
    }

    public static final Parcelable.Creator<AolOnPlaylist> CREATOR
            = new Parcelable.Creator<AolOnPlaylist>() {
        public AolOnPlaylist createFromParcel(Parcel in) {
            return new AolOnPlaylist(in);
        }

        public AolOnPlaylist[] newArray(int size) {
            return new AolOnPlaylist[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(playlistType);
        dest.writeInt(seasonNumber);
        dest.writeParcelableArray(items, flags);
    }
}
