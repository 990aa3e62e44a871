/*
 * Formats pin values, times and time-zone labels as display strings, using locale-independent
 * decimal formats with '.' as separator, no grouping and half-up rounding. For widget callers,
 * joinPinName puts the pin name in front of the value. Virtual pins keep their fractions, while
 * other pins are cut down to whole numbers. The two static formats are built once and shared by
 * every formatPinFloat call; the create methods return fresh instances for callers that need their
 * own settings.
 */
package com.zenbefen.android.util;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.PinType;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class PinFormatter {

    private static final DecimalFormat twoDecimalFormat = createTwoDecimalFormat();
    private static final DecimalFormat wholeFormat = createWholeFormat();

    /**
     * The caller supplies the format, so it decides the fraction handling. The name prefix is
     * added only when isForWidget is true and a pin is given.
     */
    public static String formatPinValue(Pin pin, float value, boolean isForWidget, DecimalFormat format) {
        if (isForWidget && pin != null) {
            return joinPinName(pin.getName(), format.format(value));
        } else {
            return format.format(value);
        }
    }

    /**
     * Normalizes the pin value and optionally prefixes the pin name (for widgets).
     */
    public static String formatPinString(Pin pin, String value, boolean isForWidget) {
        if (isForWidget && pin != null) {
            value = normalizePinValue(pin, value);
            return joinPinName(pin.getName(), value);
        } else {
            return normalizePinValue(pin, value);
        }
    }

    /**
     * Apply pin name format
     */
    public static String joinPinName(String name, String value) {
        // Name "Temp" and value "21" give "Temp: 21"; a null name gives the value alone.
        return name != null ? (name + ": " + value) : value;
    }

    public static String withOptionalName(String name, String actionName, boolean isForWidget) {
        if (isForWidget && name != null) {
            return joinPinName(name, actionName);
        }
        return actionName;
    }

    private static String formatTime(Time time, boolean is24HourView, boolean withSeconds,
                                     String spaceMark, String AMMark, String PMMark) {
        // An hour of -1 marks an unset time and gives a dash placeholder such as "--:--:--".
        if (time.getHour() == -1) {
            return emptyTimeText(is24HourView, withSeconds, spaceMark);
        } else {
            StringBuilder response = new StringBuilder();

            int temp = 0;
            int hour = time.getHour();

            // Twelve-hour conversion: 0 becomes 12 AM, 12 stays 12 PM and 13 becomes 1 PM. 24
            // becomes 12 with the AM mark, because temp stays 0.
            if (!is24HourView) {
                if (hour == 24) {
                    hour = 12;
                } else {
                    if (hour >= 12) {
                        temp = 1;
                        if (hour > 12) {
                            hour = hour - 12;
                        }
                    } else {
                        if (hour == 0) {
                            hour = 12;
                        }
                    }
                }
            }

            if (hour < 10) {
                response.append('0');
            }
            response.append(hour).append(':');

            if (time.getMin() < 10) {
                response.append('0');
            }
            response.append(time.getMin());

            if (withSeconds) {
                response.append(':');
                if (time.getSec() < 10) {
                    response.append('0');
                }
                response.append(time.getSec());
            }

            if (!is24HourView) {
                response.append(spaceMark).append(temp != 0 ? PMMark : AMMark);
            }

            return response.toString();
        }
    }

    public static String formatTimeWithSeconds(Time time, boolean isIn24HourView) {
        // The space mark passed here is a colon, so 13:05:09 in twelve-hour view renders as
        // "01:05:09:PM".
        return formatTime(time, isIn24HourView, true, ":", "AM", "PM");
    }

    /**
     * A null id uses the device's default zone. TimeZone.getTimeZone returns GMT for an id it does
     * not recognise.
     */
    public static String getZoneGmtLabel(String timezoneId) {
        TimeZone tz;
        if (timezoneId == null) {
            tz = TimeZone.getDefault();
        } else {
            tz = TimeZone.getTimeZone(timezoneId);
        }

        return formatGmtLabel(GregorianCalendar.getInstance(tz), tz);
    }

    public static String formatGmtLabel(Calendar cal, TimeZone timeZone) {
        cal.setTimeZone(timeZone);
        // The offset is taken at the calendar's current instant, so any daylight saving in effect
        // then is included. Setting the zone also changes the caller's calendar.
        int offset = timeZone.getOffset(cal.getTimeInMillis());

        // Hours and minutes come from the signed millisecond offset, and abs removes their sign,
        // which is added separately. For example, -19800000 ms gives hours -5 and minutes -330 %
        // 60 = -30, printed as "(GMT-05:30)" followed by the zone id.
        String gmtString = String.format(
                Locale.ENGLISH,
                "%02d:%02d",
                Math.abs(offset / (60 * 60 * 1000)),
                Math.abs(offset / (60 * 1000) % 60));

        return "(GMT" + (offset >= 0 ? "+" : "-") + gmtString + ")" + " " + timeZone.getID();
    }

    /**
     * Formats pin value for virtual pins and default for others
     */
    public static String formatPinFloat(Pin pin, float value) {
        // Virtual pins keep up to two fraction digits and drop trailing zeros, so 1.5 gives "1.5"
        // and 2.0 gives "2". Other pins round half up to an integer, so 2.5 gives "3".
        return pin != null && pin.getType() == PinType.VIRTUAL
                ? twoDecimalFormat.format(value)
                : wholeFormat.format(value);
    }

    /**
     * Converts values of non-virtual pins to whole numbers where possible
     */
    private static String normalizePinValue(Pin pin, String value) {
        // Virtual pins and a null pin keep the string as given. If the integer parse returns the
        // Integer.MIN_VALUE default, a float parse is tried and its result is truncated toward
        // zero, e.g. 3.7 becomes "3" and -2.9 becomes "-2". A string that parses as neither is
        // returned untouched.
        if (pin != null && pin.getType() != PinType.VIRTUAL) {
            int intValue = NumberParser.parseIntOrDefault(value, Integer.MIN_VALUE);
            if (intValue == Integer.MIN_VALUE) {
                try {
                    intValue = (int) Float.parseFloat(value);
                } catch (NumberFormatException nfe) {
                }
            }
            if (intValue > Integer.MIN_VALUE) {
                value = String.valueOf(intValue);
            }
        }
        return value;
    }

    public static DecimalFormat createDecimalFormat() {
        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(createSymbols());
        format.setGroupingUsed(false);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    public static DecimalFormat createPatternFormat(String pattern) {
        DecimalFormatSymbols symbols = createSymbols();
        DecimalFormat format = new DecimalFormat(pattern, symbols);
        format.setGroupingUsed(false);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    //fraction - like: #.###/number of '#' sign =  number of fraction digits
    public static DecimalFormat createFractionFormat(String pattern) {
        // The fraction digit count is the distance from '.' to the next '/' minus one. "#.##/" has
        // '.' at 1 and '/' at 4, so it gets 2 digits, while "#./" gives the whole-number format. A
        // pattern without a '.' followed later by a '/' returns null.
        int commaPos = pattern.indexOf('.');
        if (commaPos >= 0) {
            int fractionPos = pattern.indexOf('/', commaPos);
            if (fractionPos > commaPos) {
                int digitCount = fractionPos - commaPos;
                if (digitCount == 1) {
                    return createWholeFormat();
                } else {
                    DecimalFormat decimalFormat = createDecimalFormat();
                    decimalFormat.setMinimumFractionDigits(digitCount - 1);
                    decimalFormat.setMaximumFractionDigits(digitCount - 1);
                    return decimalFormat;
                }
            }
        }
        return null;
    }

    private static DecimalFormatSymbols createSymbols() {
        // Fixed English symbols keep the output the same on every device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        symbols.setDecimalSeparator('.');
        symbols.setMinusSign('-');
        return symbols;
    }

    private static String emptyTimeText(boolean isIn24HourView, boolean withSeconds, String spaceMark) {
        String time = withSeconds ? "--:--:--" : "--:--";
        if (!isIn24HourView) {
            time += spaceMark + "--";
        }
        return time;
    }

    public static DecimalFormat createTwoDecimalFormat() {
        return createPatternFormat("#.##");
    }

    public static DecimalFormat createWholeFormat() {
        DecimalFormat format = createPatternFormat("#");
        format.setMaximumFractionDigits(0);
        return format;
    }

    /**
     * Compares the value with its int cast, which truncates toward zero, so 3.0f is whole and 3.5f
     * is not. NaN is not whole, because Float.compare ranks NaN above 0.
     */
    public static boolean isWholeNumber(final float num) {
        return Float.compare(num, (int) num) == 0;
    }

    public static void setFractionDigits(DecimalFormat format, int fractionDigits) {
        // -1 allows anywhere from 0 to 5 digits, a value from 0 to 5 fixes the count exactly, and
        // any other value leaves the format unchanged.
        if (fractionDigits == -1) {
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(5);
        } else if (fractionDigits >= 0 && fractionDigits <= 5) {
            format.setMinimumFractionDigits(fractionDigits);
            format.setMaximumFractionDigits(fractionDigits);
        }
    }
}
