/*
 * Builds case-insensitive regexes that match a slash-delimited pin token such as "/PIN1##/"; each
 * call compiles a new Pattern.
 */
package com.zenbefen.android.util;

import java.util.regex.Pattern;

public final class PinPatterns {

    public static Pattern getPinPattern() {
        return Pattern.compile("/pin.?#*/", Pattern.CASE_INSENSITIVE);
    }

    public static Pattern getPin0Pattern() {
        return Pattern.compile("/pin0.?#*/", Pattern.CASE_INSENSITIVE);
    }

    public static Pattern getPin1Pattern() {
        return Pattern.compile("/pin1.?#*/", Pattern.CASE_INSENSITIVE);
    }
}
