/*
 * Model of a one-pin value display with colour ranges that adds a polling frequency and a font
 * size to its parent's settings, and registers under the DIGIT4_DISPLAY widget type. copy takes
 * both settings only from another ValueDisplay, after the parent copy. isChanged treats either one
 * away from its default (DEFAULT_FREQUENCY, MEDIUM) as a change before asking the parent.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

public final class ValueDisplay extends ColorRangedOnePinWidget implements FrequencyWidget {

    private int frequency = DEFAULT_FREQUENCY;

    private FontSize fontSize = FontSize.MEDIUM;

    /**
     * Transient timestamp held in memory between setLastRequestTS and getLastRequestTS; it is not
     * saved with the widget.
     */
    private transient long lastRequestTS;

    public ValueDisplay() {
        super(WidgetType.DIGIT4_DISPLAY);
    }

    @Override
    public void copy(Widget from) {
        super.copy(from);

        // A source of another type passes on only the parent's settings, and frequency and font
        // size stay unchanged.
        if (from instanceof ValueDisplay) {
            ValueDisplay source = (ValueDisplay) from;
            this.frequency = source.frequency;
            this.fontSize = source.fontSize;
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

    @Override
    public boolean isChanged(Project project) {
        if (frequency != DEFAULT_FREQUENCY || fontSize != FontSize.MEDIUM) {
            return true;
        }
        return super.isChanged(project);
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
}
