/*
 * Draws a set of Graphic items over a camera preview and tracks the scale from preview size to
 * canvas size. One lock guards both the set and the scale update, so getGraphics copies the set
 * under the lock and onDraw draws under it.
 */
package com.zenbefen.android.widget.qr.google;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final Object lock = new Object();
    private int previewWidth;
    /**
     * Both factors stay 1.0 until onDraw sees a non-zero preview width and height.
     */
    private float widthScaleFactor = 1.0f;
    private int previewHeight;
    private float heightScaleFactor = 1.0f;
    /**
     * A HashSet, so each graphic appears at most once and drawing order is not defined.
     */
    private Set<T> graphics = new HashSet<>();

    public static abstract class Graphic {
        public abstract void draw(Canvas canvas);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<T> getGraphics() {
        synchronized (lock) {
            // Returns a new Vector, so callers can iterate it while the overlay's own set changes.
            return new Vector<T>(graphics);
        }
    }

    public float getHeightScaleFactor() {
        return heightScaleFactor;
    }

    public float getWidthScaleFactor() {
        return widthScaleFactor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if ((previewWidth != 0) && (previewHeight != 0)) {
                // Example: a 1080 px wide canvas over a 360 px wide preview gives 3.0; with either
                // preview side 0 the previous factors are kept, avoiding a division by zero.
                widthScaleFactor = (float) canvas.getWidth() / (float) previewWidth;
                heightScaleFactor = (float) canvas.getHeight() / (float) previewHeight;
            }

            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
