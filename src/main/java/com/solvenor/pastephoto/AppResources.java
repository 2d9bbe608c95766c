/*
 * Maps the names that the paste screen's classes use onto the generated R ids, grouped into nested
 * classes named like R's own inner classes, so a lookup reads AppResources.id.viewPager just as
 * R.id.viewPager would. Every field is a static copy assigned when the class loads, and nothing
 * here holds other state.
 */
package com.solvenor.pastephoto;

/**
 * Resource ids under the names the paste screen's parts use. Each field is an entry of the
 * generated R.
 */
public final class AppResources {
    public static final class array {
        /**
         * An array resource id, so its entries are read through the Resources API rather than held
         * here.
         */
        public static final int stickerIcons = R.array.sticker_category_icons;
    }

    public static final class color {
        public static final int tabTextColor = R.color.tabTextColor;
        public static final int tool_normal = R.color.tool_normal;
        public static final int tool_selected = R.color.tool_selected;
    }

    public static final class drawable {
        public static final int placeholderIcon = R.drawable.placeholdericon;
    }

    /**
     * Several aliases differ from the id they point to, so a search by a layout's id has to go
     * through this table.
     */
    public static final class id {
        public static final int backgroundsList = R.id.backgroundsList;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int colorButton = R.id.colorButton;
        public static final int cutImagesList = R.id.cutImagesList;
        /**
         * For example, img_filter_preview resolves to R.id.image_preview and img_font_selected to
         * R.id.image_selected.
         */
        public static final int img_filter_preview = R.id.image_preview;
        public static final int img_font_selected = R.id.image_selected;
        public static final int img_item_icon = R.id.toolIcon;
        public static final int img_tool_first = R.id.img_tool_first;
        public static final int img_tool_second = R.id.img_tool_second;
        public static final int img_tool_third = R.id.img_tool_third;
        public static final int item_tool_five = R.id.item_tool_five;
        public static final int item_tool_four = R.id.item_tool_four;
        public static final int item_tool_one = R.id.item_tool_one;
        public static final int item_tool_six = R.id.item_tool_six;
        public static final int item_tool_three = R.id.item_tool_three;
        public static final int item_tool_two = R.id.item_tool_two;
        /**
         * layout_item_background points at the toolContainer view.
         */
        public static final int layout_item_background = R.id.toolContainer;
        public static final int pickImageButton = R.id.pickImageButton;
        /**
         * progressBar and progress_filter are two separate ids, R.id.progressBar and
         * R.id.progress_bar, not aliases of one view.
         */
        public static final int progressBar = R.id.progressBar;
        public static final int progress_filter = R.id.progress_bar;
        public static final int recycler_fonts = R.id.recycler_view_fonts;
        public static final int stickerCategoryView = R.id.stickerCategoryView;
        public static final int stickerIconView = R.id.stickerIconView;
        public static final int tabLayout = R.id.tabLayout;
        public static final int txt_filter_message = R.id.text_status;
        public static final int txt_font_name = R.id.text_font_name;
        public static final int txt_item_title = R.id.toolTitle;
        public static final int viewPager = R.id.viewPager;
    }

    public static final class integer {
        /**
         * An integer resource, so the value behind it can come from configuration-specific
         * resource files.
         */
        public static final int gridColumns = R.integer.gridColumns;
    }

    public static final class layout {
        /**
         * dialog_filter_loading inflates R.layout.dialog_loading, and view_item_tool inflates
         * R.layout.itemtoollayout.
         */
        public static final int dialog_filter_loading = R.layout.dialog_loading;
        public static final int dialog_font_picker = R.layout.dialog_font_picker;
        public static final int fragmentBackgrounds = R.layout.fragmentbackgrounds;
        public static final int fragmentColor = R.layout.fragmentcolor;
        public static final int fragmentCutImages = R.layout.fragmentcutimages;
        public static final int fragmentStickers = R.layout.fragmentstickers;
        public static final int item_font = R.layout.item_font;
        public static final int view_image_tools = R.layout.view_image_tools;
        public static final int view_item_tool = R.layout.itemtoollayout;
        public static final int view_paste_tools = R.layout.view_paste_tools;
    }

    public static final class string {
        public static final int chooseImage = R.string.chooseImage;
        public static final int colorOk = R.string.colorOk;
        public static final int colorPickerTitle = R.string.colorPickerTitle;
        public static final int downloadSuccess = R.string.downloadSuccess;
        public static final int emptyAlertMessage = R.string.emptyAlertMessage;
        /**
         * The three filter_ entries alias longer R string names, and filter_processing uses the
         * generic processing string.
         */
        public static final int filter_error = R.string.message_apply_filter_to_image_failed;
        public static final int filter_processing = R.string.processing;
        public static final int filter_success = R.string.message_apply_filter_to_image_successfully;
    }

    public static final class styleable {
        /**
         * ItemToolView is the attribute array of the ToolItem declare-styleable and is passed to
         * obtainStyledAttributes.
         */
        public static final int[] ItemToolView = R.styleable.ToolItem;
        /**
         * The three ints below are index positions into that array for reading values from the
         * TypedArray, not resource ids.
         */
        public static final int ItemToolView_itemBackground = R.styleable.ToolItem_backgroundColor;
        public static final int ItemToolView_itemSrc = R.styleable.ToolItem_src;
        public static final int ItemToolView_itemTitle = R.styleable.ToolItem_title;
    }
}
