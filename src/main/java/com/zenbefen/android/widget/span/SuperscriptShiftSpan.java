/*
 * Raises spanned text by ratio times the font ascent, applying the same shift when measuring and
 * when drawing so the reserved space matches the drawn position. Ascent is negative, so an ascent
 * of -20 with ratio 0.5 lowers baselineShift by 10 and lifts the text 10 pixels. The shift is
 * added rather than assigned, so it stacks with shifts from other spans. The ratio is written
 * after the superclass data, and the Parcel constructor reads it back in the same order.
 */
package com.zenbefen.android.widget.span;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

/**
 * Extended implementation of Android's superscript span.
 * Considers the height of the text.
 */
public class SuperscriptShiftSpan extends SuperscriptSpan {

    private final float ratio;

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.baselineShift += textPaint.ascent() * ratio;
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.baselineShift += textPaint.ascent() * ratio;
    }

    public SuperscriptShiftSpan(float ratio) {
        this.ratio = ratio;
    }

    private SuperscriptShiftSpan(Parcel src) {
        super(src);
        ratio = src.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(ratio);
    }

    public static final Parcelable.Creator<SuperscriptShiftSpan> CREATOR =
            new Parcelable.Creator<SuperscriptShiftSpan>() {
                @Override
                public SuperscriptShiftSpan createFromParcel(Parcel source) {
                    return new SuperscriptShiftSpan(source);
                }

                @Override
                public SuperscriptShiftSpan[] newArray(int size) {
                    return new SuperscriptShiftSpan[size];
                }
            };
}
