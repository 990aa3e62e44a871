/*
 * Parses a pin's text body into a long, a float, a string or nothing, depending on the pin type,
 * and keeps the original body alongside. Instances come from obtain(), which reuses one from a
 * shared concurrent queue when one is available. release() resets the fields, and toString renders
 * the parsed form back to text.
 */
package com.zenbefen.android.model;

import android.text.TextUtils;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.util.PinFormatter;

import java.text.DecimalFormat;
import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

/**
 * Representation of iOt pin value, which can be String, Long, Float or null.
 */
public final class Value {

    /**
     * Type tags for the four parsed forms; only the is* methods expose them.
     */
    private static final int STRING = 0;
    private static final int LONG = 1;
    private static final int FLOAT = 2;
    private static final int NULL = 3;

    private static final AbstractQueue<Value> values = new ConcurrentLinkedQueue<>();

    private static final Pattern PATTERN_LONG = Pattern.compile("-?[0-9]+");

    private int type;
    private String valueString;
    private long valueLong;
    private float valueFloat;

    private String body;

    /**
     * Virtual pins accept integers, then floats, and otherwise fall back to a plain string; other
     * pin types accept integers only and treat anything else as null.
     */
    private void init(String body, PinType pinType) {
        this.body = body;
        boolean parsed = true;

        if (body == null || TextUtils.isEmpty(body)) {
            type = NULL;
        } else {
            if (pinType == PinType.VIRTUAL) {
                if (PATTERN_LONG.matcher(body).matches()) {
                    type = LONG;
                    // A run of digits too long for a long matches the pattern but fails to parse,
                    // which leaves 0 while the type stays LONG.
                    try {
                        valueLong = Long.parseLong(body);
                    } catch (NumberFormatException e) {
                        valueLong = 0;
                    }
                    valueFloat = valueLong;
                } else {
                    try {
                        // Float.parseFloat also accepts forms such as "1e3"; "3.7" gives float 3.7
                        // and long 3 through the truncating cast.
                        valueFloat = Float.parseFloat(body);
                        type = FLOAT;
                        valueLong = (long) valueFloat;
                    } catch (NumberFormatException e) {
                        parsed = false;
                    }

                    if (!parsed) {
                        type = STRING;
                        valueString = body;
                    }
                }
            } else {
                if (PATTERN_LONG.matcher(body).matches()) {
                    type = LONG;
                    try {
                        valueLong = Long.parseLong(body);
                    } catch (NumberFormatException e) {
                        valueLong = 0;
                    }
                    valueFloat = valueLong;
                } else {
                    // Non-numeric text on a non-virtual pin counts as null, so isNull() is true
                    // even though the body is kept.
                    type = NULL;
                }
            }
        }
    }

    /**
     * Takes a pooled instance when the queue has one, otherwise allocates a new one, and always
     * reinitializes it from the given body.
     */
    public static Value obtain(String body, PinType pinType) {
        Value value = values.poll();
        if (value == null) {
            value = new Value();
        }
        value.init(body, pinType);
        return value;
    }

    public void release() {
        type = NULL;
        valueLong = 0;
        valueFloat = 0;
        valueString = null;
        body = null;
    }

    public String getBody() {
        return body;
    }

    public long getLong() {
        return valueLong;
    }

    public float getFloat() {
        return valueFloat;
    }

    public String getString() {
        return valueString;
    }

    public boolean isFloat() {
        return type == FLOAT;
    }

    public boolean isLong() {
        return type == LONG;
    }

    public boolean isString() {
        return type == STRING;
    }

    public boolean isNull() {
        return type == NULL;
    }

    @Override
    public String toString() {
        // Null values print as an empty string, longs in plain decimal, floats through the "#.##"
        // pattern, and strings as their raw text.
        if (isNull()) {
            return "";
        } else if (isLong()) {
            return String.valueOf(valueLong);
        } else if (isFloat()) {
            DecimalFormat df = PinFormatter.createPatternFormat("#.##");
            return df.format(valueFloat);
        } else {
            return valueString;
        }
    }
}
