/*
 * Holds a single integer playback offset as a history record, which can travel in a Parcel or
 * through Java serialization; the parcel carries only that int.
 */
package com.garrobex.on.appgen.androidtv.template1.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Data bean of the History Item
 */

public final class AolOnHistory implements Parcelable, Serializable {

    /**
     * Stays 0 when the object is built with the empty constructor.
     */
    public int offset;

    public AolOnHistory() {}


    public AolOnHistory(Parcel in) {
        // Must mirror writeToParcel, which writes just this one int.
        offset = in.readInt();
    }

    public static final Parcelable.Creator<AolOnHistory> CREATOR
        = new Parcelable.Creator<AolOnHistory>() {
        public AolOnHistory createFromParcel(Parcel in) {
            return new AolOnHistory(in);
        }

        public AolOnHistory[] newArray(int size) {
            return new AolOnHistory[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(offset);
    }
}
