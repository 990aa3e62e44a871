/*
 * Image view whose height always equals its measured width.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows the width after normal measuring, whatever the height spec says; e.g. a
        // view measured 120 px wide ends up 120 × 120.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
