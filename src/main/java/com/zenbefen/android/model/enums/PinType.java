/*
 * Pin kinds with a one-letter code each. getPinTypeBasedOnChar maps only lowercase a and d to
 * ANALOG and DIGITAL and every other char, uppercase included, to VIRTUAL; getLabel gives an
 * English name.
 */
package com.zenbefen.android.model.enums;

public enum PinType {

    DIGITAL('d'),
    ANALOG('a'),
    VIRTUAL('v');

    public final char code;

    private PinType(char code) {
        this.code = code;
    }

    public static PinType getPinTypeBasedOnChar(char type) {
        switch (type) {
            case 'a':
                return PinType.ANALOG;
            case 'd':
                return PinType.DIGITAL;
            case 'v':
            default:
                return PinType.VIRTUAL;
        }
    }

    public String getLabel() {
        switch (this) {
            case ANALOG:
                return "Analog";
            case DIGITAL:
                return "Digital";
            case VIRTUAL:
            default:
                return "Virtual";
        }
    }

}
