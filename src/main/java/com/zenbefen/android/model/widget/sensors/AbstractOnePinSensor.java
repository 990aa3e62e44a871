/*
 * Gives the same frequency handling as the color variant, but builds on OnePinWidget and has no
 * theme handling. The frequency is DEFAULT_FREQUENCY at construction, and copy takes it from any
 * WriteFrequencyWidget after the parent copy.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

/**
 * Base class for SENSOR widgets
 */
abstract class AbstractOnePinSensor extends OnePinWidget implements WriteFrequencyWidget {

    private int frequency;

    AbstractOnePinSensor(WidgetType widgetType) {
        super(widgetType);
        setFrequency(DEFAULT_FREQUENCY);
    }

    @Override
    public void copy(Widget from) {
        super.copy(from);
        // Any WriteFrequencyWidget source supplies its frequency, whatever its concrete type.
        if (from instanceof WriteFrequencyWidget) {
            this.frequency = ((WriteFrequencyWidget) from).getFrequency();
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

}
