/*
 * Holds a subtitle's locale and its list of types, and can cross process boundaries as a Parcel or
 * through Java serialization. The locale is written before the types array, and the Parcel
 * constructor reads them back in that order.
 */
package com.garrobex.on.appgen.androidtv.template1.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Bean that contains information about a subtitle.
 */

public class AolOnSubtitle implements Parcelable, Serializable {
    public String locale;
    public AolOnSubtitleType[] types;

    public AolOnSubtitle() {}

    public AolOnSubtitle(Parcel in) {
        locale = in.readString();
        Parcelable[] parcelables
                = in.readParcelableArray(AolOnSubtitleType.class.getClassLoader());
        if (parcelables != null) {
            // Copies into a typed array because the array read back has the runtime type
            // Parcelable[]; if a null array was written, types stays null.
            types = Arrays.copyOf(parcelables, parcelables.length, AolOnSubtitleType[].class);
        }
    }

    public static final Parcelable.Creator<AolOnSubtitle> CREATOR
            = new Parcelable.Creator<AolOnSubtitle>() {
        public AolOnSubtitle createFromParcel(Parcel in) {
            return new AolOnSubtitle(in);
        }

        public AolOnSubtitle[] newArray(int size) {
            return new AolOnSubtitle[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locale);
        dest.writeParcelableArray(types, flags);
    }
}
