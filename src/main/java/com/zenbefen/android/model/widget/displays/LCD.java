/*
 * Models a two-pin 16x2 text display with two modes. In split mode, setValue stores values on pins
 * and spreads a multi-part value across all pins when the part count matches. In advanced mode,
 * the value also drives a 32-character buffer through clr and p commands, and getText returns that
 * buffer. initTheme and changeTheme set textLight from the theme and the widget color.
 */
package com.zenbefen.android.model.widget.displays;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;

import java.util.List;

public class LCD extends ColorMultiPinWidget implements FrequencyWidget {

    public static final String CLEAR = "clr";
    public static final String PRINT = "p";

    public static final int WIDTH = 16;
    public static final int HEIGHT = 2;
    /**
     * SIZE equals WIDTH times HEIGHT, and putText maps (x, y) to y * WIDTH + x in this flat
     * buffer.
     */
    public static final int SIZE = 32;

    private boolean advancedMode = false;
    /**
     * Holds NUL characters, not spaces, until clearSymbols first runs, and copy does not carry it.
     */
    private char[] symbols = new char[SIZE];

    private String textFormatLine1;
    private String textFormatLine2;

    private boolean textLight;

    private int frequency = DEFAULT_FREQUENCY;
    private transient long lastRequestTS;

    public LCD() {
        super(WidgetType.LCD, 2);
    }

    private void clearSymbols() {
        for (int i = 0; i < SIZE; i++) {
            symbols[i] = ' ';
        }
    }

    private void putText(int x, int y, String text) {
        // Computed as long so a large y cannot overflow. For example, x 3 and y 1 give 19.
        long position = (long) y * WIDTH + x;
        // Text that ends before the buffer or starts past it is dropped. A position equal to SIZE
        // passes but copies zero characters.
        if (position < -text.length() || position > SIZE) {
            return;
        }

        int index = (int) position;
        // A negative start trims the characters that fall before the buffer, so x -2, y 0 with
        // "hello" writes "llo" from index 0.
        if (index < 0) {
            text = text.substring(Math.abs(index));
            index = 0;
        }

        // the copied length is bounded by the remaining text length
        int length = text.length();
        // Text is cut at the end of the buffer with no wrap, so starting at index 30 keeps two
        // characters.
        text.getChars(0, Math.min(length, SIZE - index), symbols, index);
    }

    private void setOnePinValue(PinType pinType, int pinIndex, String value, boolean usePWM) {
        int count = getPinsCount();
        // Every pin slot bound to this pin type and index gets the value, not only the first.
        // usePWM is not used here.
        for (int i = 0; i < count; i++) {
            if (pinType == getPinType(i)
                    && pinIndex == getPinIndex(i)) {
                setValue(i, value);
            }
        }
    }

    private void updateOnAdvancedModeValue(String value) {
        // null or clr blanks the whole buffer to spaces.
        if (value == null || CLEAR.equals(value)) {
            clearSymbols();
            return;
        }

        String[] parts = HardwareMessage.split(value);
        int length = parts.length;

        // Fewer than four parts are ignored, and any parts past the fourth are ignored too, so
        // only parts[3] is printed.
        if (length < 4) {
            return;
        }

        // Only p with digit-only coordinates prints, so a minus sign makes isDigitsOnly fail and
        // the command is skipped.
        if (PRINT.equals(parts[0]) && TextUtils.isDigitsOnly(parts[1]) && TextUtils.isDigitsOnly(parts[2])) {
            int x = NumberParser.parseIntOrDefault(parts[1], 0);
            int y = NumberParser.parseIntOrDefault(parts[2], 0);
            putText(x, y, parts[3]);
        }
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck, List<ServerAction> actions, int projectId) {
        // Only when the superclass reports a change does textLight follow the new theme and an
        // UpdateWidgetAction get queued for projectId.
        if (super.changeTheme(oldTheme, newTheme, deepThemeCheck, actions, projectId)) {
            setTextLight(newTheme.isLight());
            actions.add(new UpdateWidgetAction(projectId, this));
            return true;
        }

        return false;
    }

    @Override
    public void copy(final Widget widget) {
        super.copy(widget);

        if (widget instanceof LCD) {
            LCD lcd = (LCD) widget;
            this.advancedMode = lcd.advancedMode;
            this.textFormatLine1 = lcd.textFormatLine1;
            this.textFormatLine2 = lcd.textFormatLine2;
            this.textLight = lcd.textLight;
            this.frequency = lcd.frequency;
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public long getLastRequestTS() {
        return lastRequestTS;
    }

    public String getText() {
        return new String(symbols);
    }

    public String getTextFormatLine1() {
        return textFormatLine1;
    }

    public String getTextFormatLine2() {
        return textFormatLine2;
    }

    @Override
    public void initTheme(AppTheme appTheme) {
        super.initTheme(appTheme);

        // On a light theme with the widget in the theme's light color, textLight becomes false,
        // and any other color gives true. A dark theme mirrors this with the dark color.
        if (appTheme.isLight()) {
            if (getColor() == appTheme.getLightColor()) {
                setTextLight(false);
            } else {
                setTextLight(true);
            }
        } else {
            if (getColor() == appTheme.getDarkColor()) {
                setTextLight(true);
            } else {
                setTextLight(false);
            }
        }
    }

    public boolean isAdvancedMode() {
        return advancedMode;
    }

    @Override
    public boolean isChanged(Project project) {
        return frequency != DEFAULT_FREQUENCY
                || isAdvancedMode()
                || !TextUtils.isEmpty(getTextFormatLine1())
                || !TextUtils.isEmpty(getTextFormatLine2())
                || super.isChanged(project);
    }

    @Override
    public boolean isSplit() {
        // Split mode is exactly the inverse of advancedMode.
        return !advancedMode;
    }

    public boolean isTextLight() {
        return textLight;
    }

    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }

    public void setTextFormatLine1(String textFormatLine1) {
        this.textFormatLine1 = textFormatLine1;
    }

    public void setTextFormatLine2(String textFormatLine2) {
        this.textFormatLine2 = textFormatLine2;
    }

    public void setTextLight(boolean textLight) {
        this.textLight = textLight;
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pinIndex, String value, boolean usePWM) {
        // A null value clears only the matching pins and leaves the text buffer as it is.
        if (value == null) {
            setOnePinValue(pinType, pinIndex, null, usePWM);
            return;
        }

        if (advancedMode) {
            // The raw value is first stored on the matching pins and then parsed as a buffer
            // command.
            setOnePinValue(pinType, pinIndex, value, usePWM);
            updateOnAdvancedModeValue(value);
            return;
        }

        int count = getPinsCount();

        boolean pinIsValid = false;
        for (int i = 0; i < count; i++) {
            if (pinType == getPinType(i)
                    && pinIndex == getPinIndex(i)) {
                pinIsValid = true;
                break;
            }
        }

        String[] values = HardwareMessage.split(value);
        // With two pins and a value that splits into two parts, part i goes to pin i. Otherwise
        // the whole value goes to the matching pins, if there are any.
        if (values.length == count && pinIsValid) {
            for (int i = 0; i < count; i++) {
                setValue(i, values[i]);
            }
        } else {
            setOnePinValue(pinType, pinIndex, value, usePWM);
        }
    }

}
