/*
 * Holds one page, with its id, name and playlists, and carries it between components as a
 * Parcelable. It is built either from feed JSON or from a Parcel that writeToParcel wrote, and the
 * two must keep the same field order.
 */
package com.garrobex.on.appgen.androidtv.template1.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean that contains a page of the app and its playlists.
 */

public class AolOnPage implements Parcelable {
    private String TAG =  getClass().getName();

    public String id;
    public String name;
    public AolOnPlaylist[] playlists;

    public AolOnPage() {}

    public AolOnPage(Parcel in) {
        id = in.readString();
        name = in.readString();
        // readParcelableArray returns a Parcelable[], and Arrays.copyOf copies it into a real
        // AolOnPlaylist[], which a plain cast could not produce. A null array written for missing
        // playlists stays null.
        Parcelable[] parcelables = in.readParcelableArray(AolOnPlaylist.class.getClassLoader());
        if (parcelables != null) {
            playlists = Arrays.copyOf(parcelables, parcelables.length, AolOnPlaylist[].class);
        }
    }

    /**
     * id and name are required; a page listed without its playlists keeps playlists null.
     */
    public AolOnPage(JSONObject pJson) {
        // A missing id or name ends parsing at that point: the error is logged and the later
        // fields stay null.
        try {
            id = pJson.getString("id");
            name = pJson.getString("name");
            playlists = AolOnPlaylist.fromJsonArray(pJson.optJSONArray("playlists"));
        } catch (JSONException e) {
            Log.e(TAG, "Fail to parce json from Server");
        }
    }

    public static final Parcelable.Creator<AolOnPage> CREATOR
            = new Parcelable.Creator<AolOnPage>() {
        public AolOnPage createFromParcel(Parcel in) {
            return new AolOnPage(in);
        }

        public AolOnPage[] newArray(int size) {
            return new AolOnPage[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Each playlist is written with its class name so that the Parcel constructor can recreate
        // it.
        dest.writeParcelableArray(playlists, flags);
    }
}
