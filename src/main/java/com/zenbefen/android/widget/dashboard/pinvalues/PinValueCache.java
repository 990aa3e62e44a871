package com.zenbefen.android.widget.dashboard.pinvalues;

/**
 * Pin values of one control axis or channel, computed once for every position the control can
 * take, so moving the control only looks them up. Each position has two values: one over the
 * board's default range for the pin, and one over the range the user mapped the pin to.
 */
public final class PinValueCache {

    /**
     * Turns a control position into a pin value within min..max.
     */
    public interface ValueMapper {
        float map(int position, float min, float max);
    }

    private ValueMapper mapper;
    private int from;
    private float[] values = new float[0];
    private float[] mappedValues = new float[0];

    void setMapper(ValueMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * Computes both values for each position from..to.
     */
    void compute(int from, int to, float defaultMin, float defaultMax, float pinMin, float pinMax) {
        int count = Math.max(0, to - from + 1);
        float[] newValues = new float[count];
        float[] newMappedValues = new float[count];
        for (int i = 0; i < count; i++) {
            int position = from + i;
            newValues[i] = mapper.map(position, defaultMin, defaultMax);
            newMappedValues[i] = mapper.map(position, pinMin, pinMax);
        }
        this.from = from;
        this.values = newValues;
        this.mappedValues = newMappedValues;
    }

    /**
     * The value over the default range; a position outside the computed ones takes the nearest
     * end. 0 before anything was computed.
     */
    float getValue(int position) {
        return lookup(values, position);
    }

    /**
     * The value over the user's range.
     */
    float getMappedValue(int position) {
        return lookup(mappedValues, position);
    }

    private float lookup(float[] table, int position) {
        if (table.length == 0) {
            return 0;
        }
        int index = Math.min(Math.max(position - from, 0), table.length - 1);
        return table[index];
    }
}
