/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), for this build: the real
 * library is not served. Holds only what the app's graph code uses.
 */
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.AxisDependency;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.Transformer;

/**
 * The chart as its line renderer sees it: the data, the transformer of each axis and the range of
 * values in view.
 */
public interface LineDataProvider {

    LineData getLineData();

    Transformer getTransformer(AxisDependency axis);

    /** The smallest X value in view. */
    float getLowestVisibleX();

    /** The largest X value in view. */
    float getHighestVisibleX();

    /** The Y value at the bottom of the chart's content area. */
    float getYChartMin();
}
