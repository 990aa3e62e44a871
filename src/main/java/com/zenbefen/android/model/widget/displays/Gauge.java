/*
 * Holds a ranged one-pin gauge's settings: frequency, value formatting and font size, plus a
 * transient last-request timestamp. copy carries the three settings but not the timestamp.
 * setProperty stores VALUE_FORMATTING itself and passes other properties to the superclass.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Gauge extends ColorRangedOnePinWidget implements FrequencyWidget {

    public static final int MIN_WIDTH = 4;
    public static final int MIN_HEIGHT = 3;

    /**
     * Because it is transient, Gson and Java serialization skip it, and copy does not carry it
     * either.
     */
    private transient long lastRequestTS;

    private int frequency = DEFAULT_FREQUENCY;
    private String valueFormatting;

    private FontSize fontSize = FontSize.MEDIUM;

    public Gauge() {
        super(WidgetType.GAUGE);
    }

    @Override
    public void copy(final Widget widget) {
        super.copy(widget);
        if (widget instanceof Gauge) {
            Gauge gauge = (Gauge) widget;
            this.frequency = gauge.frequency;
            this.valueFormatting = gauge.valueFormatting;
            this.fontSize = gauge.fontSize;
        }
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public long getLastRequestTS() {
        return lastRequestTS;
    }

    public String getValueFormatting() {
        return valueFormatting;
    }

    @Override
    public boolean isChanged(final Project project) {
        // valueFormatting is not compared, so a Gauge whose only edit is its format string reports
        // unchanged unless the superclass says otherwise.
        return frequency != DEFAULT_FREQUENCY
                || fontSize != FontSize.MEDIUM
                || super.isChanged(project);
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }

    @Override
    public boolean setProperty(final WidgetProperty property, String value) {
        if (property == WidgetProperty.VALUE_FORMATTING) {
            // The raw value is stored unparsed, null or empty included, and true is returned
            // without calling the superclass.
            this.valueFormatting = value;
            return true;
        }

        return super.setProperty(property, value);
    }

    public void setValueFormatting(String valueFormatting) {
        this.valueFormatting = valueFormatting;
    }

}
