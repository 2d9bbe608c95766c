/*
 * Holds the styling of a text sticker, copied once from a TextSticker by the constructor and then
 * changed through setters. Instances travel through a Parcel: writeToParcel writes the fields and
 * the Parcel constructor reads them back in the same order.
 */
package com.solvenor.catcamera.photoeditor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.xiaopo.flying.sticker.TextSticker;

/**
 * Editable snapshot of a text sticker's text, colour, background colour, paint flags, bold flag
 * and alignment; it can be passed through a Parcel.
 */
public class TextInfo implements Parcelable {

    private String text;
    private int textColor;
    private int backgroundColor;
    private int paintFlags;
    private boolean bold;

    private Layout.Alignment alignment;

    /**
     * Parcelable factory that rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<TextInfo> CREATOR = new Creator<TextInfo>() {
        @Override
        public TextInfo createFromParcel(Parcel in) {
            return new TextInfo(in);
        }

        @Override
        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };

    public TextInfo() {

    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: text, text colour, background
     * colour, bold as a byte, then paint flags. Any change to one method must be mirrored in the
     * other.
     */
    protected TextInfo(Parcel in) {
        text = in.readString();
        textColor = in.readInt();
        backgroundColor = in.readInt();
        // A non-zero byte reads as true, matching the 1 or 0 written for bold.
        bold = in.readByte() != 0;
        paintFlags = in.readInt();
    }

    public TextInfo(TextSticker stickerText) {
        text = stickerText.getText();
        textColor = stickerText.getTextColor();
        backgroundColor = stickerText.getTextBackgroundColor();
        // bold is true only when getTypefaceStyle() returns 2; any other value gives false.
        bold = stickerText.getTypefaceStyle() == 2;
        alignment = stickerText.getTextAlign();
        paintFlags = stickerText.getPaintFlags();
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getText() {
        return text;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPaintFlags() {
        return paintFlags;
    }

    public boolean isBold() {
        return bold;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setPaintFlags(int paintFlags) {
        this.paintFlags = paintFlags;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(textColor);
        dest.writeInt(backgroundColor);
        // Bold travels as a single byte: 1 for true, 0 for false.
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeInt(paintFlags);
    }
}
