/*
 * One graph sample: a timestamp plus a display value and the value it was created with. setValue
 * changes only the display value, so realValue keeps the original. Ordering, equality and hashing
 * all use the timestamp alone, so two samples at the same time count as equal whatever their
 * values.
 */
package com.zenbefen.android.model.additional;

public class Point implements Comparable {

    private long timestamp;
    private float value;
    private float realValue;

    public Point() {
    }

    public Point(long timestamp, float value) {
        this.timestamp = timestamp;
        this.value = value;
        this.realValue = value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @SuppressWarnings("unused")
    public float getRealValue() {
        return realValue;
    }

    public float getValue() {
        return value;
    }

    /**
     * Takes an int, so a clamped value loses any fraction, and realValue is left untouched.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof Point) {
            if (this.getTimestamp() < ((Point) o).getTimestamp()) {
                return -1;
            }
            if (this.getTimestamp() == ((Point) o).getTimestamp()) {
                return 0;
            }
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Point.class != o.getClass()) return false;

        Point point = (Point) o;

        return timestamp == point.timestamp;
    }

    @Override
    public int hashCode() {
        return (int) (timestamp ^ (timestamp >>> 32));
    }
}
