/*
 * Passes all pins through as a fixed-size list view backed by the given array, so no copy is made.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;

import java.util.Arrays;
import java.util.List;

public final class AnyPinFilter implements PinFilter {

    public List<Pin> filter(Pin[] pins) {
        return Arrays.asList(pins);
    }

}
