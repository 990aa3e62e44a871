/*
 * Holds a ranged one-pin value display's settings: frequency, value formatting, font size and text
 * alignment, plus a transient last-request timestamp. copy carries the four settings but not the
 * timestamp. isChanged compares each setting with its field default before asking the superclass.
 * setProperty stores VALUE_FORMATTING itself and passes other properties up.
 */
package com.zenbefen.android.model.widget.displays;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

public final class LabeledValueDisplay extends ColorRangedOnePinWidget implements FrequencyWidget {

    private int frequency = DEFAULT_FREQUENCY;
    private String valueFormatting;

    /**
     * Being transient, it is excluded from serialization and never copied, and it stays 0 until
     * setLastRequestTS is called.
     */
    private transient long lastRequestTS;

    private FontSize fontSize = FontSize.MEDIUM;
    private TextAlignment textAlignment = TextAlignment.LEFT;

    public LabeledValueDisplay() {
        super(WidgetType.LABELED_VALUE_DISPLAY);
    }

    @Override
    public void copy(final Widget widget) {
        super.copy(widget);
        // Only a LabeledValueDisplay source copies these fields, and any other widget passes only
        // superclass state.
        if (widget instanceof LabeledValueDisplay) {
            LabeledValueDisplay labeledValueDisplay = (LabeledValueDisplay) widget;
            this.frequency = labeledValueDisplay.frequency;
            this.fontSize = labeledValueDisplay.fontSize;
            this.textAlignment = labeledValueDisplay.textAlignment;
            this.valueFormatting = labeledValueDisplay.valueFormatting;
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

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public String getValueFormatting() {
        return valueFormatting;
    }

    @Override
    public boolean isChanged(final Project project) {
        // Unlike Gauge, a non-empty valueFormatting counts as a change. TextUtils.isEmpty treats
        // null and an empty string alike, so either leaves that check false.
        return frequency != FrequencyWidget.DEFAULT_FREQUENCY
                || fontSize != FontSize.MEDIUM
                || !TextUtils.isEmpty(valueFormatting)
                || textAlignment != TextAlignment.LEFT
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
            // The raw string, null included, is stored as is, and returning true keeps the
            // superclass from ever seeing this property.
            this.valueFormatting = value;
            return true;
        }

        return super.setProperty(property, value);
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public void setValueFormatting(String valueFormatting) {
        this.valueFormatting = valueFormatting;
    }

}
