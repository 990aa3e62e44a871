/*
 * Holds PWM pin names, ops and awRange, read as [min, max] and defaulting to 0..255 when null.
 */
package com.zenbefen.android.model.boards.json;

import java.util.Set;

public class PwmGroup {

    public String[] ops;
    public Set<String> pins;
    public int[] awRange;

    public int getMax() {
        return (awRange == null) ? 255 : awRange[1];
    }

    public int getMin() {
        return (awRange == null) ? 0 : awRange[0];
    }

}
