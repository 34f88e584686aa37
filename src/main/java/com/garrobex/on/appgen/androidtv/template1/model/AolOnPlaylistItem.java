/*
 * Models a playlist entry, either a video or a show, filled from a server JSON object or restored
 * from a Parcel. The JSON constructor fills only the id, the thumbnails, the producer and the
 * duration. The Parcel constructor and writeToParcel move all eleven fields in one fixed order,
 * and subclasses extend that order by calling super first. isVideo and isShow compare itemType
 * with the two type constants.
 */
package com.garrobex.on.appgen.androidtv.template1.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.garrobex.on.appgen.androidtv.template1.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean that contains information about the playlist item.
 */

public class AolOnPlaylistItem implements Parcelable, Serializable {

    private String TAG =  getClass().getName();

    /**
     * These are the values itemType is compared against; the JSON constructor here sets neither.
     */
    public static final String PLAYLIST_ITEM_TYPE_VIDEO = "VIDEO";
    public static final String PLAYLIST_ITEM_TYPE_SHOW = "SHOW";

    public String id;
    public String o2Id;
    public String title;
    public String producer;
    public String itemType;
    public int duration;
    public String context;
    public String thumbnail;
    public String showThumbnail;
    public String backgroundThumbnail;

    public String shareUrl;

    public AolOnPlaylistItem() {}

    public AolOnPlaylistItem(Parcel in) {
        // Reads must match writeToParcel field for field; swapping two string reads would silently
        // put, say, the title into itemType.
        this.id = in.readString();
        this.o2Id = in.readString();
        this.itemType = in.readString();
        this.title = in.readString();
        this.context = in.readString();
        this.shareUrl = in.readString();
        this.duration = in.readInt();
        this.thumbnail = in.readString();
        this.showThumbnail = in.readString();
        this.backgroundThumbnail = in.readString();
        this.producer = in.readString();
    }

    public AolOnPlaylistItem(JSONObject itemJson) {
        try {
            // getString throws JSONException when "id" is absent, which jumps to the catch and
            // leaves every later field at its default.
            id = itemJson.getString("id");
            // The key comes from Utils; unlike the optional keys below, a missing thumbnails
            // object or key here also ends parsing early.
            thumbnail = itemJson.getJSONObject("thumbnails").getString(Utils.getThumbnailSize());

            if (!itemJson.getJSONObject("thumbnails").isNull(Utils.getShowThumbnailSize())) {
                showThumbnail = itemJson.getJSONObject("thumbnails").getString(Utils.getShowThumbnailSize());
            }
            if (!itemJson.getJSONObject("thumbnails").isNull(Utils.getBackgroundThumbnailSize())) {
                backgroundThumbnail = itemJson.getJSONObject("thumbnails").getString(Utils.getBackgroundThumbnailSize());
            }

            // studioName wins over producer when both are present; if neither is set, producer
            // stays null.
            if (!itemJson.isNull("studioName")) {
                this.producer = itemJson.getString("studioName");
            } else if (!itemJson.isNull("producer")) {
                this.producer = itemJson.getString("producer");
            }
            if(!itemJson.isNull("duration")) {
                // duration keeps 0 when the key is missing or null.
                duration = itemJson.getInt("duration");
            }
        } catch (JSONException e) {
            // Failures are only logged, so callers get a partly filled object rather than an
            // exception.
            Log.e(TAG,"Fail to parce json from Server");
        }
    }

    public static final Parcelable.Creator<AolOnPlaylistItem> CREATOR
        = new Parcelable.Creator<AolOnPlaylistItem>() {
        public AolOnPlaylistItem createFromParcel(Parcel in) {
            return new AolOnPlaylistItem(in);
        }

        public AolOnPlaylistItem[] newArray(int size) {
            return new AolOnPlaylistItem[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that the Parcel constructor and AolOnShow depend
        // on.
        dest.writeString(this.id);
        dest.writeString(this.o2Id);
        dest.writeString(this.itemType);
        dest.writeString(this.title);
        dest.writeString(this.context);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.duration);
        dest.writeString(this.thumbnail);
        dest.writeString(this.showThumbnail);
        dest.writeString(this.backgroundThumbnail);
        dest.writeString(this.producer);
    }

    public boolean isVideo() {
        // TextUtils.equals treats two nulls as equal, but null never equals the constant, so a
        // null itemType gives false.
        return TextUtils.equals(itemType, PLAYLIST_ITEM_TYPE_VIDEO);
    }

    public boolean isShow() { return TextUtils.equals(itemType, PLAYLIST_ITEM_TYPE_SHOW); }
}
