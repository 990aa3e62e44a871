package com.zenbefen.android.model.widget.interfaces.map;

/**
 * A labelled point that a device sends to the map widget. Points with the same index are equal, so
 * a newer point replaces the older one.
 */
public class Point {

    public final int index;
    public float lat;
    public float lon;
    public String label;

    public Point(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Point point = (Point) o;
        return index == point.index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
