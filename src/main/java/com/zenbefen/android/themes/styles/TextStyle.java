/*
 * Holds one text style's size, color, logical font key, alpha, uppercase flag and line height, and
 * turns it into an anti-aliased Paint. createPaint first scales the size for tablets through
 * getScaledSize, then converts it from sp to pixels, and loads the typeface for the font that the
 * AppTheme maps the logical key to.
 */
package com.zenbefen.android.themes.styles;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.OsUtil;

/**
 * Class that represents the base style for the text.
 */
@SuppressWarnings("unused")
public class TextStyle {

    /**
     * Logical font keys kept in font; getFont asks the AppTheme for the actual font behind the
     * key.
     */
    public static final String FONT_PRIMARY = "primary";
    public static final String FONT_SECONDARY = "secondary";
    public static final String FONT_TERMINAL = "terminal";

    private int size;
    private int color;
    private String font = FONT_PRIMARY;
    private float alpha = 1.0f;
    private boolean uppercase;
    private int lineHeight;

    public TextStyle() {
    }

    /**
     * Sets only text size and typeface on the returned Paint; color, alpha, uppercase and line
     * height stay on this object and are not applied here.
     */
    public Paint createPaint(Context context, ThemesManager themesManager, AppTheme appTheme) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(OsUtil.spToPx(TextStyle.getScaledSize(context, this), context));

        Typeface typeface = themesManager.loadTypeface(context, getFont(appTheme));

        paint.setTypeface(typeface);
        return paint;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getColor() {
        return color;
    }

    public String getFont(AppTheme theme) {
        return theme.getFont(font);
    }

    public String getFontName() {
        return font;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getSize() {
        return size;
    }

    public boolean isUppercase() {
        return uppercase;
    }

    public static int getScaledSize(Context context, TextStyle textStyle) {
        return getScaledSize(context, textStyle.size);
    }

    /**
     * Integer arithmetic: on a tablet 14 becomes 56 / 3 = 18 and 15 becomes 20; on other devices
     * the size is returned unchanged.
     */
    public static int getScaledSize(Context context, int size) {

        //checking if tablet
        if (OsUtil.isTablet(context)) {
            //scaling value for fonts
            return (size * 4) / 3;
        }
        return size;
    }

    public TextStyle(TextStyle src) {
        this.size = src.size;
        this.color = src.color;
        this.font = src.font;
        this.alpha = src.alpha;
        this.uppercase = src.uppercase;
        this.lineHeight = src.lineHeight;
    }

    /**
     * Copies every field of src except color, which takes the given value instead.
     */
    public TextStyle(TextStyle src, int color) {
        this.size = src.size;
        this.color = color;
        this.font = src.font;
        this.alpha = src.alpha;
        this.uppercase = src.uppercase;
        this.lineHeight = src.lineHeight;
    }

}
