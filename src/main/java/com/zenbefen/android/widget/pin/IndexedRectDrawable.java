/*
 * Draws a control background in one of two modes: a stroked rectangle path, or a filled rounded
 * rectangle when a fill color is set. An optional bracketed label can be centered on the left
 * edge. When there is a label, the path leaves a gap in the left side around the vertical center
 * so the outline does not run through the text. The path is rebuilt on every bounds change, or
 * built on first draw if none exists yet.
 */
package com.zenbefen.android.widget.pin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class IndexedRectDrawable extends Drawable {

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Nullable
    private String indexStr;
    private Rect textBounds = new Rect();
    /**
     * The stroke is centered on the path, so insetting by half its width keeps it inside the
     * bounds; a width of 5 gives an inset of 2 through integer division.
     */
    private int strokeWidthHalf;
    private int strokeColor;
    private float cornersRadius = 0;

    private RectF backgroundRect = new RectF();

    private Path path;

    @ColorInt
    private int backgroundColor;

    /**
     * A negative index means no label. A null or empty name falls back to the index number, so
     * index 3 with no name gives "[3]" and the name "A" gives "[A]". The stroke color starts as
     * color.
     */
    IndexedRectDrawable(int index, int strokeWidth, int color, int textSize, String indexName, float cornersRadius) {
        if (index < 0) {
            indexStr = null;
        } else {
            indexName = indexName == null || indexName.length() == 0 ? String.valueOf(index) : indexName;
            indexStr = String.format("[%s]", indexName);
        }

        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(strokeWidth);
        strokeWidthHalf = strokeWidth / 2;
        textPaint.setTextSize(textSize);
        if (indexStr != null) {
            textPaint.getTextBounds(indexStr, 0, indexStr.length(), textBounds);
        }
        this.cornersRadius = cornersRadius;
        this.strokeColor = color;

        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // CornerPathEffect rounds each corner of the stroked path by the radius; filled mode gets
        // its rounding from drawRoundRect instead.
        this.paint.setPathEffect(new CornerPathEffect(cornersRadius));
    }

    /**
     * With a label, the open path starts textSize above the center on the left edge, runs
     * clockwise over the top, right and bottom, and stops textSize below the center. For bounds
     * from top 0 to bottom 100 and text size 20, that leaves a gap from y = 30 to y = 70.
     */
    private void refreshPath() {
        Rect bounds = getBounds();
        int right = bounds.right - strokeWidthHalf;
        int left = bounds.left + strokeWidthHalf;

        path = new Path();

        boolean noIndex = indexStr == null;
        if (noIndex) {
            path.moveTo(left, bounds.top + strokeWidthHalf);
        } else {
            path.moveTo(left, bounds.centerY() - textPaint.getTextSize());
            path.lineTo(left, bounds.top + strokeWidthHalf);
        }

        path.lineTo(right, bounds.top + strokeWidthHalf);
        path.lineTo(right, bounds.bottom - strokeWidthHalf);
        path.lineTo(left, bounds.bottom - strokeWidthHalf);

        if (noIndex) {
            path.close();
        } else {
            path.lineTo(left, bounds.centerY() + textPaint.getTextSize());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // One paint serves both modes, so its style and color are swapped only when the mode
        // differs from the paint's current style.
        if (backgroundColor == Color.TRANSPARENT) {
            if (path == null) {
                refreshPath();
            }
            if (paint.getStyle() == Paint.Style.FILL) {
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
            }

            canvas.drawPath(path, paint);


        } else {
            if (paint.getStyle() == Paint.Style.STROKE) {
                paint.setColor(backgroundColor);
                paint.setStyle(Paint.Style.FILL);
            }

            // onBoundsChange keeps backgroundRect equal to the bounds.
            canvas.drawRoundRect(backgroundRect, cornersRadius, cornersRadius, paint);

        }

        if (indexStr != null) {
            // Center alignment at bounds.left puts the label's middle on the left edge, and
            // subtracting exactCenterY centers it vertically. Text bounds from -14 to 0 with a
            // center y of 50 give a baseline of 57.
            canvas.drawText(indexStr, bounds.left, bounds.centerY() - textBounds.exactCenterY(), textPaint);
        }
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        refreshPath();
        backgroundRect.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the label paint takes this alpha; the outline and fill paint keep their own.
        textPaint.setAlpha(alpha);
    }

    public void setBackgroundColor(@ColorInt int color) {
        this.backgroundColor = color;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setStrokeColor(@ColorInt int color) {
        this.strokeColor = color;
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        this.textPaint.setTypeface(typeface);
    }

}
