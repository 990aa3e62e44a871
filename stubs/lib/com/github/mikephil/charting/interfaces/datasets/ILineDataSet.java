/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), for this build: the real
 * library is not served. Holds only what the app's graph code uses.
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

/**
 * A line's entries, sorted by X, and how the line is drawn.
 */
public interface ILineDataSet {

    int getEntryCount();

    /** The entry at the index, or null if there is none. */
    Entry getEntryForIndex(int index);

    boolean isVisible();

    AxisDependency getAxisDependency();

    LineDataSet.Mode getMode();

    int getColor();

    float getLineWidth();

    float getCircleRadius();

    DashPathEffect getDashPathEffect();

    boolean isDrawFilledEnabled();

    int getFillColor();

    int getFillAlpha();

    /** A drawable that fills the area instead of the fill color, or null. */
    Drawable getFillDrawable();

    IFillFormatter getFillFormatter();
}
