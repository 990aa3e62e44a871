/*
 * Parses and builds hardware message bodies whose fields are joined by the NUL character: a
 * target, a two-char pin mark, a pin index and a value. The constructor splits the body into at
 * most four parts and reads the target as either a project id or a projectId-deviceId pair. It
 * takes the pin type and the mode from the mark's two chars. The static helpers join fields, build
 * marks and target pairs, and check a body's shape without parsing it.
 */
package com.zenbefen.android.model.protocol;

import com.zenbefen.android.model.enums.PinType;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class HardwareMessage {

    /**
     * The constructor and both verify methods reject bodies shorter than this before splitting.
     */
    private static final int MINIMUM_BODY_SIZE = 6;
    public static final String BODY_SEPARATOR = "\0";
    public static final char BODY_SEPARATOR_CHAR = '\0';
    public static final String DEVICE_SEPARATOR = "-";

    /**
     * Mode chars, expected as the second char of the pin mark.
     */
    public static final char WRITE = 'w';
    public static final char READ = 'r';
    public static final char UPDATE = 'u';
    public static final char MULTIPLE_SYNC = 'm';

    public final int projectId;
    public final int deviceId;
    public final PinType pinType;
    public final int pinIndex;
    public final String pinValue;
    public final char mode;

    public HardwareMessage(String body) {
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            throw new ParseException("strange body string: " + body);
        }

        // Limit 4 leaves any further separators inside the value part, so a value may itself hold
        // NUL-joined fields.
        String[] splitBody = body.split(BODY_SEPARATOR, 4);

        // Same shape test as verify(String), but a failure throws instead of returning false.
        if (splitBody.length <= 3 || splitBody[1].length() < 2 || splitBody[2].equals("") || splitBody[3].equals("")) {
            throw new ParseException("strange body parts: " + Arrays.toString(splitBody));
        }

        // Example: "7-2\0..." gives projectId 7 and deviceId 2, while "7\0..." gives projectId 7
        // and deviceId 0; a non-numeric id throws NumberFormatException from parseInt.
        if (splitBody[0].contains(DEVICE_SEPARATOR)) {
            //incoming target will consist of projectId and deviceId
            String[] targetInfo = splitBody[0].split(DEVICE_SEPARATOR);

            this.projectId = Integer.parseInt(targetInfo[0]);
            this.deviceId = Integer.parseInt(targetInfo[1]);
        } else {
            this.projectId = Integer.parseInt(splitBody[0]);
            this.deviceId = 0;
        }

        this.pinType = PinType.getPinTypeBasedOnChar(splitBody[1].charAt(0));
        this.mode = splitBody[1].charAt(1);

        this.pinIndex = Integer.parseInt(splitBody[2]);

        final String pinValue;
        // The literal text "null" is read as a missing value, so pinValue may be null.
        if ("null".equals(splitBody[3])) {
            pinValue = null;
        } else {
            pinValue = splitBody[3];
        }
        this.pinValue = pinValue;
    }

    /**
     * StringUtils.join writes null elements as empty strings; for example ("7", "aw", "5") gives
     * "7\0aw\05".
     */
    public static String create(String... elements) {
        return StringUtils.join(elements, BODY_SEPARATOR);
    }

    /**
     * join turns each element into text, so numbers and chars can be passed directly.
     */
    public static String create(Object... elements) {
        return StringUtils.join(elements, BODY_SEPARATOR);
    }

    /**
     * Builds the two-char mark that the constructor reads: type char first, mode char second.
     */
    public static String createPinMark(char pinTypeChar, char pinMode) {
        return String.format("%c%c", pinTypeChar, pinMode);
    }

    /**
     * This split has no limit, unlike the constructor's, so String.split drops trailing empty
     * fields; null gives an empty array.
     */
    public static String[] split(String body) {
        if (body == null) {
            return new String[0];
        }
        return body.split(BODY_SEPARATOR);
    }

    public static boolean verify(String body) {
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            return false;
        }

        String[] splitBody = body.split(BODY_SEPARATOR, 4);
        if (splitBody.length <= 3 || splitBody[1].length() < 2 || splitBody[2].equals("") || splitBody[3].equals("")) {
            return false;
        }

        return true;
    }

    public static boolean verify(String body, int parts) {
        if (body == null || body.length() < MINIMUM_BODY_SIZE) {
            return false;
        }

        // True only when the body has at least parts - 1 separators, because with this limit the
        // last part absorbs any more. Example: parts 3 on "1\0a\0b\0c" gives ["1", "a", "b\0c"],
        // so the result is true.
        return body.split(BODY_SEPARATOR, parts).length == parts;
    }

    /**
     * Example: (7, 2) gives "7-2", the target form the constructor splits on the dash.
     */
    public static String createTargetPair(int projectId, int deviceId) {
        return projectId + DEVICE_SEPARATOR + deviceId;
    }

    /**
     * String.split takes a regex, in which "-" is a plain char, so "7-2" gives ["7", "2"].
     */
    public static String[] getTargetPair(String target) {
        return target.split(DEVICE_SEPARATOR);
    }

    /**
     * Unchecked, so callers of the constructor are not forced to catch it; because it is private,
     * code outside this class can catch it only as RuntimeException.
     */
    private static class ParseException extends RuntimeException {
        private ParseException(String msg) {
            super(msg);
        }
    }

    @Override
    public String toString() {
        return "HardwareMessage{" +
                "projectId=" + projectId +
                ", deviceId=" + deviceId +
                ", pinType=" + pinType +
                ", pinIndex=" + pinIndex +
                ", pinValue='" + pinValue + '\'' +
                ", mode=" + mode +
                "}";
    }
}
