/*
 * Converts pin values between a board's raw range and the user's min..max range, and formats them
 * for display. Each public method takes a SplitPin or a RangedOnePinWidget, skips the conversion
 * for an empty pin or a null board, and hands off to a shared map, unmap or scale helper. Analog
 * pins use the board's analog-read range, PWM-mode pins the board's PWM range and virtual pins a
 * fixed -9999..9999 range. Any other pin passes through unchanged.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.RangedOnePinWidget;

import java.text.DecimalFormat;

public final class PinRangeMapper {

    /**
     * Maps only when range mapping is on. When it is off, or the pin is empty, or the board is
     * null, the value is returned unchanged.
     */
    public static float mapFloatPin(HardwareModel boardModel, SplitPin splitPin, float value) {
        if (splitPin.isRangeMappingOn()) {
            if (SplitPin.isEmpty(splitPin) || boardModel == null) {
                return value;
            }

            return mapFloat(boardModel, splitPin.getPinType(), splitPin.isPwmMode(), value, splitPin.getMin(), splitPin.getMax());
        }
        return value;
    }

    /**
     * The ternaries test for analog first, so an analog pin uses the analog-read range even when
     * PWM mode is set. A PWM-mode pin of any other type, virtual included, uses the PWM range.
     */
    private static float mapFloat(HardwareModel boardModel, PinType pinType, boolean isPwmMode, float value, float mapMinValue, float mapMaxValue) {
        boolean isM1Analog = (pinType == PinType.ANALOG);
        if (isPwmMode || isM1Analog) {
            return scaleFloat(value,
                    isM1Analog ? boardModel.getArMin() : boardModel.getPwmMin(),
                    isM1Analog ? boardModel.getArMax() : boardModel.getPwmMax(),
                    mapMinValue, mapMaxValue);
        } else if (pinType == PinType.VIRTUAL) {
            // Virtual pins always scale from -9999..9999, so 0 mapped onto 0..100 gives (0 + 9999)
            // * 100 / 19998 = 50.
            return scaleFloat(value, -9999L, 9999L, mapMinValue, mapMaxValue);
        }

        return value;
    }

    public static float mapFloatWidget(HardwareModel boardModel, RangedOnePinWidget splitPinWidget, float value) {
        if (splitPinWidget.isRangeMappingOn()) {
            if (splitPinWidget.isPinEmpty() || boardModel == null) {
                return value;
            }

            return mapFloat(boardModel, splitPinWidget.getPinType(), splitPinWidget.isPwmMode(), value, splitPinWidget.getMin(), splitPinWidget.getMax());
        }
        return value;
    }

    public static int mapIntPin(HardwareModel boardModel, SplitPin splitPin, int value) {
        if (splitPin.isRangeMappingOn()) {
            if (SplitPin.isEmpty(splitPin) || boardModel == null) {
                return value;
            }

            return mapInt(splitPin.getPinType(), splitPin.isPwmMode(), boardModel, value, splitPin.getMin(), splitPin.getMax());
        }
        return value;
    }

    /**
     * Same branch rules as mapFloat, with scaleInt truncating the result to an int.
     */
    private static int mapInt(PinType pinType, boolean isPwmMode, HardwareModel boardModel, int value, float minValue, float maxValue) {
        boolean isM1Analog = (pinType == PinType.ANALOG);
        if (isPwmMode || isM1Analog) {
            return scaleInt(value,
                    isM1Analog ? boardModel.getArMin() : boardModel.getPwmMin(),
                    isM1Analog ? boardModel.getArMax() : boardModel.getPwmMax(),
                    minValue, maxValue);
        } else if (pinType == PinType.VIRTUAL) {
            return scaleInt(value, -9999, 9999, minValue, maxValue);
        }

        return value;
    }

    public static long mapLongPin(HardwareModel boardModel, SplitPin splitPin, long value) {
        if (splitPin.isRangeMappingOn()) {
            if (SplitPin.isEmpty(splitPin) || boardModel == null) {
                return value;
            }

            return mapLong(splitPin.getPinType(), splitPin.isPwmMode(), boardModel, value, splitPin.getMin(), splitPin.getMax());
        }
        return value;
    }

    public static long mapLongWidget(HardwareModel boardModel, RangedOnePinWidget pinWidget, long value) {
        if (pinWidget.isRangeMappingOn()) {
            if (pinWidget.isPinEmpty() || boardModel == null) {
                return value;
            }

            return mapLong(pinWidget.getPinType(), pinWidget.isPwmMode(), boardModel, value, pinWidget.getMin(), pinWidget.getMax());
        }
        return value;
    }

    /**
     * Same branch rules as mapFloat, with scaleLong truncating the result to a long.
     */
    private static long mapLong(PinType pinType, boolean isPwmMode, HardwareModel boardModel, long value, float minValue, float maxValue) {
        boolean isM1Analog = (pinType == PinType.ANALOG);
        if (isPwmMode || isM1Analog) {
            return scaleLong(value,
                    isM1Analog ? boardModel.getArMin() : boardModel.getPwmMin(),
                    isM1Analog ? boardModel.getArMax() : boardModel.getPwmMax(),
                    minValue, maxValue);
        } else if (pinType == PinType.VIRTUAL) {
            return scaleLong(value, -9999L, 9999L, minValue, maxValue);
        }

        return value;
    }

    /**
     * Without a formatter, the default text is returned with every comma turned into a dot, so
     * "3,5" becomes "3.5". With a formatter, its output is used and the default text is ignored.
     */
    private static String formatFloat(float floatValue, String defaultValue, DecimalFormat formatter) {
        if (formatter == null) {
            if (defaultValue.contains(",")) {
                return defaultValue.replaceAll(",", ".");
            }
            return defaultValue;
        }
        return formatter.format(floatValue);
    }

    /**
     * Longs are mapped, then printed plainly or through the formatter. Floats are mapped too; with
     * no formatter they print from the mapped number when mapping is on, or from value.getBody()
     * when it is off. Any other value uses its toString.
     */
    public static String formatValue(HardwareModel hardwareModel, SplitPin splitPin, Value value, DecimalFormat formatter) {
        if (value.isLong()) {
            long longValue = mapLongPin(hardwareModel, splitPin, value.getLong());
            if (formatter == null) {
                return String.valueOf(longValue);
            }
            return formatter.format(longValue);
        } else if (value.isFloat()) {
            float floatValue = mapFloatPin(hardwareModel, splitPin, value.getFloat());
            return formatFloat(floatValue, splitPin.isRangeMappingOn() ? String.valueOf(floatValue) : value.getBody(), formatter);
        }
        return value.toString();
    }

    /**
     * Widget version of formatValue, with the same branches.
     */
    public static String formatWidgetValue(HardwareModel hardwareModel, RangedOnePinWidget pinWidget, Value value, DecimalFormat formatter) {
        if (value.isLong()) {
            long longValue = mapLongWidget(hardwareModel, pinWidget, value.getLong());
            if (formatter == null) {
                return String.valueOf(longValue);
            }
            return formatter.format(longValue);
        } else if (value.isFloat()) {
            float floatValue = mapFloatWidget(hardwareModel, pinWidget, value.getFloat());
            return formatFloat(floatValue, pinWidget.isRangeMappingOn() ? String.valueOf(floatValue) : value.getBody(), formatter);
        }
        return value.toString();
    }

    /**
     * Converts a value in the user's range back to the board's range. Unlike the map methods, it
     * does not check the range-mapping flag; it skips only for an empty pin or a null board.
     */
    public static float unmapFloatPin(HardwareModel boardModel, SplitPin splitPin, float value) {
        if (SplitPin.isEmpty(splitPin) || boardModel == null) {
            return value;
        }

        return unmapFloat(splitPin.getPinType(), splitPin.isPwmMode(), boardModel, value, splitPin.getMin(), splitPin.getMax());
    }

    public static float unmapFloatWidget(HardwareModel boardModel, RangedOnePinWidget pinWidget, float value) {
        if (pinWidget.isPinEmpty() || boardModel == null) {
            return value;
        }

        return unmapFloat(pinWidget.getPinType(), pinWidget.isPwmMode(), boardModel, value, pinWidget.getMin(), pinWidget.getMax());
    }

    /**
     * Same branches as mapFloat, but scales in reverse. For example, 50 on a 0..100 user range
     * with a board PWM range of 0..255 gives 50 * 255 / 100 = 127.5.
     */
    private static float unmapFloat(PinType pinType, boolean isPwmMode, HardwareModel boardModel, float value, float minValue, float maxValue) {
        boolean isM1Analog = (pinType == PinType.ANALOG);
        if (isPwmMode || isM1Analog) {
            return reverseScaleFloat(value,
                    isM1Analog ? boardModel.getArMin() : boardModel.getPwmMin(),
                    isM1Analog ? boardModel.getArMax() : boardModel.getPwmMax(),
                    minValue, maxValue);
        } else if (pinType == PinType.VIRTUAL) {
            return reverseScaleFloat(value, -9999, 9999, minValue, maxValue);
        }

        return value;
    }

    /**
     * Linear interpolation from fromMin..fromMax to toMin..toMax. Values outside the source range
     * are extrapolated, not clamped.
     */
    private static float scaleFloat(float value, long fromMin, long fromMax, float toMin, float toMax) {
        //safety check. can't divide by 0
        if (fromMax == fromMin) {
            // A zero-width source range maps every input to toMin.
            return toMin;
        }
        return (value - fromMin) * (toMax - toMin) / (fromMax - fromMin) + toMin;
    }

    private static int scaleInt(int value, int fromMin, int fromMax, float toMin, float toMax) {
        //safety check. can't divide by 0
        if (fromMax == fromMin) {
            return (int) toMin;
        }
        // The arithmetic runs in float because toMax - toMin is a float, and the cast then
        // truncates toward zero. So 128 from 0..255 onto 0..100 gives 50.196, then 50.
        return (int) ((value - fromMin) * (toMax - toMin) / (fromMax - fromMin) + toMin);
    }

    private static long scaleLong(long value, long fromMin, long fromMax, float toMin, float toMax) {
        //safety check. can't divide by 0
        if (fromMax == fromMin) {
            return (long) toMin;
        }
        // This is also computed in float before the cast, so the result has only float precision
        // even for large longs.
        return (long) ((value - fromMin) * (toMax - toMin) / (fromMax - fromMin) + toMin);
    }

    /**
     * Inverse of scaleFloat: converts from toMin..toMax back to fromMin..fromMax.
     */
    private static float reverseScaleFloat(float value, int fromMin, int fromMax, float toMin, float toMax) {
        //safety check. can't divide by 0
        if (toMax == toMin) {
            // A zero-width user range returns fromMin for every input.
            return fromMin;
        }
        return (value - toMin) * (fromMax - fromMin) / (toMax - toMin) + fromMin;
    }

}
