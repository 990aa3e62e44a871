/*
 * Holds a two-pin joystick's settings: auto-return, portrait lock, split mode and write frequency.
 * The constructor sets the default frequency and gives both pins a 0..255 range. copy carries all
 * four settings, while isChanged leaves out frequency.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

public final class TwoAxisJoystick extends ColorMultiPinWidget implements WriteFrequencyWidget {

    private boolean autoReturnOn = true;
    private boolean portraitLocked = false;

    private boolean split = true;
    private int frequency;

    public TwoAxisJoystick() {
        // 2 is the pin count, and the setPinMin and setPinMax calls below use indexes 0 and 1, so
        // they depend on it.
        super(WidgetType.TWO_AXIS_JOYSTICK, 2);

        setFrequency(DEFAULT_FREQUENCY);

        setPinMin(0, 0);
        setPinMax(0, 255);

        setPinMin(1, 0);
        setPinMax(1, 255);
    }

    @Override
    public void copy(final Widget widget) {
        super.copy(widget);
        // Only a TwoAxisJoystick source copies the joystick fields, and any other widget passes
        // only superclass state.
        if (widget instanceof TwoAxisJoystick) {
            TwoAxisJoystick twoAxisJoystick = (TwoAxisJoystick) widget;
            this.autoReturnOn = twoAxisJoystick.autoReturnOn;
            this.portraitLocked = twoAxisJoystick.portraitLocked;
            this.split = twoAxisJoystick.split;
            this.frequency = twoAxisJoystick.frequency;
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public boolean isAutoReturnOn() {
        return autoReturnOn;
    }

    @Override
    public boolean isChanged(Project project) {
        // Reports a change when any flag differs from its field default (split true, auto-return
        // true, portrait lock false). A changed frequency alone does not count.
        return !isSplit()
                || !autoReturnOn
                || portraitLocked
                || super.isChanged(project);
    }

    public boolean isPortraitLocked() {
        return portraitLocked;
    }

    @Override
    public boolean isSplit() {
        return split;
    }

    public void setAutoReturn(boolean autoReturn) {
        this.autoReturnOn = autoReturn;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setPortraitLocked(boolean portraitLocked) {
        this.portraitLocked = portraitLocked;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }

}
