/*
 * Converts strings to numbers leniently: each method returns a fallback instead of throwing on
 * null or malformed text, either one the caller passes or a fixed one.
 */
package com.zenbefen.android.util;

public final class NumberParser {

    public static int parseInt(String value) {
        // Integer.parseInt(null) already throws NumberFormatException, so this check only
        // short-circuits to the same -1.
        if (value == null) {
            return -1;
        }
        return parseIntOrDefault(value, -1);
    }

    public static int parseIntOrDefault(String value, int nullValue) {
        int result;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            result = nullValue;
        }
        return result;
    }

    public static float parseFloat(String value) {
        return parseFloatOrDefault(value, 0f);
    }

    public static float parseFloatOrDefault(String value, float nullValue) {
        // Needed because Float.parseFloat(null) throws NullPointerException, which the catch below
        // would not handle.
        if (value == null) {
            return nullValue;
        }

        float result;
        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            result = nullValue;
        }

        return result;
    }

    public static int parseFloatAsInt(String value, int nullValue) {
        if (value == null) {
            return nullValue;
        }

        float number;
        try {
            number = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return nullValue;
        }

        // The cast truncates toward zero, so "3.9" gives 3 and "-2.7" gives -2; out-of-range
        // values clamp to Integer.MIN_VALUE or MAX_VALUE, and "NaN" gives 0.
        return (int) number;
    }

    public static long parseLongOrDefault(String value, long nullValue) {
        if (value == null) {
            return nullValue;
        }
        long result;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
            result = nullValue;
        }
        return result;
    }
}
