package com.zenbefen.android.model.additional;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.body.BodyPalette;

/**
 * Holds one int color value; equality and hash code depend on that value alone.
 */
public class Color {

    private int value;

    public Color() {
    }

    public Color(int value) {
        this.value = value;
    }

    @SuppressWarnings("unused")
    public void set(Color color) {
        this.value = color.getInt();
    }

    public void set(int color) {
        this.value = color;
    }

    public int getInt() {
        return value;
    }

    /**
     * Maps the serialized gradient markers to their gradient values
     * and converts any other RGBA color to ARGB.
     *
     * @return ARGB color or gradient value
     */
    public static int deserializeColor(int value) {
        // These marker values return at once, so they never go through the RGBA-to-ARGB conversion
        // below.
        if (value == -129) {
            return AppTheme.GRADIENT_WARM;
        } else if (value == -385) {
            return AppTheme.GRADIENT_WARM_INVERTED;
        } else if (value == 128) {
            return AppTheme.GRADIENT_COLD;
        } else if (value == 384) {
            return AppTheme.GRADIENT_COLD_INVERTED;
        } else if (value == -231) {
            return 436207615;
        }

        // The four gradient values are passed through unchanged. Converting them would turn them
        // into ordinary colors, e.g. Integer.MAX_VALUE (0x7FFFFFFF) would become 0xFF7FFFFF.
        if (value != AppTheme.GRADIENT_WARM
                && value != AppTheme.GRADIENT_COLD
                && value != AppTheme.GRADIENT_COLD_INVERTED
                && value != AppTheme.GRADIENT_WARM_INVERTED) {
            value = Color.convertRGBAtoARGB(value);
        }
        return value;
    }

    /**
     * These are the same four values that deserializeColor produces for gradient markers and that
     * serializeColor leaves untouched.
     */
    public static boolean isGradient(int color) {
        if (color == AppTheme.GRADIENT_WARM)
            return true;
        if (color == AppTheme.GRADIENT_COLD) {
            return true;
        }
        if (color == AppTheme.GRADIENT_COLD_INVERTED) {
            return true;
        }
        if (color == AppTheme.GRADIENT_WARM_INVERTED) {
            return true;
        }
        return false;
    }

    /**
     * Returns the palette's gradient colors for gradient values
     * when the palette has gradients, the plain color twice otherwise.
     *
     * @return gradient colors
     */
    public static int[] getGradient(int color, BodyPalette bodyPalette) {
        // If the palette has no gradients, even a gradient value comes back as a two-element array
        // of itself.
        if (bodyPalette.hasGradients()) {
            if (color == AppTheme.GRADIENT_WARM) {
                return bodyPalette.getWarmGradient();
            }
            if (color == AppTheme.GRADIENT_COLD) {
                return bodyPalette.getColdGradient();
            }
            if (color == AppTheme.GRADIENT_COLD_INVERTED) {
                return bodyPalette.getColdGradientColors();
            }
            if (color == AppTheme.GRADIENT_WARM_INVERTED) {
                return bodyPalette.getWarmGradientColors();
            }
        }
        return new int[]{color, color};
    }

    /**
     * Only a channel taken with an arithmetic shift of 24 can be negative; e.g. 0xFF000000 >> 24
     * is -1, which becomes 255. The masked lower channels are already 0..255.
     */
    private static int fixColorElement(int i) {
        if (i < 0) {
            i += 256;
        }
        return i;
    }

    /**
     * Converts ARGB color to RGBA
     *
     * @param color to be converted
     * @return new color
     */
    public static int convertARGBtoRGBA(int color) {
        // Example: 0x11223344 (A=11, R=22, G=33, B=44) becomes 0x22334411.
        int r = (color & 0x00ff0000) >> 16;
        r = fixColorElement(r) << 24;
        int g = (color & 0x0000ff00) >> 8;
        g = fixColorElement(g) << 16;
        int b = color & 0x000000ff;
        b = fixColorElement(b) << 8;
        // The sign-extended alpha must be brought back to 0..255 here. Otherwise a negative value
        // OR-ed into the result would set all 32 bits.
        int a = (color & 0xff000000) >> 24;
        a = fixColorElement(a);
        return r | g | b | a;
    }

    /**
     * Converts RGBA color to ARGB
     *
     * @param color to be converted
     * @return new color
     */
    private static int convertRGBAtoARGB(int color) {
        // Without the fix, a negative red shifted left by 16 would spill sign bits into the alpha
        // byte.
        int r = (color & 0xff000000) >> 24;
        r = fixColorElement(r);
        int g = (color & 0x00ff0000) >> 16;
        g = fixColorElement(g);
        int b = (color & 0x0000ff00) >> 8;
        b = fixColorElement(b);
        int a = color & 0x000000ff;
        a = fixColorElement(a) << 24;
        // Example: 0x22334411 becomes 0x11223344, the inverse of convertARGBtoRGBA.
        return a | r << 16 | g << 8 | b;
    }

    /**
     * Converts an ARGB color to RGBA; gradient values are left as they are.
     *
     * @return serialized color value
     */
    public static int serializeColor(int value) {
        // Gradient values round-trip unchanged through serializeColor and deserializeColor.
        if (value != AppTheme.GRADIENT_WARM
                && value != AppTheme.GRADIENT_COLD
                && value != AppTheme.GRADIENT_COLD_INVERTED
                && value != AppTheme.GRADIENT_WARM_INVERTED) {
            value = Color.convertARGBtoRGBA(value);
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Color.class != o.getClass()) return false;

        Color color = (Color) o;

        return value == color.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

}
