/*
 * Models a three-pin color widget whose pins each carry a 0..255 range set up by the constructor.
 * Split mode, send-on-release and write frequency live here; pin data and color come from the
 * multi-pin superclass. clear() restores DEFAULT_COLOR, and copy() transfers the three local
 * settings after the superclass copy. isChanged() decides whether the widget differs from its
 * defaults, using the hardware model resolved for the widget's target to choose how pins are
 * checked.
 */
package com.zenbefen.android.model.widget.controllers;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

/**
 * Parameters of 'RGB' widget.
 */
public final class RGB extends ColorMultiPinWidget implements WriteFrequencyWidget {

    /**
     * Passed to the superclass as the pin count; the constructor configures exactly indices 0, 1
     * and 2.
     */
    public static final int PINS_COUNT = 3;
    public static final int DEFAULT_COLOR = 0xFF24C48E;

    private int frequency;
    private boolean splitMode = true;
    private boolean sendOnReleaseOn = true;

    public RGB() {
        this(DEFAULT_COLOR);
    }

    /**
     * Every pin gets min 0 and max 255, the same range isChanged() later treats as untouched.
     */
    public RGB(int color) {
        super(WidgetType.RGB, PINS_COUNT);
        setColor(color);
        setDefaultColor(false);
        setFrequency(DEFAULT_FREQUENCY);
        setPinMin(0, 0F);
        setPinMax(0, 255F);
        setPinMin(1, 0F);
        setPinMax(1, 255F);
        setPinMin(2, 0F);
        setPinMax(2, 255F);
    }

    public void clear() {
        super.clear();
        setColor(DEFAULT_COLOR);
    }

    public void copy(Widget w) {
        super.copy(w);
        if (w instanceof RGB) {
            RGB rgb = (RGB) w;
            this.splitMode = rgb.splitMode;
            this.sendOnReleaseOn = rgb.sendOnReleaseOn;
            this.frequency = rgb.frequency;
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void initTargetModel(HardwareModel model) {

    }

    @Override
    public boolean isChanged(Project project) {
        // With split mode or send-on-release turned off the widget always counts as changed.
        // Otherwise, when a hardware model is found for the target, a pin counts as changed if it
        // is non-empty or its range is not exactly 0..255. Without a model, only a non-empty pin
        // counts. If no pin counts, a non-empty label alone decides.
        if (splitMode && sendOnReleaseOn) {
            HardwareModel model = HardwareModelsManager.getInstance().getModelByTargetId(project, getTargetId());
            if (model != null) {
                for (int i = 0; i < getPinsCount(); i++) {
                    SplitPin pin = getPin(i);
                    // For example, an empty pin with max 1023 fails this test, so the loop returns
                    // true.
                    if (!SplitPin.isNotEmpty(pin) && Float.compare(pin.getMin(), 0) == 0
                            && Float.compare(pin.getMax(), 255) == 0) {
                        continue;
                    }
                    return true;
                }
            } else {
                for (SplitPin pin : getPins()) {
                    if (SplitPin.isNotEmpty(pin)) {
                        return true;
                    }
                }
            }
            return !TextUtils.isEmpty(getLabel());
        }
        return true;
    }

    public boolean isSendOnReleaseOn() {
        return sendOnReleaseOn;
    }

    @Override
    public boolean isSplit() {
        return splitMode;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setSendOnReleaseOn(boolean sendOnReleaseOn) {
        this.sendOnReleaseOn = sendOnReleaseOn;
    }

    public void setSplit(boolean splitMode) {
        this.splitMode = splitMode;
    }

}
