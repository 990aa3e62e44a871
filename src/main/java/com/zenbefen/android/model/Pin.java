package com.zenbefen.android.model;

import com.zenbefen.android.model.enums.PinType;

/**
 * A pin of a hardware model as the pin pickers show it: its name on the board (e.g. "D3", "A0",
 * "V5"), index, type and whether it can output PWM.
 */
public class Pin {

    private final String name;
    private final int index;
    private final PinType type;
    private final boolean pwm;

    public Pin(String name, int index, PinType type, boolean pwm) {
        this.name = name;
        this.index = index;
        this.type = type;
        this.pwm = pwm;
    }

    /**
     * Names the pin by its type letter and index, so index 5 of VIRTUAL is "V5".
     */
    public Pin(int index, PinType type) {
        this(String.valueOf(Character.toUpperCase(type.code)) + index, index, type, false);
    }

    /**
     * A pin counts only when it is present, has an index of 0 or more and a type.
     */
    public static boolean isNotEmptyPin(Pin pin) {
        return pin != null && pin.index >= 0 && pin.type != null;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public PinType getType() {
        return type;
    }

    public boolean isPWM() {
        return pwm;
    }

    @Override
    public String toString() {
        return name;
    }
}
