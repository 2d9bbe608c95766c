/*
 * Wraps one content Uri so it can travel in Intent extras as a Parcelable. writeToParcel and the
 * Parcel constructor handle the single uri field in matching order.
 */
package com.darsh.multipleimageselect.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked image, handed back by the image picker in the "images" extra.
 */
public class Image implements Parcelable {
    public Uri uri;

    public Image(Uri uri) {
        this.uri = uri;
    }

    protected Image(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }
}
