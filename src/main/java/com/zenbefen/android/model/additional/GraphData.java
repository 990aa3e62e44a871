/*
 * Keeps a capped series of graph points and, on each get, returns fresh copies fitted to a Y-axis
 * range. When mapping is on, values are scaled linearly from the mapping range; otherwise they are
 * clamped to the axis. The axis and mapping setters only affect later calls to get and getLast.
 */
package com.zenbefen.android.model.additional;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GraphData {

    private static final int POINTS_LIMIT = 1500;
    private static final int POINTS_REMOVE_COUNT = 100;

    private final LinkedList<Point> dataSet = new LinkedList<>();

    //additional fields
    private int minYAxis;
    private int maxYAxis;
    /**
     * Set only through setIsEmpty, independent of whether dataSet holds points.
     */
    private boolean empty;

    private boolean mapping;
    private int mappingMin;
    private int mappingMax;

    public GraphData() {
        this.minYAxis = 0;
        this.maxYAxis = 1023;
    }

    public boolean add(long timestamp, float value) {
        // Checked before adding, so an add at 1501 points drops the 100 oldest and ends at 1402.
        if (dataSet.size() > POINTS_LIMIT) {
            //remove first POINTS_REMOVE_COUNT elements
            for (int i = 0; i < POINTS_REMOVE_COUNT; i++) {
                dataSet.removeFirst();
            }
        }
        return dataSet.add(new Point(timestamp, value));
    }

    public void clear() {
        dataSet.clear();
    }

    @SuppressWarnings("unused")
    public boolean fill(ArrayList<Point> dataSet) {
        this.dataSet.clear();
        return this.dataSet.addAll(dataSet);
    }

    public List<Point> get() {
        List<Point> points = new ArrayList<>();
        for (Point point : dataSet) {
            // Mapped points are new copies. Unmapped points are clamped on new copies too, so the
            // stored points keep their values; getRealValue still gives the
            // original value.
            if (mapping) {
                float mappedValue = getMappedIntValue(point.getValue(), minYAxis, maxYAxis, mappingMin, mappingMax);
                points.add(new Point(point.getTimestamp(), mappedValue));
            } else {
                Point copy = new Point(point.getTimestamp(), point.getValue());
                if (copy.getValue() < minYAxis) {
                    copy.setValue(minYAxis);
                } else if (copy.getValue() > maxYAxis) {
                    copy.setValue(maxYAxis);
                }
                points.add(copy);
            }
        }
        return points;
    }

    public List<Point> getLast(int count) {
        // A negative count gives null and zero gives an empty list; with 5 points and count 2,
        // subList(3, 5) returns the last two from the fresh list built by get.
        if (count < 0) {
            return null;
        }
        List<Point> points = get();
        if (count < points.size()) {
            return points.subList(points.size() - count, points.size());
        }
        return points;
    }

    private static float getMappedIntValue(float value, int minYAxis, int maxYAxis,
                                           int mappingMin, int mappingMax) {
        // Maps mappingMin..mappingMax onto minYAxis..maxYAxis in float arithmetic: mapping 0..100
        // onto axis 0..1023 turns 50 into 50 * 1023 / 100 = 511.5. The result is not clamped, and
        // equal mapping bounds give infinity or NaN instead of throwing.
        return (value - mappingMin)
                * (maxYAxis - minYAxis)
                / (mappingMax - mappingMin)
                + minYAxis;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setIsEmpty(boolean empty) {
        this.empty = empty;
    }

    public void setMinYAxis(int minYAxis) {
        this.minYAxis = minYAxis;
    }

    public void setMaxYAxis(int maxYAxis) {
        this.maxYAxis = maxYAxis;
    }

    public void setMapping(boolean mapping, int mappingMin, int mappingMax) {
        this.mapping = mapping;
        this.mappingMin = mappingMin;
        this.mappingMax = mappingMax;
    }

    @Override
    public boolean equals(Object oth) {
        if (this == oth) {
            return true;
        }
        if (oth instanceof GraphData) {
            GraphData data = (GraphData) oth;
            // mappingMin, mappingMax and the empty flag are ignored, and points compare by
            // timestamp only through Point.equals.
            if (data.minYAxis == this.minYAxis && data.maxYAxis == this.maxYAxis
                    && data.mapping == this.mapping) {
                return data.dataSet.equals(this.dataSet);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = dataSet.hashCode();
        result = 31 * result + minYAxis;
        result = 31 * result + maxYAxis;
        result = 31 * result + (mapping ? 1 : 0);
        return result;
    }
}
