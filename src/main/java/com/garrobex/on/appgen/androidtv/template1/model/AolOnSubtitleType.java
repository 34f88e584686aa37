/*
 * Carries one subtitle file's format and address between components, either as a Parcelable or
 * through Java serialization. The Parcel constructor reads format and then url, the same order
 * writeToParcel writes them in, and either field may be null.
 */
package com.garrobex.on.appgen.androidtv.template1.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One file of a subtitle: its format and address.
 */
public class AolOnSubtitleType implements Parcelable, Serializable {
    public String format;
    public String url;

    public AolOnSubtitleType() {}

    public AolOnSubtitleType(Parcel in) {
        format = in.readString();
        url = in.readString();
    }

    /**
     * Recreates instances from a Parcel for Android's Parcelable machinery.
     */
    public static final Parcelable.Creator<AolOnSubtitleType> CREATOR
            = new Parcelable.Creator<AolOnSubtitleType>() {
        public AolOnSubtitleType createFromParcel(Parcel in) {
            return new AolOnSubtitleType(in);
        }

        public AolOnSubtitleType[] newArray(int size) {
            return new AolOnSubtitleType[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(format);
        dest.writeString(url);
    }
}
