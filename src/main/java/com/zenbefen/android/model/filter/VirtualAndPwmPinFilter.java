/*
 * Keeps pins that are VIRTUAL or report PWM support, in input order; a pin that passes both tests
 * is added once.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class VirtualAndPwmPinFilter implements PinFilter {

    public List<Pin> filter(Pin[] pins) {
        // Capacity is the input length, the largest possible result; an empty array gives an empty
        // list.
        List<Pin> result = new ArrayList<>(pins.length);
        for (Pin pin : pins) {
            if (pin.getType() == PinType.VIRTUAL || pin.isPWM()) {
                result.add(pin);
            }
        }
        return result;
    }

}
