/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), for this build: the real
 * library is not served. Holds only what the app's graph code uses.
 */
package com.github.mikephil.charting.components;

/**
 * The Y axis that a data set's values are drawn against; each has its own transformer.
 */
public enum AxisDependency {
    LEFT,
    RIGHT
}
