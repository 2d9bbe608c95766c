// Stand-in for the sticker view library (com.xiaopo.flying.sticker): a sticker that shows text in a box.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text laid out in a box of fixed size, over the box filled with the background colour.
 * resizeText() picks the largest text size at which the text fits the box. Setters that change
 * the text's shape do not resize; they only drop the layout, which is rebuilt at the current size.
 */
public class TextSticker extends Sticker {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
    private final int width;
    private final int height;
    private final int padding;
    private final float minTextSize;
    private final float maxTextSize;
    private String text = "";
    private Layout.Alignment textAlign = Layout.Alignment.ALIGN_CENTER;
    private Typeface typeface = Typeface.DEFAULT;
    private int typefaceStyle = Typeface.NORMAL;
    private StaticLayout layout;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        width = (int) (240 * density);
        height = (int) (80 * density);
        padding = (int) (8 * density);
        minTextSize = 8 * density;
        maxTextSize = 48 * density;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(maxTextSize);
    }

    public void setText(String text) {
        this.text = text;
        layout = null;
    }

    public String getText() {
        return text;
    }

    public void setTextAlign(Layout.Alignment textAlign) {
        this.textAlign = textAlign;
        layout = null;
    }

    public Layout.Alignment getTextAlign() {
        return textAlign;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        textPaint.setTypeface(Typeface.create(typeface, typefaceStyle));
        layout = null;
    }

    /** Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC, applied to the current typeface. */
    public void setTypefaceStyle(int typefaceStyle) {
        this.typefaceStyle = typefaceStyle;
        textPaint.setTypeface(Typeface.create(typeface, typefaceStyle));
        layout = null;
    }

    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    /** The text paint's flags: Paint.UNDERLINE_TEXT_FLAG, STRIKE_THRU_TEXT_FLAG and FAKE_BOLD_TEXT_FLAG among them. */
    public void setPaintFlags(int flags) {
        textPaint.setFlags(flags);
        layout = null;
    }

    public int getPaintFlags() {
        return textPaint.getFlags();
    }

    /** Colour of the letters. */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    /** Colour that fills the sticker's box behind the letters. */
    public void setTextBackgroundColor(int color) {
        background.setColor(color);
    }

    public int getTextBackgroundColor() {
        return background.getColor();
    }

    /** Sets the largest text size, down to a minimum, at which the laid-out text fits the box. */
    public void resizeText() {
        float size = maxTextSize;
        StaticLayout fitted = makeLayout(size);
        while (size > minTextSize && fitted.getHeight() > height - 2 * padding) {
            size -= 1f;
            fitted = makeLayout(size);
        }
        layout = fitted;
    }

    /** The box's background, as drawn behind the text. */
    @Override
    public Drawable getDrawable() {
        return background;
    }

    @Override
    int getWidth() {
        return width;
    }

    @Override
    int getHeight() {
        return height;
    }

    @Override
    void drawContent(Canvas canvas) {
        if (layout == null) {
            layout = makeLayout(textPaint.getTextSize());
        }
        background.setBounds(0, 0, width, height);
        background.draw(canvas);
        canvas.save();
        canvas.translate(padding, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    private StaticLayout makeLayout(float textSize) {
        textPaint.setTextSize(textSize);
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width - 2 * padding)
                .setAlignment(textAlign)
                .setIncludePad(false)
                .build();
    }
}
