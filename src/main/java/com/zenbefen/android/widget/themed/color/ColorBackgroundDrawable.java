/*
 * Oval drawable, filled with one color or a top-to-bottom linear gradient, whose intrinsic width
 * and height are a fixed size, or GradientDrawable's own values when the size is -1; setAppTheme
 * gives it a thin border in the theme's label text color.
 */
package com.zenbefen.android.widget.themed.color;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.OsUtil;

class ColorBackgroundDrawable extends GradientDrawable {

    /**
     * Side length in pixels; -1 means no fixed size.
     */
    private final int size;

    ColorBackgroundDrawable(int size) {
        super();
        setShape(OVAL);
        setColor(-1);
        this.size = size;
    }

    ColorBackgroundDrawable() {
        this(-1);
    }

    ColorBackgroundDrawable(int size, int[] colors) {
        super(Orientation.TOP_BOTTOM, colors);
        setGradientType(LINEAR_GRADIENT);
        setShape(OVAL);
        setColors(colors);
        this.size = size;
    }

    ColorBackgroundDrawable(int[] colors) {
        this(-1, colors);
    }

    @Override
    public int getIntrinsicHeight() {
        return size == -1 ? super.getIntrinsicHeight() : size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size == -1 ? super.getIntrinsicWidth() : size;
    }

    public void setAppTheme(Context ctx, AppTheme appTheme) {
        // A 1 dp stroke, kept at least 1 px so it stays visible on low-density screens.
        int strokeWidth = OsUtil.dpToPxInt(1.0f, ctx);
        if (strokeWidth < 1) {
            strokeWidth = 1;
        }
        setStroke(strokeWidth, appTheme.parseColor(appTheme.getTextStyle(appTheme.widgetSettings.body.getLabelTextStyle())));
    }

}
