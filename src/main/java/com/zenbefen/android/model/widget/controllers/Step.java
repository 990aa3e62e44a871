/*
 * Holds the settings of a ranged one-pin step widget: step size, arrows, looping, send-step mode,
 * write frequency and value display. The package-private constructor lets classes in this package
 * reuse the setup with another widget type. isChanged() compares each of these settings with its
 * declared default before asking the superclass, and setProperty() handles STEP itself.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.util.NumberParser;

public class Step extends ColorRangedOnePinWidget implements WriteFrequencyWidget {

    /**
     * Default step of 1; isChanged() treats any other value as a change.
     */
    private float step = 1f;
    private boolean isArrowsOn;
    private boolean isLoopOn;
    private boolean isSendStep;

    /**
     * Starts at DEFAULT_FREQUENCY, and isChanged() compares against that same constant.
     */
    private int frequency = DEFAULT_FREQUENCY;
    private boolean showValueOn = true;

    public Step() {
        this(WidgetType.STEP);
    }

    Step(WidgetType type) {
        super(type);
    }

    @Override
    public void copy(Widget w) {
        super.copy(w);
        if (w instanceof Step) {
            Step s = (Step) w;
            this.step = s.step;
            this.isArrowsOn = s.isArrowsOn;
            this.isLoopOn = s.isLoopOn;
            this.isSendStep = s.isSendStep;
            this.frequency = s.frequency;
            this.showValueOn = s.showValueOn;
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public float getStep() {
        return step;
    }

    public boolean isArrowsOn() {
        return isArrowsOn;
    }

    @Override
    public boolean isChanged(Project project) {
        // Any enabled flag, a hidden value, a non-default frequency or a step other than exactly 1
        // marks the widget as changed. Otherwise the superclass decides.
        return isArrowsOn || isLoopOn || isSendStep || !showValueOn
                || frequency != DEFAULT_FREQUENCY || Float.compare(step, 1) != 0 || super.isChanged(project);
    }

    public boolean isLoopOn() {
        return isLoopOn;
    }

    public boolean isSendStep() {
        return isSendStep;
    }

    public boolean isShowValueOn() {
        return showValueOn;
    }

    public void setArrowsOn(boolean arrowsOn) {
        isArrowsOn = arrowsOn;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setLoopOn(boolean loopOn) {
        isLoopOn = loopOn;
    }

    @Override
    public boolean setProperty(WidgetProperty property, String value) {
        if (property == WidgetProperty.STEP) {
            // The current step is passed as the parser fallback, and true is returned in every
            // case. For example, with a step of 2 and a value the parser cannot read, the step
            // stays 2.
            this.step = NumberParser.parseFloatOrDefault(value, this.step);
            return true;
        }
        return super.setProperty(property, value);
    }

    public void setSendStep(boolean sendStep) {
        isSendStep = sendStep;
    }

    public void setShowValueOn(boolean showValueOn) {
        this.showValueOn = showValueOn;
    }

    public void setStep(float step) {
        this.step = step;
    }

}
