/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), for this build: the real
 * library is not served. Holds only what the app's graph code uses.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * The data sets of a line chart, in drawing order.
 */
public class LineData {

    private final List<? extends ILineDataSet> dataSets;

    public LineData(List<? extends ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    /**
     * The data set at the index, or null if there is none.
     */
    public ILineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }
}
