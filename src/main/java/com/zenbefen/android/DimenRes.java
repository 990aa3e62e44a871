/*
 * Gives each dimension resource used by views and widgets a named int handle. Each field copies
 * the R.dimen value of the same name, so code outside the generated R class can reach these
 * resources through this class. A handle is a resource id, not a size: callers resolve it through
 * Resources, as the erase and report screens do with block_padding and getDimensionPixelSize.
 */
package com.zenbefen.android;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Integer handles for dimension resources: sizes, paddings and corner radii of views and widgets.
 */
public final class DimenRes {
    /**
     * Holds a resource id, not pixels. Use getDimensionPixelSize or getDimension on Resources to
     * get the size for the current screen density.
     */
    public static final int activity_vertical_margin = R.dimen.activity_vertical_margin;
    public static final int block_padding = R.dimen.block_padding;
    public static final int button_height = R.dimen.button_height;
    public static final int color_button_size = R.dimen.color_button_size;
    public static final int color_select_alpha_height = R.dimen.color_select_alpha_height;
    public static final int color_select_button_size = R.dimen.color_select_button_size;
    public static final int color_select_button_stroke = R.dimen.color_select_button_stroke;
    public static final int cover_page_corner_radius = R.dimen.cover_page_corner_radius;
    public static final int cover_page_padding = R.dimen.cover_page_padding;
    public static final int dialog_corners_radius = R.dimen.dialog_corners_radius;
    public static final int edittext_height = R.dimen.edittext_height;
    public static final int lcd_background_corner_radius = R.dimen.lcd_background_corner_radius;
    public static final int lcd_padding_hor = R.dimen.lcd_padding_hor;
    public static final int lcd_padding_vert = R.dimen.lcd_padding_vert;
    public static final int margin_db_settings_horizonal = R.dimen.margin_db_settings_horizonal;
    public static final int margin_widget_settings_horizontal = R.dimen.margin_widget_settings_horizontal;
    public static final int margin_widget_settings_vertical = R.dimen.margin_widget_settings_vertical;
    public static final int number_edit_button_size = R.dimen.number_edit_button_size;
    public static final int picker_height = R.dimen.picker_height;
    public static final int picker_item_height = R.dimen.picker_item_height;
    /**
     * This is a handle in R.dimen like the others in this class. Whatever value it stands for is
     * defined in the resources, not in this field.
     */
    public static final int pin_button_index = R.dimen.pin_button_index;
    public static final int rgb_handle_radius = R.dimen.rgb_handle_radius;
    public static final int segmented_button_height = R.dimen.segmented_button_height;
    public static final int separator_height = R.dimen.separator_height;
    public static final int slider_handle_height = R.dimen.slider_handle_height;
    public static final int slider_handle_width = R.dimen.slider_handle_width;
    public static final int slider_strip_height = R.dimen.slider_strip_height;
    public static final int slider_strip_width = R.dimen.slider_strip_width;
    public static final int switch_height = R.dimen.switch_height;
    /**
     * The switch_small_* handles are separate resources. Nothing in this class ties their values
     * to one another or to the switch_height and switch_width pair.
     */
    public static final int switch_small_height = R.dimen.switch_small_height;
    public static final int switch_small_thumb_padding = R.dimen.switch_small_thumb_padding;
    public static final int switch_small_thumb_size = R.dimen.switch_small_thumb_size;
    public static final int switch_small_width = R.dimen.switch_small_width;
    public static final int switch_stroke = R.dimen.switch_stroke;
    public static final int switch_width = R.dimen.switch_width;
    public static final int tile_bottom_padding = R.dimen.tile_bottom_padding;
    public static final int tile_top_padding = R.dimen.tile_top_padding;
    public static final int widget_padding = R.dimen.widget_padding;
    public static final int widget_title_bottom_margin = R.dimen.widget_title_bottom_margin;
}
