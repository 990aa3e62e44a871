/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), for this build: the real
 * library is not served. Holds only what the app's graph code uses.
 */
package com.github.mikephil.charting.data;

/**
 * One point of a data set, in value space.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
