/*
 * Frame layout that fakes rounded corners by painting over its children after they are drawn. It
 * fills an offscreen layer with the parent's background colour, cuts a rounded rectangle out of
 * that layer and composites the result on top. Only the corners and a thin edge keep the parent
 * colour. Subclasses can change the inset through the two padding hooks and react to layout
 * changes through updateClipBounds.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundedFrameLayout extends FrameLayout {
    private Paint clearPaint;
    private Paint layerPaint;
    private int cornerRadius = 0;

    private int parentBackgroundColor; //parent bg color drawn outside the rounded corners
    private RectF clipRect = new RectF();

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundedFrameLayout(Context context) {
        super(context);
        initPaints();
    }

    protected void initPaints() {
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.RED);
        // SRC_OUT keeps the source only where the layer is empty, so drawing the round rect over
        // the filled layer clears its inside; the red colour shows only where the background is
        // not opaque.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        layerPaint.setFilterBitmap(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // A zero radius, or a view with no size yet, draws nothing extra and leaves the children
        // uncovered.
        if (cornerRadius != 0) {
            int height = this.getHeight();
            int width = this.getWidth();

            if (width > 0 && height > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Drawing into a separate layer means the clear erases only the layer's own
                    // fill, not the children already drawn on the canvas.
                    canvas.saveLayer(0, 0, width, height, layerPaint);
                } else {
                    canvas.saveLayer(0, 0, width, height, layerPaint, Canvas.ALL_SAVE_FLAG);
                }

                int paddingY = getVerticalClipPadding();
                int paddingX = getHorizontalClipPadding();
                // With the default 1 px inset a 100 × 50 view gets a rect from (1,1) to (99,49),
                // so a one-pixel border of parent colour stays along each edge.
                clipRect.set(paddingX, paddingY, width - paddingX, height - paddingY);

                canvas.drawColor(parentBackgroundColor);
                canvas.drawRoundRect(clipRect, cornerRadius, cornerRadius, clearPaint);
                // Restoring composites the layer onto the canvas, covering the children only at
                // the corners and along the inset border.
                canvas.restore();
            }
        }
    }

    /**
     * Called from onLayout when the view's size or position changed
     */
    protected void updateClipBounds() {

    }

    protected int getVerticalClipPadding() {
        return 1;
    }

    protected int getHorizontalClipPadding() {
        return 1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateClipBounds();
        }
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    public void setParentBackgroundColor(int parentBackgroundColor) {
        this.parentBackgroundColor = parentBackgroundColor;
        invalidate();
    }
}
