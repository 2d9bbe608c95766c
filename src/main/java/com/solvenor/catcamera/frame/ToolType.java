/*
 * Names the editor's tool kinds. Each has a fixed English label that serves both as its identity
 * in comparisons and as the key for its localised display name. UNKNOWN has an empty label and no
 * display name.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;

import com.solvenor.catcamera.AppResources;

public enum ToolType {

    LAYOUT_TYPE("Layout"),
    RATIO_TYPE("Ratio"),
    BORDER_TYPE("Border"),
    CORNER_TYPE("Corner"),
    PHOTO_FRAME_TYPE("Photo Frames"),
    FILTER_TYPE("Filter"),
    BACKGROUND_TYPE("Background"),
    SHAPE_COLOR_TYPE("Shape Color"),
    STICKER_TYPE("Sticker"),
    DRAW_TYPE("Draw"),
    TEXT_TYPE("Text"),
    TOOLS_TYPE("Tools"),
    EFFECT_TYPE("Effect"),
    BRUSH_TYPE("Brush"),
    OVERLAY_TYPE("Overlay"),
    TRANSFORM_TYPE("Transform"),
    ADD_MORE_TYPE("Add More"),
    UNKNOWN("");

    private String label;

    ToolType(String label){
        this.label = label;
    }

    /**
     * Compares labels, not constants; since every label is distinct, this matches only the same
     * constant.
     */
    public boolean isSameType(ToolType toolType) {
        return label.equals(toolType.getLabel());
    }

    public String getLabel(){
        return label;
    }

    /**
     * Switches on the label, so a changed label must be mirrored in its case string. Every
     * constant except UNKNOWN has a case; UNKNOWN falls to default and gets an empty string. For
     * example, BRUSH_TYPE has the label "Brush" and returns the brush string resource.
     */
    public String getDisplayName(Context context){
        switch (label){
            case "Brush":
                return context.getResources().getString(AppResources.string.brush);
            case "Text":
                return context.getResources().getString(AppResources.string.text);
            case "Layout":
                return context.getResources().getString(AppResources.string.layout);
            case "Ratio":
                return context.getResources().getString(AppResources.string.ratio);
            case "Border":
                return context.getResources().getString(AppResources.string.border);
            case "Corner":
                return context.getResources().getString(AppResources.string.corner);
            case "Filter":
                return context.getResources().getString(AppResources.string.filter);
            case "Shape Color":
                return context.getResources().getString(AppResources.string.shape_color);
            case "Sticker":
                return context.getResources().getString(AppResources.string.sticker);
            case "Background":
                return context.getResources().getString(AppResources.string.background);
            case "Overlay":
                return context.getResources().getString(AppResources.string.overlay);
            case "Photo Frames":
                return context.getResources().getString(AppResources.string.photo_frames);
            case "Draw":
                return context.getResources().getString(AppResources.string.draw);
            case "Transform":
                return context.getResources().getString(AppResources.string.transform);
            case "Tools":
                return context.getResources().getString(AppResources.string.tools);
            case "Effect":
                return context.getResources().getString(AppResources.string.effect);
            case "Add More":
                return context.getResources().getString(AppResources.string.add_more);
            default: return "";


        }
    }
}
