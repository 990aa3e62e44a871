/*
 * Draws a slider handle as a GradientDrawable shape with three small rounded strips centred on it,
 * side by side for a horizontal handle or stacked for a vertical one. The strip rectangles are
 * recomputed whenever the bounds change and are only painted on each draw. The shape's corner
 * radius is kept as a percentage of the bounds height, both when the bounds change and when the
 * percentage is set.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

class HandleDrawable extends GradientDrawable {

    private static final int STRIPS_COUNT = 3;
    private final float stripHeight;
    private final RectF[] stripRects = new RectF[]{
            new RectF(),
            new RectF(),
            new RectF(),
    };
    private final float stripWidth;
    private final float stripCornerRadius;
    private final float stripMargin;
    private final boolean horizontal;
    private Paint stripsPaint;
    /**
     * Percentage of the bounds height used as the shape's corner radius, capped at 50 so the ends
     * can at most become full semicircles.
     */
    private int cornersRadiusPercent = 0;

    HandleDrawable(boolean horizontal, float stripWidth, float stripHeight) {
        super();
        this.stripsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.stripsPaint.setStyle(Paint.Style.FILL);
        this.horizontal = horizontal;
        // Strips get fully rounded ends, because their corner radius is half the strip width in
        // both orientations.
        this.stripCornerRadius = stripWidth / 2F;
        this.stripWidth = stripWidth;
        this.stripHeight = stripHeight;
        // Half the strip size along the row, so the middle strip spans the centre plus and minus
        // this value and is exactly one strip long.
        this.stripMargin = (horizontal ? stripWidth : stripHeight) / 2F;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (int i = 0; i < STRIPS_COUNT; i++) {
            RectF stripRect = stripRects[i];
            canvas.drawRoundRect(stripRect,
                    stripCornerRadius, stripCornerRadius, stripsPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Integer maths truncates here: a height of 30 at 25 percent gives a radius of 7.
        setCornerRadius(bounds.height() * cornersRadiusPercent / 100);

        if (horizontal) {
            float cY = bounds.centerY();
            float top = cY - stripHeight / 2F;
            float bottom = top + stripHeight;
            float cX = bounds.centerX();
            // Strips sit one strip width apart with gaps of half a width between them; with width
            // 4 and centre x 50 they span 42 to 46, 48 to 52 and 54 to 58.
            stripRects[0].left = cX - stripWidth * 2;
            stripRects[0].top = top;
            stripRects[0].right = stripRects[0].left + stripWidth;
            stripRects[0].bottom = bottom;

            stripRects[1].left = cX - stripMargin;
            stripRects[1].top = top;
            stripRects[1].right = cX + stripMargin;
            stripRects[1].bottom = bottom;

            stripRects[2].left = cX + stripWidth;
            stripRects[2].top = top;
            stripRects[2].right = stripRects[2].left + stripWidth;
            stripRects[2].bottom = bottom;
        } else {
            float cX = bounds.centerX();
            float left = cX - stripWidth / 2F;
            float right = left + stripWidth;
            float cY = bounds.centerY();
            stripRects[0].left = left;
            stripRects[0].top = cY - 2 * stripHeight;
            stripRects[0].right = right;
            stripRects[0].bottom = stripRects[0].top + stripHeight;

            stripRects[1].left = left;
            stripRects[1].top = cY - stripMargin;
            stripRects[1].right = right;
            stripRects[1].bottom = stripRects[1].top + stripHeight;

            stripRects[2].left = left;
            stripRects[2].top = cY + stripHeight;
            stripRects[2].right = right;
            stripRects[2].bottom = stripRects[2].top + stripHeight;
        }
    }

    void setCornersRadiusPercent(int percent) {
        if (percent > 50) {
            cornersRadiusPercent = 50;
        } else {
            cornersRadiusPercent = percent;
        }
        setCornerRadius(getBounds().height() * cornersRadiusPercent / 100);
    }

    public void setStripsColor(int color) {
        this.stripsPaint.setColor(color);
        invalidateSelf();
    }
}
