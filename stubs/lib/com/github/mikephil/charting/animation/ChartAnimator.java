/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), for this build: the real
 * library is not served. Holds only what the app's graph code uses.
 */
package com.github.mikephil.charting.animation;

/**
 * The animation phase of a chart: renderers multiply the Y values they draw by it. This stand-in
 * runs no animations, so values are always drawn in full.
 */
public class ChartAnimator {

    private final float phaseY = 1f;

    public float getPhaseY() {
        return phaseY;
    }
}
