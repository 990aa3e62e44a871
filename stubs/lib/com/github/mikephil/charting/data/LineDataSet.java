/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), for this build: the real
 * library is not served. Holds only what the app's graph code uses.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.AxisDependency;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * The entries of one line and how it is drawn. The list is held as given, so entries the owner
 * adds to it later are drawn too; it must stay sorted by X.
 */
public class LineDataSet implements ILineDataSet {

    /**
     * How consecutive entries are joined: straight lines, or a horizontal then a vertical step.
     */
    public enum Mode {
        LINEAR,
        STEPPED
    }

    /**
     * Fills down to the bottom of the chart's content area.
     */
    private static final IFillFormatter BOTTOM_FILL = new IFillFormatter() {
        @Override
        public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider chart) {
            return chart.getYChartMin();
        }
    };

    private final List<Entry> entries;

    private Mode mode = Mode.LINEAR;
    private int color = Color.BLACK;
    private float lineWidth = 1f;
    private boolean visible = true;
    private boolean drawFilled = false;
    private int fillColor = Color.BLACK;
    private int fillAlpha = 255;

    public LineDataSet(List<Entry> entries) {
        this.entries = entries;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        if (index < 0 || index >= entries.size()) {
            return null;
        }
        return entries.get(index);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public AxisDependency getAxisDependency() {
        return AxisDependency.LEFT;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Radius of the dot that marks an entry with no neighbour to join.
     */
    @Override
    public float getCircleRadius() {
        return lineWidth * 2f;
    }

    /**
     * Lines are drawn solid.
     */
    @Override
    public DashPathEffect getDashPathEffect() {
        return null;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    /**
     * The area is filled with the fill color.
     */
    @Override
    public Drawable getFillDrawable() {
        return null;
    }

    @Override
    public IFillFormatter getFillFormatter() {
        return BOTTOM_FILL;
    }
}
