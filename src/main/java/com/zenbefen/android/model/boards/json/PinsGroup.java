/*
 * Holds named pin indexes, ops and arRange, read as [min, max] and defaulting to 0..1023 when
 * null.
 */
package com.zenbefen.android.model.boards.json;

import java.util.Map;

public class PinsGroup {

    public Map<String, Integer> pins;
    public String[] ops;
    public int[] arRange;

    public int getMax() {
        return (arRange == null) ? 1023 : arRange[1];
    }

    public int getMin() {
        return (arRange == null) ? 0 : arRange[0];
    }

}
