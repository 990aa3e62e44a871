/*
 * Holds a one-pin colored timer's settings: start and stop times with their values, a min/max
 * range and a font size. isChanged compares these against their defaults, and prepareForExport
 * clears both times. setProperty parses MIN and MAX itself and passes any other property to the
 * superclass.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

public final class Timer extends ColorOnePinWidget {

    private static final int DEFAULT_LOW = 0;
    private static final int DEFAULT_HIGH = 1;

    /**
     * -1 marks an unset time, and isChanged and prepareForExport both rely on this sentinel.
     */
    private int startTime = -1;
    private String startValue;

    private int stopTime = -1;
    private String stopValue;

    @SerializedName("min")
    private float low = DEFAULT_LOW;
    @SerializedName("max")
    private float high = DEFAULT_HIGH;

    private FontSize fontSize = FontSize.MEDIUM;

    public Timer() {
        super(WidgetType.TIMER);
    }

    @Override
    public void copy(final Widget widget) {
        super.copy(widget);
        // A source that is not a Timer copies only superclass state, and the Timer fields keep
        // their current values.
        if (widget instanceof Timer) {
            Timer timer = (Timer) widget;
            startTime = timer.startTime;
            startValue = timer.startValue;
            stopTime = timer.stopTime;
            stopValue = timer.stopValue;
            low = timer.low;
            high = timer.high;
            fontSize = timer.fontSize;
        }
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getStartValue() {
        return startValue;
    }

    public int getStopTime() {
        return stopTime;
    }

    public String getStopValue() {
        return stopValue;
    }

    @Override
    public boolean isChanged(final Project project) {
        // startValue and stopValue are never compared, so a Timer that differs only in those
        // values reports unchanged unless the superclass says otherwise.
        if (startTime != -1
                || stopTime != -1
                || fontSize != FontSize.MEDIUM) {
            return true;
        }

        // The int defaults widen to 0.0 and 1.0. For example, low 0.0 and high 1.0 make both
        // compares false, so the result comes from the superclass.
        return Float.compare(high, DEFAULT_HIGH) != 0
                || Float.compare(low, DEFAULT_LOW) != 0
                || super.isChanged(project);
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();

        // Only the times are reset, so the start and stop values and the range are kept in the
        // exported widget.
        startTime = -1;
        stopTime = -1;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public void setLow(float low) {
        this.low = low;
    }

    @Override
    public boolean setProperty(final WidgetProperty property, String value) {
        switch (property) {
            case MIN: {
                // The current bound is passed as the fallback to parseFloatOrDefault, and both MIN
                // and MAX return true whatever the input.
                low = NumberParser.parseFloatOrDefault(value, low);
                return true;
            }
            case MAX: {
                high = NumberParser.parseFloatOrDefault(value, high);
                return true;
            }
        }

        return super.setProperty(property, value);
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public void setStopValue(String stopValue) {
        this.stopValue = stopValue;
    }

}
