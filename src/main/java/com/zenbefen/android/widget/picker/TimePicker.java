/*
 * Wheel adapter of integers for picking hours or minutes, whose item set and labels both depend on
 * datetimeSetMode. populate adds the values for the mode, including the sunrise and sunset markers
 * in modes 4 and 5. TimeFormatter turns each value into a two-digit label or into the localized
 * sunrise or sunset text. The constructor passes the same mode to both, which keeps the values and
 * their rendering consistent.
 */
package com.zenbefen.android.widget.picker;

import android.content.Context;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.widget.wheel.WheelAdapter;

public final class TimePicker extends WheelAdapter<Integer> {

    public TimePicker(Context context, int datetimeSetMode) {
        super(new TimeFormatter(datetimeSetMode, context.getString(StringIds.sunrise), context.getString(StringIds.sunset)));
        populate(datetimeSetMode);
    }

    // -3 marks sunrise, -2 marks sunset
    protected void populate(int datetimeSetMode) {
        int limit;
        // Mode 5 adds the markers, then 12, then 1 to 11, giving a 12-hour list that starts at 12.
        if (datetimeSetMode == 5) {
            addItem(-3);
            addItem(-2);
            addItem(12);
            limit = 12;
            for (int n = 1; n < limit; n++) {
                addItem(n);
            }
        } else if (datetimeSetMode == 4) {
            // Mode 4 adds the markers, then 0 to 23.
            addItem(-3);
            addItem(-2);
            limit = 24;
            for (int n = 0; n < limit; n++) {
                addItem(n);
            }
        } else {
            // The other modes use 0 to 59 for modes 0 and 1, 0 to 23 for mode 2, and 0 to 11 for
            // anything else. Mode 3 puts 12 in place of the leading 0.
            limit = 12;
            if (datetimeSetMode == 0 || datetimeSetMode == 1) {
                limit = 60;
            } else if (datetimeSetMode == 2) {
                limit = 24;
            }
            for (int n = 0; n < limit; n++) {
                if (datetimeSetMode == 3 && n == 0) {
                    addItem(12);
                } else {
                    addItem(n);
                }
            }
        }
    }

    private static final class TimeFormatter implements ItemFormatter<Integer> {

        private final int mode;
        private final String sunset, sunrise;

        public TimeFormatter(int datetimeSetMode, String sunrise, String sunset) {
            this.mode = datetimeSetMode;
            this.sunset = sunset;
            this.sunrise = sunrise;
        }

        @Override
        public String format(Integer value) {
            StringBuilder builder = new StringBuilder();
            // In modes 4 and 5, a negative value other than -2 or -3 produces an empty string.
            if (mode == 4) {
                if (value < 0) {
                    if (value == -2) {
                        builder.append(sunset);
                    } else if (value == -3) {
                        builder.append(sunrise);
                    }
                } else {
                    if (value < 10) {
                        builder.append('0');
                    }
                    builder.append(value);
                }
            } else if (mode == 5) {
                if (value < 0) {
                    if (value == -2) {
                        builder.append(sunset);
                    } else if (value == -3) {
                        builder.append(sunrise);
                    }
                } else {
                    // In modes 5 and 3, a value of 0 is shown as "12" before padding.
                    if (value == 0) value = 12;
                    if (value < 10) {
                        builder.append('0');
                    }
                    builder.append(value);
                }
            } else if (mode == 3) {
                if (value == 0) value = 12;
                if (value < 10) {
                    builder.append('0');
                }
                builder.append(value);
            } else {
                // The remaining modes pad to two digits, for example 5 becomes "05" and 42 stays
                // "42".
                if (value < 10) {
                    builder.append('0');
                }
                builder.append(value);
            }
            return builder.toString();
        }
    }
}
