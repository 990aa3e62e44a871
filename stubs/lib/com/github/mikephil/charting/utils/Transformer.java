/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), for this build: the real
 * library is not served. Holds only what the app's graph code uses.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * Maps values to pixels: the value range in view is stretched over the view port's content area,
 * X growing to the right and Y growing upwards.
 */
public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private final Matrix valueToPixel = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /**
     * Sets the value range in view, to be called again whenever it or the content area changes. An
     * empty range counts as one unit wide.
     */
    public void setValueRange(float xMin, float xMax, float yMin, float yMax) {
        float width = viewPortHandler.contentRight() - viewPortHandler.contentLeft();
        float height = viewPortHandler.contentBottom() - viewPortHandler.contentTop();
        float deltaX = xMax > xMin ? xMax - xMin : 1f;
        float deltaY = yMax > yMin ? yMax - yMin : 1f;

        // For example, x from 10 to 20 over a content area from 0 to 200 px puts x 15 at 100 px;
        // y from 0 to 50 over 0 to 100 px puts y 50 at the top, 0 px.
        valueToPixel.reset();
        valueToPixel.postTranslate(-xMin, -yMin);
        valueToPixel.postScale(width / deltaX, -height / deltaY);
        valueToPixel.postTranslate(viewPortHandler.contentLeft(), viewPortHandler.contentBottom());
    }

    /**
     * Converts x, y pairs in place.
     */
    public void pointValuesToPixel(float[] pts) {
        valueToPixel.mapPoints(pts);
    }

    /**
     * Converts a path in value space in place.
     */
    public void pathValueToPixel(Path path) {
        path.transform(valueToPixel);
    }
}
