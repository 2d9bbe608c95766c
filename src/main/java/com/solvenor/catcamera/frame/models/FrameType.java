/*
 * Groups a named list of Frame objects with an int position and makes the group Parcelable. Each
 * Frame is nested through Frame.CREATOR. Fields are written as name, list, position and read back
 * in that same order.
 */
package com.solvenor.catcamera.frame.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FrameType implements Parcelable {

    private String name;
    private List<Frame> list;
    private int position;

    public FrameType(String name, List<Frame> list, int position) {
        this.name = name;
        this.list = list;
        this.position = position;
    }

    public FrameType() {
    }

    protected FrameType(Parcel in) {
        name = in.readString();
        // createTypedArrayList builds a new ArrayList using Frame.CREATOR, so the unparceled list
        // is a fresh object rather than the one that was written. A null list written by
        // writeTypedList comes back as null.
        list = in.createTypedArrayList(Frame.CREATOR);
        position = in.readInt();
    }

    public static final Creator<FrameType> CREATOR = new Creator<FrameType>() {
        @Override
        public FrameType createFromParcel(Parcel in) {
            return new FrameType(in);
        }

        @Override
        public FrameType[] newArray(int size) {
            return new FrameType[size];
        }
    };

    public List<Frame> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setList(List<Frame> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // The order must match the Parcel constructor: name, then list, then position.
        dest.writeTypedList(list);
        dest.writeInt(position);
    }
}
