package com.zenbefen.android.widget.span;

import android.graphics.Typeface;

/**
 * Span that draws its text in a custom typeface; the typeface span under the name that tile
 * layouts use.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    /**
     * @param typeface non-null typeface object
     */
    public CustomTypefaceSpan(Typeface typeface) {
        super(typeface);
    }

}
