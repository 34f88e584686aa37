/*
 * Holds one video's details on top of the fields shared by all playlist items, either parsed from
 * feed JSON or restored from a Parcel. Both constructors and writeToParcel defer to the base class
 * first, so the base fields come first in the Parcel. The no-argument and JSON constructors both
 * mark itemType as a video.
 */
package com.garrobex.on.appgen.androidtv.template1.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean that contains information about a video.
 */

public class AolOnVideo extends AolOnPlaylistItem implements Parcelable, Serializable {
    private String TAG =  getClass().getName();

    public String videoType;
    public String studioName;
    public String description;
    public int episode;

    public AolOnVideo() {
        itemType = PLAYLIST_ITEM_TYPE_VIDEO;
    }

    /**
     * Reads mirror writeToParcel: the base fields first, then this class's own.
     */
    public AolOnVideo(Parcel in) {
        super(in);
        videoType = in.readString();
        studioName = in.readString();
        description = in.readString();
        episode = in.readInt();
    }

    public AolOnVideo(JSONObject vJson) {
        super(vJson);

        try {
            // title is required. If it is missing, the optional fields below are skipped.
            title = vJson.getString("title");
            // These fields are optional: a missing key gives null, and a missing episode gives 0.
            videoType = vJson.optString("videoType", null);
            studioName = vJson.optString("studioName", null);
            description = vJson.optString("description", null);
            shareUrl = vJson.optString("shareUrl", null);
            o2Id = vJson.optString("o2Id", null);
            episode = vJson.optInt("episode");
        } catch (JSONException e) {
            Log.e(TAG, "Fail to parce json from Server");
        }
        // itemType is set after the try block, so a video missing its title still counts as a
        // video, whatever the base constructor set.
        itemType = PLAYLIST_ITEM_TYPE_VIDEO;
    }

    public static final Parcelable.Creator<AolOnVideo> CREATOR
            = new Parcelable.Creator<AolOnVideo>() {
        public AolOnVideo createFromParcel(Parcel in) {
            return new AolOnVideo(in);
        }

        public AolOnVideo[] newArray(int size) {
            return new AolOnVideo[size];
        }
    };

    @Override public void writeToParcel(Parcel dest, int flags) {
        // To add a field, write it here and read it at the same position in the Parcel
        // constructor; otherwise every later field is misread.
        super.writeToParcel(dest, flags);
        dest.writeString(videoType);
        dest.writeString(studioName);
        dest.writeString(description);
        dest.writeInt(episode);
    }
}
