/*
 * Pairs the attribute arrays of the app's custom views with the positions of each attribute inside
 * them. Each value is copied from R.styleable. A view passes the int[] to obtainStyledAttributes
 * and then reads the returned TypedArray at the matching index constant.
 */
package com.zenbefen.android;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Attribute arrays of the custom views and the index of each attribute in its array, for
 * obtainStyledAttributes.
 */
public final class StyleableAttrs {
    /**
     * An index constant is valid only against the array of the same view name. For example,
     * NumberEditText_signed and NumberEditText_type index the TypedArray obtained with
     * NumberEditText, and would read the wrong slot if used with another array.
     */
    public static final int[] CircleRGBView = R.styleable.CircleRGBView;
    public static final int CircleRGBView_onlyUpdateOnTouchEventUp = R.styleable.CircleRGBView_onlyUpdateOnTouchEventUp;
    public static final int[] DashboardLayout = R.styleable.DashboardLayout;
    public static final int DashboardLayout_resizeTiles = R.styleable.DashboardLayout_resizeTiles;
    public static final int DashboardLayout_supportedCheck = R.styleable.DashboardLayout_supportedCheck;
    public static final int[] LabelTextView = R.styleable.LabelTextView;
    public static final int LabelTextView_labelType = R.styleable.LabelTextView_labelType;
    public static final int[] NumberEditText = R.styleable.NumberEditText;
    public static final int NumberEditText_signed = R.styleable.NumberEditText_signed;
    public static final int NumberEditText_type = R.styleable.NumberEditText_type;
    public static final int[] PasswordThemedEditText = R.styleable.PasswordThemedEditText;
    public static final int PasswordThemedEditText_additionalTouchTargetSize = R.styleable.PasswordThemedEditText_additionalTouchTargetSize;
    public static final int PasswordThemedEditText_drawable_selector = R.styleable.PasswordThemedEditText_drawable_selector;
    public static final int[] SegmentedIconSwitch = R.styleable.SegmentedIconSwitch;
    public static final int SegmentedIconSwitch_itemsBackgroundOn = R.styleable.SegmentedIconSwitch_itemsBackgroundOn;
    public static final int SegmentedIconSwitch_itemsDefaultSize = R.styleable.SegmentedIconSwitch_itemsDefaultSize;
    public static final int[] ThemedButton = R.styleable.ThemedButton;
    public static final int ThemedButton_details = R.styleable.ThemedButton_details;
    public static final int ThemedButton_forceOneTextColor = R.styleable.ThemedButton_forceOneTextColor;
    public static final int[] ThemedTextView = R.styleable.ThemedTextView;
    public static final int ThemedTextView_textScale = R.styleable.ThemedTextView_textScale;
}
