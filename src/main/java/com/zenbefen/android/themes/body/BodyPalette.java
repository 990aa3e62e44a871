/*
 * Resolves a theme's body colors into ready-to-use ints and carries them between components as a
 * Parcelable. The public constructors read the customized palette from
 * appTheme.widgetSettings.body, and optionally its warm and cold gradients, passing every entry
 * through AppTheme.parseColor. Each gradient is stored twice, once in source order and once
 * reversed. writeToParcel and the private Parcel constructor must list the five arrays in the same
 * order, or values land in the wrong fields after unparceling.
 */
package com.zenbefen.android.themes.body;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.Body;

public class BodyPalette implements Parcelable {

    /**
     * Resolved palette colors. addPaletteColor swaps in a longer copy of this array rather than
     * growing it in place.
     */
    private int[] palette;

    private int[] warmGradient;
    private int[] coldGradient;

    // this is reversed warmGradient
    private int[] warmGradientColors;
    // this is reversed coldGradient
    private int[] coldGradientColors;

    private static int[] toColors(AppTheme appTheme, int[] origin) {
        return toColorsOrdered(appTheme, origin, false);
    }

    /**
     * Builds a new array of parseColor results. With reverse set, slot i reads origin[len - 1 -
     * i], so {a, b, c} becomes parseColor(c), parseColor(b), parseColor(a). An empty origin gives
     * an empty array, and origin must not be null.
     */
    private static int[] toColorsOrdered(AppTheme appTheme, int[] origin, boolean reverse) {
        int len = origin.length;

        int[] result = new int[len];
        for (int i = 0; i < len; i++) {
            result[i] = appTheme.parseColor(reverse ? origin[len - 1 - i] : origin[i]);
        }

        return result;
    }

    /**
     * Appends one entry by copying into an array one longer: a 3-entry palette becomes 4 entries,
     * with color at index 3. The value is stored as given, without the parseColor step that the
     * constructors apply.
     */
    public void addPaletteColor(int color) {
        int[] newArray = new int[palette.length + 1];
        System.arraycopy(palette, 0, newArray, 0, palette.length);
        newArray[palette.length] = color;

        palette = newArray;
    }

    public int[] getColdGradient() {
        return coldGradient;
    }

    public int[] getColdGradientColors() {
        return coldGradientColors;
    }

    public int[] getWarmGradient() {
        return warmGradient;
    }

    public int[] getWarmGradientColors() {
        return warmGradientColors;
    }

    /**
     * True only when both gradients are present. After allowGradients false, or after the int[]
     * constructor, both stay null, so this returns false.
     */
    public boolean hasGradients() {
        return warmGradient != null && coldGradient != null;
    }

    public BodyPalette(AppTheme appTheme) {
        this(appTheme, true);
    }

    /**
     * With allowGradients false, all four gradient fields keep their null defaults. A null
     * gradient from Body clears both its forward and its reversed array.
     */
    public BodyPalette(AppTheme appTheme, boolean allowGradients) {
        Body body = appTheme.widgetSettings.body;
        this.palette = toColors(appTheme, body.getCustomizedPalette());

        if (allowGradients) {
            int[] warmGradient = body.getWarmGradient();
            int[] coldGradient = body.getColdGradient();

            if (warmGradient == null) {
                this.warmGradient = null;
                this.warmGradientColors = null;
            } else {
                this.warmGradient = toColors(appTheme, warmGradient);
                this.warmGradientColors = toColorsOrdered(appTheme, warmGradient, true);
            }

            if (coldGradient == null) {
                this.coldGradient = null;
                this.coldGradientColors = null;
            } else {
                this.coldGradient = toColors(appTheme, coldGradient);
                this.coldGradientColors = toColorsOrdered(appTheme, coldGradient, true);
            }
        }
    }

    /**
     * Builds only the palette, passing each given color through parseColor. No gradient is read,
     * so hasGradients returns false.
     */
    public BodyPalette(AppTheme appTheme, int[] colors) {
        int len = colors.length;

        palette = new int[len];
        for (int i = 0; i < len; i++) {
            palette[i] = appTheme.parseColor(colors[i]);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor. Null gradient arrays are written
        // as null and come back as null from createIntArray.
        dest.writeIntArray(palette);

        dest.writeIntArray(warmGradient);

        dest.writeIntArray(coldGradient);

        dest.writeIntArray(warmGradientColors);

        dest.writeIntArray(coldGradientColors);
    }

    public static final Parcelable.Creator<BodyPalette> CREATOR = new Parcelable.Creator<BodyPalette>() {
        @Override
        public BodyPalette createFromParcel(Parcel in) {
            return new BodyPalette(in);
        }

        @Override
        public BodyPalette[] newArray(int size) {
            return new BodyPalette[size];
        }
    };

    private BodyPalette(Parcel in) {
        this.palette = in.createIntArray();

        this.warmGradient = in.createIntArray();

        this.coldGradient = in.createIntArray();

        this.warmGradientColors = in.createIntArray();

        this.coldGradientColors = in.createIntArray();
    }

}
