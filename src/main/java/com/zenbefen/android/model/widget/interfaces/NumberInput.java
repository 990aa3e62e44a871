/*
 * Models a one-pin number input widget whose range and color come from its parent class. It adds a
 * suffix, a step size, a loop flag and a font size. The suffix and step can be set by setters or
 * as text through setProperty. isChanged compares each setting with its initial value before
 * asking the parent.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

public class NumberInput extends ColorRangedOnePinWidget {

    private String suffix;
    /**
     * Defaults to 1, the value isChanged compares against.
     */
    private float step = 1;
    private boolean isLoopOn = false;
    private FontSize fontSize = FontSize.MEDIUM;

    public NumberInput() {
        super(WidgetType.NUMBER_INPUT);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof NumberInput) {
            NumberInput sourceWidget = (NumberInput) widget;
            this.suffix = sourceWidget.suffix;
            this.step = sourceWidget.step;
            this.isLoopOn = sourceWidget.isLoopOn;
            this.fontSize = sourceWidget.fontSize;
        }
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public float getStep() {
        return step;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public boolean isChanged(Project project) {
        if (fontSize != FontSize.MEDIUM) {
            return true;
        }
        if (isLoopOn) {
            return true;
        }
        if (!TextUtils.isEmpty(suffix)) {
            return true;
        }
        // Float.compare is an exact comparison: 1.0 counts as unchanged, while 0.5 or 1.0001
        // counts as changed.
        if (Float.compare(step, 1f) != 0) {
            return true;
        }
        return super.isChanged(project);
    }

    public boolean isLoopOn() {
        return isLoopOn;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setLoopOn(boolean loopOn) {
        isLoopOn = loopOn;
    }

    @Override
    public boolean setProperty(WidgetProperty property, String value) {
        switch (property) {
            case SUFFIX:
                this.suffix = value;
                return true;
            case STEP:
                // The current step is passed as the fallback. For example, "0.5" sets 0.5, while
                // text the parser rejects leaves step as it was; the property is still reported as
                // handled.
                this.step = NumberParser.parseFloatOrDefault(value, this.step);
                return true;
            default:
                return super.setProperty(property, value);
        }
    }

    public void setStep(float step) {
        this.step = step;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

}
