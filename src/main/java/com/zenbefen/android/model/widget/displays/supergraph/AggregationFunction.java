package com.zenbefen.android.model.widget.displays.supergraph;

/**
 * How the server folds the values of one graph interval into a point (JSON key "functionType").
 */
public enum AggregationFunction {
    MIN,
    MAX,
    AVG,
    SUM,
    MED,
    COUNT
}
