/*
 * Models a widget bound to at most one pin on its target device, described by index, type and PWM
 * flag, with one string value. An index of -1 or a null type means unbound. isSame matches
 * incoming device pins, optionally letting a PWM digital pin answer analog queries or an analog
 * pin answer digital ones; the device-side setValue stores the value without any matching. A
 * target model change unbinds any hardware pin.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.google.gson.annotations.SerializedName;

public abstract class OnePinWidget extends TargetWidget {

    /**
     * -1 marks no pin; Gson reads and writes this field under the name "pin".
     */
    @SerializedName("pin")
    private int pinIndex = -1;

    private PinType pinType;
    private boolean pwmMode;

    private String value;

    public OnePinWidget(WidgetType type) {
        super(type);
    }

    @Override
    public void clear() {
        value = null;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public PinType getPinType() {
        return pinType;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean isActive() {
        return isPinNotEmpty();
    }

    @Override
    public boolean isChanged(Project project) {
        // A bound pin always counts as a change; otherwise the base class decides.
        if (isPinNotEmpty()) {
            return true;
        }
        return super.isChanged(project);
    }

    public boolean isPinEmpty() {
        return pinIndex < 0 || pinType == null;
    }

    public boolean isPinNotEmpty() {
        return pinIndex >= 0 && pinType != null;
    }

    public boolean isPwmMode() {
        return pwmMode;
    }

    @Override
    public boolean isSame(int deviceId, PinType pinType, int pin, boolean usePWM) {
        if (isPinTransparent()) {
            return false;
        }

        if (getTargetId() != deviceId) {
            return false;
        }

        if (this.pinType == pinType && pinIndex == pin) {
            return true;
        }

        if (usePWM) {
            final WidgetType type = getType();
            // This branch returns directly, so an ANALOG query on a type with PWM-as-analog
            // support never reaches the analog-as-digital check. Example: query ANALOG 5, widget
            // DIGITAL 5 with pwmMode false returns false.
            if (type.isDigitalPWMAsAnalogSupported()
                    && pinType == PinType.ANALOG) {
                // additional check that we can send PWM
                return this.pinType == PinType.DIGITAL && pinIndex == pin && pwmMode;
            }
            if (type.isAnalogAsDigitalSupported()
                    && pinType == PinType.DIGITAL) {
                if (this.pinType == PinType.ANALOG && pinIndex == pin) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel oldModel, HardwareModel newModel) {
        // Virtual pins keep their binding. A hardware pin is dropped with its value and a change
        // is reported. Example: DIGITAL 13 becomes index -1, null type, PWM off, null value, and
        // the method returns true.
        if (pinType != null && pinType != PinType.VIRTUAL && pinIndex >= 0) {
            reset();
            return true;
        }

        return false;
    }

    public void reset() {
        pinIndex = -1;
        pinType = null;
        pwmMode = false;
        clear();
    }

    /**
     * Stores the arguments without checks; a negative index or null type leaves the widget unbound
     * as far as isPinNotEmpty goes.
     */
    public void setPin(int pinIndex, PinType pinType, boolean pwmMode) {
        this.pinIndex = pinIndex;
        this.pinType = pinType;
        this.pwmMode = pwmMode;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return super.toString() + "\nOnePinWidget{" +
                " pinType=" + pinType +
                ", pinIndex=" + pinIndex +
                '}';
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pin, String value, boolean usePWM) {
        // Ignores device, type, pin and usePWM and stores the value as given.
        this.value = value;
    }

    protected OnePinWidget() {
    }

    /**
     * A pin that Pin.isNotEmptyPin rejects resets the widget, clearing its value too, instead of
     * being stored.
     */
    public void setPin(Pin pin) {
        if (Pin.isNotEmptyPin(pin)) {
            this.pinIndex = pin.getIndex();
            this.pinType = pin.getType();
            this.pwmMode = pin.isPWM();
        } else {
            reset();
        }
    }

    @Override
    public void initTargetModel(HardwareModel model) {
    }
}
