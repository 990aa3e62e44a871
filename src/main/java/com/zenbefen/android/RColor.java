/*
 * Gives four color resources named int handles copied from R.color. Resolve each one through
 * Resources to get the actual color value.
 */
package com.zenbefen.android;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Integer handles for color resources.
 */
public final class RColor {
    public static final int app_color = R.color.app_color;
    public static final int qrcode_mask = R.color.qrcode_mask;
    public static final int zenbefen_green = R.color.zenbefen_green;
    public static final int zenbefen_red = R.color.zenbefen_red;
}
