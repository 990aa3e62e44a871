package com.zenbefen.android.widget.dashboard.views.supergraph;

import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;

/**
 * Helpers shared by the super graph widget and its chart.
 */
public final class SuperGraphUtils {

    private SuperGraphUtils() {
    }

    /**
     * The number of X axis labels for the graph's period: the period's fixed count, or 0 where the
     * period has none, so the chart uses its default count.
     */
    public static int getLabelsCount(SuperGraph superGraph) {
        return superGraph.getPeriod().getLabelsCount();
    }
}
