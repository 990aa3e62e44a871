package com.zenbefen.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.themes.body.BodyPalette;

/**
 * Colors and bitmaps of the dashboard. A widget color may be a gradient marker (see
 * model.additional.Color): such a color is drawn from the project palette's gradient, either as
 * one of its ends or at the point a value takes between a min and a max.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The color without transparency.
     */
    public static int opaque(int color) {
        return color | 0xFF000000;
    }

    /**
     * A status bar color: the color made opaque, as the status bar is always drawn.
     */
    public static int toStatusBarColor(int color) {
        return opaque(color);
    }

    /**
     * A plain color as it is; a gradient marker as the last color of its gradient, or the first
     * when backward is set.
     */
    public static int getPaletteColor(BodyPalette palette, int color, boolean backward) {
        if (palette == null || !Color.isGradient(color)) {
            return color;
        }
        int[] gradient = Color.getGradient(color, palette);
        if (gradient == null || gradient.length == 0) {
            return color;
        }
        return gradient[backward ? 0 : gradient.length - 1];
    }

    public static int getPaletteColor(int min, int max, float value, int color, BodyPalette palette) {
        return getPaletteColorFloat(min, max, value, color, palette);
    }

    /**
     * A plain color as it is; a gradient marker as the gradient's color at the value's place
     * between min and max (clamped), e.g. the middle color for the middle value.
     */
    public static int getPaletteColorFloat(float min, float max, float value, int color, BodyPalette palette) {
        if (palette == null || !Color.isGradient(color)) {
            return color;
        }
        int[] gradient = Color.getGradient(color, palette);
        if (gradient == null || gradient.length == 0) {
            return color;
        }
        if (gradient.length == 1 || max == min) {
            return gradient[0];
        }

        float fraction = (value - min) / (max - min);
        fraction = Math.max(0f, Math.min(1f, fraction));
        float position = fraction * (gradient.length - 1);
        int index = Math.min((int) position, gradient.length - 2);
        return ColorUtils.blendARGB(gradient[index], gradient[index + 1], position - index);
    }

    /**
     * The color of a tile or display for a value within the pin's min..max.
     */
    public static int getRangeColor(float min, float max, float value, int color, BodyPalette palette) {
        return getPaletteColorFloat(min, max, value, color, palette);
    }

    /**
     * Draws the drawable into a new bitmap of the given size; null for an empty size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The source scaled to width x height, its shape filled top to bottom with the gradient
     * colors.
     */
    public static Bitmap applyGradient(Bitmap source, int width, int height, int[] colors) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                new Rect(0, 0, width, height), null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] shaderColors = colors.length > 1 ? colors : new int[]{colors[0], colors[0]};
        paint.setShader(new LinearGradient(0, 0, 0, height, shaderColors, null, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);
        return result;
    }
}
