/*
 * Holds the pins of a widget bound to a fixed number of pins on one target device, each slot being
 * a SplitPin in an array sized by the constructor's count. The count is transient, so it is not
 * serialized with the array; checkAndFix rebuilds the array with fresh pins whenever its length
 * differs from the count. Indexed accessors read or write one slot each, while isSame and setValue
 * match an incoming device, pin type and pin number against every slot, optionally letting a PWM
 * digital pin stand for analog or an analog pin for digital. A target model change unbinds
 * hardware pins and moves default ranges to the new model.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetGroup;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;

import java.util.Arrays;

public abstract class MultiPinWidget extends TargetWidget {

    /**
     * Not serialized; checkAndFix compares the array length against it.
     */
    private transient int pinsCount;

    private SplitPin[] pins;

    public MultiPinWidget(WidgetType type, int pinsCount) {
        super(type);

        this.pinsCount = pinsCount;
        this.pins = new SplitPin[pinsCount];
        for (int i = 0; i < pinsCount; i++) {
            pins[i] = new SplitPin();
        }
    }

    @Override
    public boolean checkAndFix() {
        // A length mismatch discards every existing pin, with its binding, range and label,
        // instead of resizing; the method returns false in both cases.
        if (pins.length != pinsCount) {
            pins = new SplitPin[pinsCount];
            for (int i = 0; i < pinsCount; i++) {
                pins[i] = new SplitPin();
            }
        }

        return false;
    }

    @Override
    public void clear() {
        // Only values are cleared; bindings, ranges and labels stay.
        for (SplitPin pin : pins) {
            pin.setValue(null);
        }
    }

    @Override
    public void copy(Widget srcWidget) {
        super.copy(srcWidget);

        if (srcWidget instanceof MultiPinWidget) {
            MultiPinWidget multiPinWidget = (MultiPinWidget) srcWidget;
            int pinsCount = multiPinWidget.getPinsCount();
            // Range, mapping flag and label are copied slot by slot only when both widgets have
            // the same pin count; otherwise no pin data is copied. Pin bindings and values are
            // never taken from the source.
            if (pinsCount == getPinsCount()) {
                for (int i = 0; i < pinsCount; i++) {
                    SplitPin splitPin = multiPinWidget.pins[i];
                    this.pins[i].setMax(splitPin.getMax());
                    this.pins[i].setMin(splitPin.getMin());
                    this.pins[i].setRangeMappingOn(splitPin.isRangeMappingOn());
                    this.pins[i].setLabel(splitPin.getLabel());
                }
            }
        }
    }

    /**
     * The index is not checked; a value outside the array throws ArrayIndexOutOfBoundsException,
     * as in every indexed accessor below.
     */
    public SplitPin getPin(int index) {
        return pins[index];
    }

    public int getPinIndex(int index) {
        return pins[index].getPinIndex();
    }

    public float getPinMax(int index) {
        return pins[index].getMax();
    }

    public float getPinMin(int index) {
        return pins[index].getMin();
    }

    public PinType getPinType(int index) {
        return pins[index].getPinType();
    }

    /**
     * Returns the live array, so callers that change it change this widget's pins.
     */
    protected SplitPin[] getPins() {
        return pins;
    }

    public int getPinsCount() {
        return pinsCount;
    }

    public String getValue(int index) {
        return pins[index].getValue();
    }

    @Override
    public void initTargetModel(HardwareModel model) {
        final WidgetType type = getType();

        // Every slot gets the same default range, taken from the widget type for the given model.
        final int min = type.getDefaultMinValue(model);
        final int max = type.getDefaultMaxValue(model);

        for (SplitPin pin : pins) {
            pin.setMin(min);
            pin.setMax(max);
        }
    }

    @Override
    public boolean isActive() {
        final int size = getPinsCount();
        for (int i = 0; i < size; i++) {
            if (isPinNotEmpty(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the array rather than the count and leaves the emptiness test to SplitPin.isNotEmpty.
     */
    public boolean isAtLeastOnePinNotEmpty() {
        for (SplitPin pin : pins) {
            if (SplitPin.isNotEmpty(pin)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isChanged(Project project) {
        // With a known model, controllers are compared against the PWM range and other widgets
        // against the getArMin/getArMax range; any bound pin, or any pin whose range differs from
        // that default, counts as a change. Example: PWM range 0..255 and a pin left at 0..1023
        // returns true. Without a model only bound pins count; if none qualifies the base class
        // decides.
        final HardwareModel model = HardwareModelsManager.getInstance().getModelByTargetId(project, getTargetId());
        if (model != null) {
            int min;
            int max;
            if (getType().getWidgetGroup() == WidgetGroup.CONTROLLERS) {
                min = model.getPwmMin();
                max = model.getPwmMax();
            } else {
                min = model.getArMin();
                max = model.getArMax();
            }
            for (int i = 0, size = getPinsCount(); i < size; i++) {
                SplitPin pin = getPin(i);
                if (SplitPin.isNotEmpty(pin)) {
                    return true;
                }
                // Bounds are floats compared exactly against the integer defaults.
                if (Float.compare(pin.getMin(), min) != 0 || Float.compare(pin.getMax(), max) != 0) {
                    return true;
                }
            }
        } else {
            for (SplitPin pin : pins) {
                if (SplitPin.isNotEmpty(pin)) {
                    return true;
                }
            }
        }
        return super.isChanged(project);
    }

    /**
     * Empty means a negative index or no type; isPinNotEmpty is its exact negation.
     */
    public boolean isPinEmpty(int index) {
        return pins[index].getPinIndex() < 0 || pins[index].getPinType() == null;
    }

    public boolean isPinNotEmpty(int index) {
        return pins[index].getPinIndex() >= 0 && pins[index].getPinType() != null;
    }

    public boolean isPwmMode(int index) {
        return pins[index].isPwmMode();
    }

    public boolean isRangeMappingOn(int index) {
        return pins[index].isRangeMappingOn();
    }

    /**
     * Transparent pins and other devices never match. An exact type and index match wins; with
     * usePWM an ANALOG query may also match a DIGITAL slot in PWM mode when the type supports PWM
     * as analog. Example: query ANALOG 3 against a slot DIGITAL 3 with PWM on returns true.
     */
    @Override
    public boolean isSame(int deviceId, PinType pinType, int pin, boolean usePWM) {
        if (isPinTransparent()) {
            return false;
        }

        if (getTargetId() != deviceId) {
            return false;
        }

        final int size = getPinsCount();
        for (int i = 0; i < size; i++) {
            if (pinType == getPinType(i) && pin == getPinIndex(i)) {
                return true;
            }
            if (usePWM) {
                WidgetType type = getType();
                // The analog-as-digital branch is only tried when this one does not apply, that is
                // when the type lacks PWM-as-analog support or the query is not ANALOG.
                if (type.isDigitalPWMAsAnalogSupported()
                        && pinType == PinType.ANALOG) {
                    if (PinType.DIGITAL == getPinType(i) && pin == getPinIndex(i) && isPwmMode(i)) {
                        return true;
                    }
                } else if (type.isAnalogAsDigitalSupported()
                        && pinType == PinType.DIGITAL) {
                    if (PinType.ANALOG == getPinType(i) && pin == getPinIndex(i)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel newModel, HardwareModel oldModel) {
        final WidgetType type = getType();

        // Defaults for both models are computed once before the loop; they decide which ranges
        // still count as defaults.
        final int oldMin = type.getDefaultMinValue(oldModel);
        final int oldMax = type.getDefaultMaxValue(oldModel);
        final int newMin = type.getDefaultMinValue(newModel);
        final int newMax = type.getDefaultMaxValue(newModel);

        boolean isChanged = false;

        for (SplitPin pin : pins) {
            // Bound non-virtual pins are reset; virtual pins keep their binding.
            if (pin.getPinType() != null && pin.getPinType() != PinType.VIRTUAL && pin.getPinIndex() >= 0) {
                pin.reset();
                isChanged = true;
            }

            // A pin still at the old default range moves to the new one and loses its value, while
            // a custom range is kept. Example: old 0..1023, new 0..255, a pin at 0..1023 becomes
            // 0..255.
            if (Float.compare(pin.getMin(), oldMin) == 0 && Float.compare(pin.getMax(), oldMax) == 0) {
                pin.setMin(newMin);
                pin.setMax(newMax);
                pin.setValue(null);
                isChanged = true;
            }
        }

        return isChanged;
    }

    /**
     * Delegates the whole binding to SplitPin.setUiPin.
     */
    public void setPin(int index, Pin pin) {
        pins[index].setUiPin(pin);
    }

    public void setPinMax(int index, float max) {
        pins[index].setMax(max);
    }

    public void setPinMin(int index, float min) {
        pins[index].setMin(min);
    }

    public void setRangeMappingOn(int index, boolean isRangeMappingOn) {
        pins[index].setRangeMappingOn(isRangeMappingOn);
    }

    public void setValue(int index, String value) {
        pins[index].setValue(value);
    }

    @Override
    public String toString() {
        return super.toString() + "\nMultiPinWidget{" +
                "pins=" + Arrays.toString(pins) +
                ", pinsCount=" + pinsCount +
                '}';
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pin, String value, boolean usePWM) {
        final int size = getPinsCount();

        // The incoming value is split by HardwareMessage.split and the parts are handed out in
        // order to matching slots: the first match gets the first part, the second match the
        // second part, and so on. Example: two slots on the same virtual pin and a value split
        // into two parts give one part to each slot.
        final String[] values = HardwareMessage.split(value);
        int valueStep = 0;

        for (int i = 0; i < size; i++) {
            if (pinType == getPinType(i) && pin == getPinIndex(i)) {
                setValue(i, values[valueStep]);

                // Returning once the parts run out keeps valueStep inside the array; later
                // matching slots get nothing.
                if (++valueStep >= values.length) {
                    return;
                }
            } else if (usePWM) {
                WidgetType type = getType();
                if (type.isDigitalPWMAsAnalogSupported()
                        && pinType == PinType.ANALOG) {
                    // A DIGITAL slot answers an ANALOG value only in PWM mode; otherwise the value
                    // is not consumed and the next slot is tried.
                    if (PinType.DIGITAL == getPinType(i) && pin == getPinIndex(i)) {
                        // additional check that we can send PWM
                        if (isPwmMode(i)) {
                            setValue(i, values[valueStep]);

                            if (++valueStep >= values.length) {
                                return;
                            }
                        }
                    }
                } else if (type.isAnalogAsDigitalSupported()
                        && pinType == PinType.DIGITAL) {
                    if (PinType.ANALOG == getPinType(i) && pin == getPinIndex(i)) {
                        setValue(i, values[valueStep]);

                        if (++valueStep >= values.length) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each subclass decides; nothing in this class reads it.
     */
    public abstract boolean isSplit();

}
