/*
 * Holds a named frame with two further string fields, full and thumbnail, and lets it pass between
 * Android components as a Parcelable. writeToParcel writes the three strings, and the Parcel
 * constructor reads them back in the same order.
 */
package com.solvenor.catcamera.frame.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Frame implements Parcelable {
    private String name;
    private String full;
    private String thumbnail;

    public Frame() {
    }

    public Frame(String name, String full, String thumbnail) {
        this.name = name;
        this.full = full;
        this.thumbnail = thumbnail;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering one side without
     * the other would swap values when the object is unparceled.
     */
    protected Frame(Parcel in) {
        name = in.readString();
        full = in.readString();
        thumbnail = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single Frame objects and arrays from a Parcel, for example
     * when FrameType reads its list.
     */
    public static final Creator<Frame> CREATOR = new Creator<Frame>() {
        @Override
        public Frame createFromParcel(Parcel in) {
            return new Frame(in);
        }

        @Override
        public Frame[] newArray(int size) {
            return new Frame[size];
        }
    };

    public String getFull() {
        return full;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        // Gives three lines separated by newlines. A null field prints as the text null.
        return "name:"+name+
                "\nfull:"+full+
                "\nthumbnail:"+thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(full);
        dest.writeString(thumbnail);
    }
}
