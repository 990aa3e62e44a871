/*
 * Holds the settings of a ranged one-pin slider: write frequency, send-on-release, how many
 * fraction digits to show, and whether the value is shown. The protected constructor lets
 * subclasses pass their own widget type while keeping the same color and frequency setup.
 * isChanged() compares these settings with their defaults before asking the superclass, and
 * setProperty() handles FRACTION itself.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.util.NumberParser;

/**
 * Parameters of 'Slider' widget.
 */
public class Slider extends ColorRangedOnePinWidget implements WriteFrequencyWidget {

    private int frequency;
    private boolean sendOnReleaseOn = true;

    /**
     * Number of fraction digits; setProperty() only accepts values from FRACTION_AUTO to
     * FRACTION_MAX.
     */
    private int maximumFractionDigits = 0;
    private boolean showValueOn = true;

    public Slider() {
        this(WidgetType.SLIDER);
    }

    protected Slider(WidgetType type) {
        super(type);
        setColor(-1);
        setFrequency(DEFAULT_FREQUENCY);
    }

    @Override
    public void copy(Widget w) {
        super.copy(w);
        if (w instanceof Slider) {
            Slider s = (Slider) w;
            this.sendOnReleaseOn = s.sendOnReleaseOn;
            this.frequency = s.frequency;
            this.maximumFractionDigits = s.maximumFractionDigits;
            this.showValueOn = s.showValueOn;
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public int getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    @Override
    public boolean isChanged(Project project) {
        // Frequency is not part of this check. Range mapping, read from the superclass, also marks
        // the slider as changed.
        return !isSendOnReleaseOn() || isRangeMappingOn() || !showValueOn
                || maximumFractionDigits != 0 || super.isChanged(project);
    }

    public boolean isSendOnReleaseOn() {
        return sendOnReleaseOn;
    }

    public boolean isShowValueOn() {
        return showValueOn;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
    }

    @Override
    public boolean setProperty(WidgetProperty property, String value) {
        // The value is parsed as an int with 0 as the fallback. A result outside
        // FRACTION_AUTO..FRACTION_MAX returns false and leaves the current digits unchanged, so a
        // rejected update has no effect.
        if (property == WidgetProperty.FRACTION) {
            boolean isOk = false;
            int fraction = NumberParser.parseIntOrDefault(value, 0);
            if (fraction >= FRACTION_AUTO && fraction <= FRACTION_MAX) {
                this.maximumFractionDigits = fraction;
                isOk = true;
            }
            return isOk;
        }
        return super.setProperty(property, value);
    }

    public void setSendOnReleaseOn(boolean sendOnReleaseOn) {
        this.sendOnReleaseOn = sendOnReleaseOn;
    }

    public void setShowValueOn(boolean showValueOn) {
        this.showValueOn = showValueOn;
    }

}
