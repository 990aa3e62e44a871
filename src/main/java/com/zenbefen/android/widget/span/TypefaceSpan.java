/*
 * Switches the paint to a fixed typeface and fakes any bold or italic that the previous typeface
 * had but the new one lacks. The styles to fake are old & ~new: an old bold-italic typeface
 * replaced by a bold one leaves italic, which is drawn as a -0.25 skew. A null old typeface counts
 * as plain, so nothing is faked. Measure and draw share this logic, so measured widths match the
 * drawn text.
 */
package com.zenbefen.android.widget.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Custom typefaces with style. No weight support.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    /**
     * @param typeface non-null typeface object
     */
    public TypefaceSpan(Typeface typeface) {
        if (typeface == null) {
            throw new IllegalArgumentException("typeface is null");
        }
        this.typeface = typeface;
    }

    private void applyTypeface(Paint p) {
        Typeface oldTypeface = p.getTypeface();
        int oldStyle = oldTypeface != null
                ? oldTypeface.getStyle()
                : 0;
        int fakeStyle = oldStyle & ~typeface.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0) {
            p.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            p.setTextSkewX(-0.25f);
        }

        p.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyTypeface(tp);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        applyTypeface(p);
    }

}
