/*
 * Extends the playlist item with show details: description, year, producer and an array of
 * playlists. Both constructors first let the parent consume its share of the JSON or Parcel and
 * then read the extra fields. writeToParcel appends those fields after the parent's fields in the
 * same order.
 */
package com.garrobex.on.appgen.androidtv.template1.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean that contains information about the Show.
 */

public final class AolOnShow extends AolOnPlaylistItem implements Parcelable, Serializable {
    private String TAG =  getClass().getName();

    public String description;
    public int year;
    /**
     * This field hides the inherited producer, so the value the parent takes from studioName or
     * producer and the one read here are separate fields, and the parcel carries both.
     */
    public String producer;
    public AolOnPlaylist[] playlists;

    public AolOnShow() {
        itemType = PLAYLIST_ITEM_TYPE_SHOW;
    }

    public AolOnShow(Parcel in) {
        super(in);
        description = in.readString();
        year = in.readInt();
        producer = in.readString();

        Parcelable[] parcelables = in.readParcelableArray(AolOnPlaylist.class.getClassLoader());
        if (parcelables != null) {
            // readParcelableArray returns a Parcelable[], and copying into an AolOnPlaylist[]
            // avoids the ClassCastException a plain cast would raise. If a null array was written
            // for playlists, this field stays null.
            playlists = Arrays.copyOf(parcelables, parcelables.length, AolOnPlaylist[].class);
        }
    }

    public AolOnShow(JSONObject sJson) {
        super(sJson);

        try {
            // A missing "name" throws and skips the rest, including itemType, so such a show
            // returns false from isShow.
            title = sJson.getString("name");

            if (sJson.has("description")) {
                description = sJson.getString("description");
            }

            if (sJson.has("year")) {
                year = sJson.getInt("year");
            }

            if (sJson.has("producer")) {
                producer = sJson.getString("producer");
            }

            /* Set Show item type */
            itemType = PLAYLIST_ITEM_TYPE_SHOW;

        } catch (JSONException e) {
            Log.e(TAG, "Fail to parce json from Server");
        }
    }

    public static final Parcelable.Creator<AolOnShow> CREATOR
            = new Parcelable.Creator<AolOnShow>() {
        public AolOnShow createFromParcel(Parcel in) {
            return new AolOnShow(in);
        }

        public AolOnShow[] newArray(int size) {
            return new AolOnShow[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeInt(year);
        dest.writeString(producer);
        dest.writeParcelableArray(playlists, flags);
    }
}
