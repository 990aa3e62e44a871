/*
 * A single graph point with a changeable x position, a y value and a timestamp. equals, hashCode
 * and compareTo all look only at x. Two points at the same x are therefore treated as equal even
 * if their y values or timestamps differ, which is how SuperGraph.updateValue drops a repeated x.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

public final class Value implements Comparable<Value> {

    public final float y;
    public float x;
    public final long ts;

    public Value(float x, float y, long ts) {
        this.x = x;
        this.y = y;
        this.ts = ts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Value value = (Value) o;

        // Float.compare treats 0.0f and -0.0f as different, and treats NaN as equal to NaN.
        return Float.compare(value.x, x) == 0;
    }

    @Override
    public int hashCode() {
        return (x != 0.0f ? Float.floatToIntBits(x) : 0);
    }

    @Override
    public String toString() {
        return "Value{" +
                "y=" + y +
                ", x=" + x +
                ", ts=" + ts +
                '}';
    }

    @Override
    public int compareTo(Value another) {
        if (x < another.x) {
            return -1;
        } else if (x == another.x) {
            return 0;
        }

        return 1;
    }

}
