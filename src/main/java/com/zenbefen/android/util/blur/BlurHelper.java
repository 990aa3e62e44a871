package com.zenbefen.android.util.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Draws soft shadows: the shape of a bitmap (its alpha) blurred by a radius and filled with a
 * color. The blur is three box-blur passes each way, close to a gaussian, with transparent
 * pixels around the bitmap, so the shadow fades out at its edges. One helper keeps its work
 * buffers between calls until it is released.
 */
public class BlurHelper {

    private int[] pixels;
    private float[] alpha;
    private float[] buffer;
    private boolean released;

    public BlurHelper(Context context) {
    }

    /**
     * A bitmap of the same size holding the blurred shape of the source in the given color.
     */
    public Bitmap createShadow(Bitmap source, float radius, int color) {
        int width = source.getWidth();
        int height = source.getHeight();
        int size = width * height;
        if (pixels == null || pixels.length < size) {
            pixels = new int[size];
            alpha = new float[size];
            buffer = new float[size];
        }

        source.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean opaque = !source.hasAlpha();
        for (int i = 0; i < size; i++) {
            alpha[i] = opaque ? 255f : Color.alpha(pixels[i]);
        }

        int boxRadius = Math.max(0, Math.round(radius / 3f));
        if (boxRadius > 0) {
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(alpha, buffer, width, height, boxRadius, true);
                boxBlur(buffer, alpha, width, height, boxRadius, false);
            }
        }

        int colorAlpha = Color.alpha(color);
        int rgb = color & 0x00ffffff;
        for (int i = 0; i < size; i++) {
            int a = Math.round(alpha[i] * colorAlpha / 255f);
            pixels[i] = (Math.min(255, Math.max(0, a)) << 24) | rgb;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * The same blurred, colored shape, used as a view's blurred background.
     */
    public Bitmap blur(Bitmap source, float radius, int color) {
        return createShadow(source, radius, color);
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Drops the work buffers. A released helper is replaced, not reused.
     */
    public void release() {
        pixels = null;
        alpha = null;
        buffer = null;
        released = true;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns; pixels beyond the edge count as 0.
     */
    private static void boxBlur(float[] in, float[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        float scale = 1f / (2 * r + 1);
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int step = horizontal ? 1 : width;
            float sum = 0;
            for (int i = 0; i <= r && i < length; i++) {
                sum += in[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = sum * scale;
                int add = i + r + 1;
                int remove = i - r;
                if (add < length) {
                    sum += in[start + add * step];
                }
                if (remove >= 0) {
                    sum -= in[start + remove * step];
                }
            }
        }
    }
}
