/*
 * Draws a dashboard grid as one pin bitmap per cell, scaled to fill evenly sized cells inside
 * padded bounds. Callers supply the cells with setFields, the column and row counts, and an
 * optional scroll window, hidden rows and an active block of cells; draw skips anything outside
 * those limits. When an active block is set, its cells use the highlight bitmap and a paint
 * carrying the highlight color filter, while the rest use the default bitmap. With none set, every
 * cell uses the default bitmap and plain paint. Most setters invalidate the drawable so it is
 * redrawn.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zenbefen.android.DrawableIds;

import java.util.HashSet;

final class GridDrawable extends Drawable {

    private Bitmap pinDefault;
    private Bitmap pinHighlight;
    private Rect pinDefaultSrc;
    private Rect pinHighlightSrc;
    private int columns;
    private int rows;

    private int paddingHor;
    private int paddingVert;

    private final Paint paint;
    private final Paint paintActive;
    /**
     * Cell indexes (row * columns + column) that are drawn highlighted; empty means no
     * highlighting.
     */
    private final HashSet<Integer> active = new HashSet<>();

    private Rect dst = new Rect();

    private int alpha = 255;

    private Paint backgroundPaint;
    private int color;

    /**
     * Vertical window in the same coordinates as cell tops; a bottom of 0 means the full bounds
     * height.
     */
    private int scrollTop = 0;
    private int scrollBottom = 0;
    private int[] fields;
    private int drawRows;

    private HashSet<Integer> hiddenRows = new HashSet<>();

    GridDrawable(Context context, int columns, int rows) {
        final Resources res = context.getResources();

        pinDefault = BitmapFactory.decodeResource(res, DrawableIds.bg_pins_default);
        pinHighlight = BitmapFactory.decodeResource(res, DrawableIds.bg_pins_highlight);
        pinDefaultSrc = new Rect(0, 0, pinDefault.getWidth(), pinDefault.getHeight());
        pinHighlightSrc = new Rect(0, 0, pinHighlight.getWidth(), pinHighlight.getHeight());

        this.columns = columns;
        this.rows = rows;

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintActive = new Paint(paint);

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
    }

    void disableActive() {
        active.clear();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The background fill comes before the early return, so it shows even when fields is unset
        // or alpha is 0.
        if (color != 0) {
            canvas.drawColor(color);
        }

        if (fields == null || alpha <= 0) {
            return;
        }

        Rect bounds = getBounds();

        final int top = scrollTop;
        final int bottom = scrollBottom == 0 ? bounds.height() : scrollBottom;

        final int gridWidth = bounds.width() - 2 * paddingHor;
        final int gridHeight = bounds.height() - 2 * paddingVert;
        // Integer division leaves a remainder that is split to center the grid. For example, width
        // 100, padding 4 and 3 columns give gridWidth 92, colWidth 30 and diffWidth 1, so the
        // first column starts 5 px in.
        int colWidth = gridWidth / columns;
        int rowHeight = gridHeight / rows;

        final int diffWidth = (gridWidth - columns * colWidth) / 2;
        final int diffHeight = (gridHeight - rows * rowHeight) / 2;

        int startX = bounds.left + paddingHor + diffWidth;
        int startY = bounds.top + paddingVert + diffHeight;
        int x;
        int y;

        Paint currentPaint;
        Bitmap pinBitmap = pinDefault;
        Rect pinSrc = pinDefaultSrc;

        // Only the length of fields is read here; it sets how many cells are walked.
        int size = fields.length;
        for (int k = 0; k < size; k++) {
            // Cell k maps to row k / columns and column k % columns, so k 7 with 3 columns is row
            // 2, column 1. Cells run in row order, so the first row at or past drawRows ends the
            // loop.
            int i = k / columns;
            if (i >= drawRows) {
                return;
            }
            if (hiddenRows.contains(i)) {
                continue;
            }

            y = startY + i * rowHeight;
            // Rows lying wholly outside the scroll window are skipped without drawing.
            if (y > bottom || y + rowHeight < top) {
                continue;
            }

            int j = k % columns;
            x = startX + j * colWidth;

            currentPaint = this.paint;
            // The bitmap is chosen per cell only while an active block exists; otherwise it keeps
            // the default set at the start of draw.
            if (!active.isEmpty()) {
                if (active.contains(k)) {
                    currentPaint = paintActive;

                    pinBitmap = pinHighlight;
                    pinSrc = pinHighlightSrc;
                } else {
                    pinBitmap = pinDefault;
                    pinSrc = pinDefaultSrc;
                }
            }

            dst.left = x;
            dst.top = y;
            dst.right = x + colWidth;
            dst.bottom = y + rowHeight;

            canvas.drawBitmap(pinBitmap, pinSrc, dst, currentPaint);
        }
    }

    void enableActive(int firstColumn, int columnCount, int rowCount) {
        active.clear();
        for (int row = 0; row < rowCount; row++) {
            for (int i = 0; i < columnCount; i++) {
                // Marks a rectangle of cells counted from row 0. For example, 4 columns,
                // firstColumn 1, columnCount 2 and rowCount 2 give {1, 2, 5, 6}.
                active.add(row * columns + firstColumn + i);
            }
        }
    }

    void hideRow(int row) {
        hiddenRows.add(row);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;

        paint.setAlpha(alpha);
        paintActive.setAlpha(alpha);

        invalidateSelf();
    }

    void setCells(Resources res, int resIdDefault, int resIdHighlight) {
        pinDefault = BitmapFactory.decodeResource(res, resIdDefault);
        pinHighlight = BitmapFactory.decodeResource(res, resIdHighlight);

        pinDefaultSrc = new Rect(0, 0, pinDefault.getWidth(), pinDefault.getHeight());
        pinHighlightSrc = new Rect(0, 0, pinHighlight.getWidth(), pinHighlight.getHeight());

        invalidateSelf();
    }

    public void setColor(int color) {
        this.color = color;

        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the normal paint takes this filter; active cells keep the filter from
        // setHighlightColor.
        paint.setColorFilter(colorFilter);

        invalidateSelf();
    }

    void setDrawRows(int rows) {
        this.drawRows = rows;
        invalidateSelf();
    }

    void setFields(int[] fields) {
        this.fields = fields;
    }

    public void setHighlightColor(int color) {
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        paintActive.setColorFilter(colorFilter);
        invalidateSelf();
    }

    void setPadding(int paddingHor, int paddingVert) {
        this.paddingHor = paddingHor;
        this.paddingVert = paddingVert;
        invalidateSelf();
    }

    /**
     * Also resets drawRows so every row of the new count is drawn.
     */
    void setRows(int rows) {
        this.rows = rows;
        drawRows = rows;
        invalidateSelf();
    }

    void setScroll(int top, int bottom) {
        this.scrollTop = top;
        this.scrollBottom = bottom;
        invalidateSelf();
    }

    void showRow(int row) {
        hiddenRows.remove(row);
    }
}
