/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), for this build: the real
 * library is not served. Holds only what the app's graph code uses.
 */
package com.github.mikephil.charting.renderer.renderer;

import android.graphics.Canvas;

/**
 * A renderer that a chart with several kinds of data asks to draw one data set at a time, so that
 * the chart decides the order in which the data sets of all its renderers are drawn.
 */
public interface CombinedOrderedRenderer {

    void drawDataSet(Canvas c, int dataSetIndex);
}
