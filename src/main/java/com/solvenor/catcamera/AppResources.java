/*
 * Gathers resource ids under nested holder classes, so other code can reach them through
 * AppResources. The groups come in two styles: lowercase classes named after resource types, and
 * CamelCase classes ending in Ids or Res. Each field copies exactly one entry. Most field names
 * equal the entry name, and the fields note where they differ or where one name appears in two
 * groups.
 */
package com.solvenor.catcamera;

/**
 * Resource ids under the names the editors use. Each field is an entry of the generated R.
 */
public final class AppResources {
    /**
     * Array resource ids; all three names match their entries.
     */
    public static final class array {
        public static final int itemIcons = R.array.itemIcons;
        public static final int itemLabels = R.array.itemLabels;
        public static final int sticker_category_icons = R.array.sticker_category_icons;
    }

    /**
     * Colour ids are split over ColorIds, ColorRes and color. No colour name appears in more than
     * one of them.
     */
    public static final class ColorIds {
        public static final int selectedColor = R.color.selectedColor;
    }

    /**
     * Three colour ids, each under its own entry name.
     */
    public static final class ColorRes {
        public static final int lock_mask = R.color.lock_mask;
        public static final int selectedTint = R.color.selectedTint;
        public static final int white = R.color.white;
    }

    /**
     * A single colour id, separate from those in ColorIds and ColorRes.
     */
    public static final class color {
        public static final int locked_item_overlay = R.color.locked_item_overlay;
    }

    /**
     * Most field names here are camelCase forms of all-lowercase entries. Example: catFaceIcon
     * reads catfaceicon, and fitToggledIcon reads fittoggledicon.
     */
    public static final class DrawableIds {
        public static final int catFaceIcon = R.drawable.catfaceicon;
        public static final int dogFaceIcon = R.drawable.dogfaceicon;
        /**
         * filter_sample keeps its entry name unchanged, unlike the camelCase fields around it.
         */
        public static final int filter_sample = R.drawable.filter_sample;
        public static final int fitDefaultIcon = R.drawable.fitdefaulticon;
        public static final int fitToggledIcon = R.drawable.fittoggledicon;
        public static final int placeholderIcon = R.drawable.placeholdericon;
        /**
         * Named stickerEditIcon, but the entry it reads is ic_sticker_edit.
         */
        public static final int stickerEditIcon = R.drawable.ic_sticker_edit;
    }

    public static final class drawable {
        /**
         * The only id in the lowercase drawable group; it keeps its entry name.
         */
        public static final int ic_sticker_category_default = R.drawable.ic_sticker_category_default;
    }

    /**
     * A small view id group. detail_tools_view and recycler_colors also appear in ViewIds and read
     * the same entries there.
     */
    public static final class id {
        public static final int btn_close = R.id.btn_close;
        public static final int btn_gallery = R.id.btn_gallery;
        public static final int detail_tools_view = R.id.detail_tools_view;
        /**
         * Reads image_lock, while ViewIds.img_lock reads img_lock, so the same field name gives
         * different ids depending on the group.
         */
        public static final int img_lock = R.id.image_lock;
        public static final int img_opacity = R.id.img_opacity;
        public static final int img_preview = R.id.img_preview;
        public static final int img_preview_action = R.id.img_preview_action;
        /**
         * Reads image_background, which is a different entry from the one ViewIds.img_background
         * reads.
         */
        public static final int img_thumbnail = R.id.image_background;
        public static final int progress_backgrounds = R.id.progress_backgrounds;
        public static final int progress_colors = R.id.progress_colors;
        public static final int recycler_backgrounds = R.id.recycler_backgrounds;
        public static final int recycler_colors = R.id.recycler_colors;
        /**
         * Each field name from recycler_backgrounds down to seekbar_opacity matches its entry
         * exactly.
         */
        public static final int recycler_sticker_categories = R.id.recycler_sticker_categories;
        public static final int recycler_sticker_icons = R.id.recycler_sticker_icons;
        public static final int seekbar_opacity = R.id.seekbar_opacity;
    }

    /**
     * Layout ids. camelCase fields read all-lowercase entries, as filterItem reads filteritem;
     * snake_case fields match their entries exactly.
     */
    public static final class LayoutIds {
        public static final int activity_collage = R.layout.activity_collage;
        public static final int activity_frame_edit = R.layout.activity_frame_edit;
        public static final int filterItem = R.layout.filteritem;
        public static final int fragment_border = R.layout.fragment_border;
        public static final int fragment_brush = R.layout.fragment_brush;
        public static final int fragment_color = R.layout.fragment_color;
        public static final int fragment_corner = R.layout.fragment_corner;
        /**
         * fragment_detail_tools and fragment_sticker also appear in the lowercase layout group,
         * reading the same entries.
         */
        public static final int fragment_detail_tools = R.layout.fragment_detail_tools;
        public static final int fragment_filter = R.layout.fragment_filter;
        public static final int fragment_frame_list = R.layout.fragment_frame_list;
        public static final int fragment_frame_overlay = R.layout.fragment_frame_overlay;
        public static final int fragment_frame_tabs = R.layout.fragment_frame_tabs;
        public static final int fragment_freestyle_filter = R.layout.fragment_freestyle_filter;
        public static final int fragment_image_detail_tools = R.layout.fragment_image_detail_tools;
        public static final int fragment_overlay = R.layout.fragment_overlay;
        public static final int fragment_puzzle_layout = R.layout.fragment_puzzle_layout;
        public static final int fragment_ratio = R.layout.fragment_ratio;
        public static final int fragment_sticker = R.layout.fragment_sticker;
        public static final int fragment_transform = R.layout.fragment_transform;
        public static final int fragment_transparency = R.layout.fragment_transparency;
        /**
         * frameToolsLayout through transformToolsLayout read lowercase entries with the same
         * letters; the item_ and view_ names match exactly.
         */
        public static final int frameToolsLayout = R.layout.frametoolslayout;
        public static final int freeStyleToolsLayout = R.layout.freestyletoolslayout;
        public static final int iconLabelItem = R.layout.iconlabelitem;
        public static final int imageDetailToolsLayout = R.layout.imagedetailtoolslayout;
        public static final int itemToolLayout = R.layout.itemtoollayout;
        public static final int item_color = R.layout.item_color;
        public static final int item_frame = R.layout.item_frame;
        public static final int item_overlay = R.layout.item_overlay;
        public static final int item_puzzle_layout = R.layout.item_puzzle_layout;
        public static final int overlayAddItem = R.layout.overlayadditem;
        public static final int overlayItem = R.layout.overlayitem;
        public static final int photoEditorToolsLayout = R.layout.photoeditortoolslayout;
        public static final int ratioItem = R.layout.ratioitem;
        public static final int stickerCategoryItem = R.layout.stickercategoryitem;
        public static final int stickerIconItem = R.layout.stickericonitem;
        public static final int textEditFragment = R.layout.texteditfragment;
        public static final int transformToolsLayout = R.layout.transformtoolslayout;
        public static final int view_bottom_detail_bar = R.layout.view_bottom_detail_bar;
        public static final int view_collage_tools = R.layout.view_collage_tools;
    }

    /**
     * Five layout ids, two of which duplicate LayoutIds fields under the same names.
     */
    public static final class layout {
        public static final int fragment_background = R.layout.fragment_background;
        public static final int fragment_color_picker = R.layout.fragment_color_picker;
        public static final int fragment_detail_tools = R.layout.fragment_detail_tools;
        public static final int fragment_sticker = R.layout.fragment_sticker;
        public static final int item_background = R.layout.item_background;
    }

    /**
     * Menu ids; both names match their entries.
     */
    public static final class MenuIds {
        public static final int menu_collage = R.menu.menu_collage;
        public static final int menu_frame_edit = R.menu.menu_frame_edit;
    }

    /**
     * String ids that match their entry names. None of these names also appears in StringIds.
     */
    public static final class string {
        public static final int add_more = R.string.add_more;
        public static final int background = R.string.background;
        public static final int border = R.string.border;
        public static final int brush = R.string.brush;
        public static final int corner = R.string.corner;
        public static final int draw = R.string.draw;
        public static final int effect = R.string.effect;
        public static final int filter = R.string.filter;
        /**
         * An int field of string; it does not clash with the nested class layout because the two
         * live in different scopes.
         */
        public static final int layout = R.string.layout;
        public static final int overlay = R.string.overlay;
        public static final int photo_frames = R.string.photo_frames;
        public static final int ratio = R.string.ratio;
        public static final int shape_color = R.string.shape_color;
        public static final int sticker = R.string.sticker;
        public static final int text = R.string.text;
        public static final int tools = R.string.tools;
        public static final int transform = R.string.transform;
    }

    /**
     * The second string group; every field name matches its entry.
     */
    public static final class StringIds {
        public static final int cancel = R.string.cancel;
        public static final int choose_color = R.string.choose_color;
        public static final int default_text = R.string.default_text;
        public static final int discard = R.string.discard;
        public static final int download_error = R.string.download_error;
        public static final int download_failed = R.string.download_failed;
        public static final int fitDefaultTitle = R.string.fitDefaultTitle;
        public static final int fitToggledTitle = R.string.fitToggledTitle;
        public static final int font = R.string.font;
        public static final int freeRatio = R.string.freeRatio;
        public static final int load_effect_failed = R.string.load_effect_failed;
        public static final int load_image_failed = R.string.load_image_failed;
        public static final int msg_download_failed = R.string.msg_download_failed;
        /**
         * A separate entry from load_image_failed; EraserActivity reads msg_load_image_failed
         * directly from the generated class.
         */
        public static final int msg_load_image_failed = R.string.msg_load_image_failed;
        public static final int msg_save_failed = R.string.msg_save_failed;
        public static final int no_image_selected = R.string.no_image_selected;
        public static final int ok = R.string.ok;
        public static final int preparing_share = R.string.preparing_share;
        public static final int save = R.string.save;
        public static final int save_changes_message = R.string.save_changes_message;
        public static final int save_changes_title = R.string.save_changes_title;
        public static final int save_failed = R.string.save_failed;
        public static final int saved_to = R.string.saved_to;
        public static final int share_chooser_title = R.string.share_chooser_title;
        public static final int share_subject = R.string.share_subject;
        public static final int share_via = R.string.share_via;
    }

    /**
     * By the Android styleable convention, each int[] lists the attributes to pass to
     * obtainStyledAttributes. Each int is an index into the TypedArray that comes back for the
     * matching array.
     */
    public static final class StyleableIds {
        /**
         * The BottomDetailBar fields keep their full entry names, prefix included.
         */
        public static final int[] BottomDetailBar = R.styleable.BottomDetailBar;
        public static final int BottomDetailBar_actionVisible = R.styleable.BottomDetailBar_actionVisible;
        public static final int BottomDetailBar_backgroundColor = R.styleable.BottomDetailBar_backgroundColor;
        public static final int BottomDetailBar_leftIcon = R.styleable.BottomDetailBar_leftIcon;
        public static final int BottomDetailBar_leftVisible = R.styleable.BottomDetailBar_leftVisible;
        public static final int BottomDetailBar_rightIcon = R.styleable.BottomDetailBar_rightIcon;
        public static final int BottomDetailBar_rightVisible = R.styleable.BottomDetailBar_rightVisible;
        public static final int BottomDetailBar_title = R.styleable.BottomDetailBar_title;
        public static final int BottomDetailBar_titleColor = R.styleable.BottomDetailBar_titleColor;
        /**
         * Attribute set for ToolItem; the three fields below index the TypedArray obtained with
         * it.
         */
        public static final int[] ToolItem = R.styleable.ToolItem;
        /**
         * backgroundColor, src and title drop the ToolItem_ prefix. They index ToolItem arrays
         * only, and backgroundColor is a different index from BottomDetailBar_backgroundColor.
         */
        public static final int backgroundColor = R.styleable.ToolItem_backgroundColor;
        public static final int src = R.styleable.ToolItem_src;
        public static final int title = R.styleable.ToolItem_title;
    }

    /**
     * The largest group of view ids. Every field name here matches its entry.
     */
    public static final class ViewIds {
        /**
         * The same entry that EraserActivity compares menu item ids against when Save is chosen.
         */
        public static final int action_save = R.id.action_save;
        public static final int addMoreItem = R.id.addMoreItem;
        public static final int adsItem = R.id.adsItem;
        public static final int alignCenterIcon = R.id.alignCenterIcon;
        public static final int alignLeftIcon = R.id.alignLeftIcon;
        public static final int alignRightIcon = R.id.alignRightIcon;
        public static final int app_bar_layout = R.id.app_bar_layout;
        public static final int backgroundColorIcon = R.id.backgroundColorIcon;
        public static final int backgroundItem = R.id.backgroundItem;
        public static final int badgeImage = R.id.badgeImage;
        public static final int banner_view = R.id.banner_view;
        public static final int boldIcon = R.id.boldIcon;
        public static final int borderItem = R.id.borderItem;
        public static final int border_seek_bar = R.id.border_seek_bar;
        public static final int bottom_detail_bar = R.id.bottom_detail_bar;
        public static final int brushConfirmButton = R.id.brushConfirmButton;
        public static final int brushItem = R.id.brushItem;
        public static final int brushRecyclerView = R.id.brushRecyclerView;
        public static final int brushSizeSeekBar = R.id.brushSizeSeekBar;
        public static final int brushView = R.id.brushView;
        public static final int btn_add_image = R.id.btn_add_image;
        public static final int btn_background = R.id.btn_background;
        public static final int btn_border = R.id.btn_border;
        public static final int btn_color_done = R.id.btn_color_done;
        public static final int btn_corner = R.id.btn_corner;
        public static final int btn_filter = R.id.btn_filter;
        public static final int btn_filter_all = R.id.btn_filter_all;
        public static final int btn_layout = R.id.btn_layout;
        public static final int btn_overlay_remove = R.id.btn_overlay_remove;
        public static final int btn_ratio = R.id.btn_ratio;
        public static final int btn_shape_color = R.id.btn_shape_color;
        public static final int btn_sticker = R.id.btn_sticker;
        public static final int btn_text = R.id.btn_text;
        public static final int canvas_container = R.id.canvas_container;
        public static final int changePhotoItem = R.id.changePhotoItem;
        public static final int closeButton = R.id.closeButton;
        public static final int collage_tools = R.id.collage_tools;
        public static final int collage_view = R.id.collage_view;
        public static final int colorIcon = R.id.colorIcon;
        public static final int confirmButton = R.id.confirmButton;
        public static final int content_layout = R.id.content_layout;
        public static final int cropItem = R.id.cropItem;
        /**
         * Also present in the id group, reading the same entry.
         */
        public static final int detail_tools_view = R.id.detail_tools_view;
        public static final int downloadIcon = R.id.downloadIcon;
        public static final int drawItem = R.id.drawItem;
        public static final int effectItem = R.id.effectItem;
        public static final int export_layout = R.id.export_layout;
        public static final int feedbackItem = R.id.feedbackItem;
        public static final int filterItem = R.id.filterItem;
        public static final int filterName = R.id.filterName;
        public static final int filter_preview = R.id.filter_preview;
        public static final int filterProgressBar = R.id.filterProgressBar;
        public static final int filterRecyclerView = R.id.filterRecyclerView;
        public static final int filterSeekBar = R.id.filterSeekBar;
        public static final int filterThumbnail = R.id.filterThumbnail;
        public static final int fitItem = R.id.fitItem;
        public static final int flipHorItem = R.id.flipHorItem;
        public static final int flipVerItem = R.id.flipVerItem;
        public static final int fragment_container = R.id.fragment_container;
        public static final int frame_container = R.id.frame_container;
        public static final int frame_tabs_container = R.id.frame_tabs_container;
        public static final int frame_tools_view = R.id.frame_tools_view;
        public static final int iconImage = R.id.iconImage;
        public static final int image_detail_tools_view = R.id.image_detail_tools_view;
        /**
         * Reads img_background, a different entry from the one id.img_thumbnail reads.
         */
        public static final int img_background = R.id.img_background;
        public static final int img_color = R.id.img_color;
        public static final int img_color_badge = R.id.img_color_badge;
        public static final int img_frame = R.id.img_frame;
        public static final int img_frame_thumbnail = R.id.img_frame_thumbnail;
        public static final int img_left = R.id.img_left;
        /**
         * Reads img_lock, unlike id.img_lock, which reads image_lock.
         */
        public static final int img_lock = R.id.img_lock;
        public static final int img_overlay = R.id.img_overlay;
        public static final int img_overlay_thumb = R.id.img_overlay_thumb;
        public static final int img_right = R.id.img_right;
        public static final int img_selected_border = R.id.img_selected_border;
        public static final int italicIcon = R.id.italicIcon;
        public static final int labelText = R.id.labelText;
        public static final int layout_container = R.id.layout_container;
        public static final int nameText = R.id.nameText;
        public static final int opacityLayout = R.id.opacityLayout;
        public static final int opacitySeekBar = R.id.opacitySeekBar;
        public static final int overlayItem = R.id.overlayItem;
        public static final int overlayRecyclerView = R.id.overlayRecyclerView;
        public static final int overlayThumbnail = R.id.overlayThumbnail;
        public static final int padding_seek_bar = R.id.padding_seek_bar;
        public static final int photoFramesItem = R.id.photoFramesItem;
        public static final int proLabel = R.id.proLabel;
        public static final int progress_bar = R.id.progress_bar;
        public static final int progress_filters = R.id.progress_filters;
        public static final int puzzle_view = R.id.puzzle_view;
        public static final int ratioContainer = R.id.ratioContainer;
        public static final int ratioIcon = R.id.ratioIcon;
        public static final int ratioItem = R.id.ratioItem;
        public static final int ratioLabel = R.id.ratioLabel;
        /**
         * Also present in the id group, reading the same entry.
         */
        public static final int recycler_colors = R.id.recycler_colors;
        public static final int recycler_filters = R.id.recycler_filters;
        public static final int recycler_frame_list = R.id.recycler_frame_list;
        public static final int recycler_overlays = R.id.recycler_overlays;
        public static final int recycler_view_layouts = R.id.recycler_view_layouts;
        public static final int root_layout = R.id.root_layout;
        public static final int rotateItem = R.id.rotateItem;
        public static final int rotateTransformItem = R.id.rotateTransformItem;
        public static final int scroll_ratio = R.id.scroll_ratio;
        public static final int seek_bar_border = R.id.seek_bar_border;
        public static final int seek_bar_corner = R.id.seek_bar_corner;
        public static final int seek_color = R.id.seek_color;
        public static final int seek_filter_intensity = R.id.seek_filter_intensity;
        public static final int seek_frame_alpha = R.id.seek_frame_alpha;
        public static final int seek_overlay_alpha = R.id.seek_overlay_alpha;
        public static final int selectedFrame = R.id.selectedFrame;
        public static final int shadowIcon = R.id.shadowIcon;
        public static final int shape_layout = R.id.shape_layout;
        public static final int shareItem = R.id.shareItem;
        public static final int square_puzzle_view = R.id.square_puzzle_view;
        public static final int stickerCategoryRecyclerView = R.id.stickerCategoryRecyclerView;
        public static final int stickerIconRecyclerView = R.id.stickerIconRecyclerView;
        public static final int stickerItem = R.id.stickerItem;
        public static final int stickerLayout = R.id.stickerLayout;
        public static final int sticker_view = R.id.sticker_view;
        public static final int tab_layout_frames = R.id.tab_layout_frames;
        public static final int textInput = R.id.textInput;
        public static final int textItem = R.id.textItem;
        public static final int thumbImage = R.id.thumbImage;
        public static final int toTopItem = R.id.toTopItem;
        public static final int toolContainer = R.id.toolContainer;
        public static final int toolIcon = R.id.toolIcon;
        public static final int toolTitle = R.id.toolTitle;
        public static final int toolbar = R.id.toolbar;
        public static final int tools_layout = R.id.tools_layout;
        public static final int transformItem = R.id.transformItem;
        public static final int transformToolsView = R.id.transformToolsView;
        /**
         * One field per entry from tv_ratio_16_9 to tv_ratio_default, each named exactly as its
         * entry.
         */
        public static final int tv_ratio_16_9 = R.id.tv_ratio_16_9;
        public static final int tv_ratio_1_1 = R.id.tv_ratio_1_1;
        public static final int tv_ratio_1_2 = R.id.tv_ratio_1_2;
        public static final int tv_ratio_2_1 = R.id.tv_ratio_2_1;
        public static final int tv_ratio_2_3 = R.id.tv_ratio_2_3;
        public static final int tv_ratio_3_2 = R.id.tv_ratio_3_2;
        public static final int tv_ratio_3_4 = R.id.tv_ratio_3_4;
        public static final int tv_ratio_4_3 = R.id.tv_ratio_4_3;
        public static final int tv_ratio_4_5 = R.id.tv_ratio_4_5;
        public static final int tv_ratio_5_4 = R.id.tv_ratio_5_4;
        public static final int tv_ratio_9_16 = R.id.tv_ratio_9_16;
        public static final int tv_ratio_default = R.id.tv_ratio_default;
        public static final int tv_title = R.id.tv_title;
        public static final int underlineIcon = R.id.underlineIcon;
        public static final int view_pager_frames = R.id.view_pager_frames;
        public static final int zoomInItem = R.id.zoomInItem;
        public static final int zoomOutItem = R.id.zoomOutItem;
    }
}
