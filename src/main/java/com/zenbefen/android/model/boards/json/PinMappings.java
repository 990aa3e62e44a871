/*
 * Turns a board's pin groups into one list of Pin objects sorted by index, and supplies the analog
 * value range. preparePins builds digital and analog pins from name-to-index maps and marks a pin
 * as PWM when its name is in the pwm group's set. It then adds a virtual pin for every index in an
 * inclusive range and sorts the result. Any group may be null and is then skipped or replaced by
 * defaults.
 */
package com.zenbefen.android.model.boards.json;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PinMappings {

    /**
     * Orders pins by ascending index, returning 0 for equal indexes.
     */
    private static final Comparator<Pin> PIN_COMPARATOR = new Comparator<Pin>() {
        @Override
        public int compare(Pin pin1, Pin pin2) {
            int id1 = pin1.getIndex();
            int id2 = pin2.getIndex();

            if (id1 < id2) {
                return -1;
            } else if (id1 == id2) {
                return 0;
            }

            return 1;
        }
    };

    public VirtualGroup virtual;

    public PinsGroup digital;
    public PinsGroup analog;
    public PwmGroup pwm;

    private static Pin createDigital(String alias, int index, boolean pwm) {
        return new Pin(alias, index, PinType.DIGITAL, pwm);
    }

    private static Pin createAnalog(String alias, int index, boolean pwm) {
        return new Pin(alias, index, PinType.ANALOG, pwm);
    }

    private static Pin createVirtual(String alias, int index) {
        return new Pin(alias, index, PinType.VIRTUAL, false);
    }

    public int getAnalogMax() {
        // Without an analog group, the range falls back to 0..1023.
        return analog == null ? 1023 : analog.getMax();
    }

    public int getAnalogMin() {
        return analog == null ? 0 : analog.getMin();
    }

    public List<Pin> preparePins() {
        List<Pin> pins = new LinkedList<>();

        if (digital != null) {
            for (Map.Entry<String, Integer> values : digital.pins.entrySet()) {
                String pinName = values.getKey();
                Integer pinIndex = values.getValue();

                // The PWM flag is looked up by pin name, not by index; a null pwm group means no
                // pin is PWM.
                pins.add(createDigital(pinName, pinIndex, (pwm != null && pwm.pins.contains(pinName))));
            }
        }

        if (analog != null) {
            for (Map.Entry<String, Integer> values : analog.pins.entrySet()) {
                String pinName = values.getKey();
                Integer pinIndex = values.getValue();

                pins.add(createAnalog(pinName, pinIndex, (pwm != null && pwm.pins.contains(pinName))));
            }
        }

        if (virtual != null) {
            // pinsRange holds [from, to], both inclusive, so 0 and 3 yield V0, V1, V2 and V3.
            int from = virtual.pinsRange[0];
            int to = virtual.pinsRange[1];
            for (int index = from; index <= to; index++) {
                pins.add(createVirtual("V" + index, index));
            }
        }

        // Collections.sort is stable, so pins sharing an index keep their insertion order.
        Collections.sort(pins, PIN_COMPARATOR);

        return pins;
    }

}
