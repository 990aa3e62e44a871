/*
 * Draws one colored connector per pin: a vertical line from the top edge down to that pin's row,
 * then a horizontal line to a quarter of the width, all inside a layer faded by the drawable's
 * alpha. setPinsCount must run before anything is drawn, because it sets the count that draw loops
 * over and the widest label width passed to drawBlock. drawBlock is the hook where subclasses
 * paint each pin's block. Line colors come from setColor per index and default to white.
 */
package com.zenbefen.android.widget.pin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;

public class IndexedBackgroundDrawable extends Drawable {
    private int pinsCount;

    private Paint paint = new Paint();
    private SparseIntArray colors = new SparseIntArray();
    private SparseArray<String> texts = new SparseArray<>();
    private SparseIntArray offsets = new SparseIntArray();

    /**
     * Starts at Integer.MIN_VALUE so the first measured label wins; setPinsCount never resets it,
     * so it keeps the widest label seen across calls.
     */
    private int maxTextWidth = Integer.MIN_VALUE;
    private int strokeWidth;

    private int alpha = 255;

    private int horizontalMargin;
    private int verticalMargin;
    private int blockHeight;
    
    public IndexedBackgroundDrawable(int strokeWidth, int verticalMargin, int blockHeight, int textSize) {
        this.strokeWidth = strokeWidth;
        this.verticalMargin = verticalMargin;
        this.blockHeight = blockHeight;

        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    public void setColor(int index, int color) {
        colors.put(index, color);
    }

    /**
     * Stores the name as "[name]", but setPinsCount clears texts, so names set before it are
     * replaced by "[0]", "[1]" and so on.
     */
    public void setIndexName(int index, String name) {
        texts.put(index, String.format("[%s]", name));
    }

    /**
     * Measures each default label with the paint's current text size and typeface, so label widths
     * follow whatever setTypeface set before this call.
     */
    public void setPinsCount(int pinsCount) {
        this.pinsCount = pinsCount;
        texts.clear();
        offsets.clear();

        Rect bounds = new Rect();
        for (int i=0; i<pinsCount; i++) {
            String text = String.format("[%s]", i);
            paint.getTextBounds(text, 0, text.length(), bounds);
            texts.put(i, text);
            offsets.put(i, (int) bounds.exactCenterY());
            maxTextWidth = Math.max(maxTextWidth, bounds.width());
        }
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    @Override
    public void draw(Canvas canvas) {
        if (pinsCount <= 0) {
            return;
        }
        Rect bounds = getBounds();

        // From API 26 the save-layer overload without save flags is used; both limit the layer to
        // the bounds and apply alpha when restore runs.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha);
        } else {
            canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha, Canvas.ALL_SAVE_FLAG);
        }
        
        int width = bounds.width()/4;

        int startLineX = horizontalMargin + (bounds.width()-horizontalMargin*2)/4/2 - (3*strokeWidth/2*pinsCount)/2;
        for (int i = 0; i<pinsCount; i++) {
            // Indices run in reverse so the leftmost line reaches the lowest row. With vertical
            // margin 10 and block height 40, index 2 ends at y = 10 + 50*2 + 20 = 130 and index 0
            // at y = 30, so the lines nest without crossing.
            int index = pinsCount-1-i;

            int top = verticalMargin;
            int bottom = verticalMargin + blockHeight;

            int startY = top + bottom*index + blockHeight/2;
            int startX = startLineX + i*strokeWidth*3/2;

            paint.setColor(colors.get(index, Color.WHITE));

            canvas.drawLine(startX, 0, startX, startY, paint);
            canvas.drawLine(startX, startY, width, startY, paint);

            drawBlock(canvas, index, width + maxTextWidth, startY);
        }

        canvas.restore();
    }

    /**
     * Empty by default; left is where the horizontal lines end plus the widest label width, and
     * edgeY is the y of that pin's horizontal line.
     */
    protected void drawBlock(Canvas canvas, int index, int left, int edgeY) { }

}
