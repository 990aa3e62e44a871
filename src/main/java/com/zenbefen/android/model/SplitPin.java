/*
 * Holds one pin slot of a multi-pin widget: a pin index and type, a PWM flag, a label, a min/max
 * range with a mapping flag, and the last value as a string. It is filled from a one-pin widget or
 * a UI pin through setPin or setUiPin and cleared by reset. It counts as empty when its index is
 * negative or its type is null. Equality and hashing rest on index and type only, and the object
 * travels between Android components as a Parcelable.
 */
package com.zenbefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.OnePinWidget;

public class SplitPin implements Parcelable {

    /**
     * -1 marks that no pin is assigned; isEmpty treats any negative index as empty.
     */
    private int pin = -1;
    private boolean pwmMode;
    private boolean rangeMappingOn;

    private PinType pinType;
    private String label;
    private String value;

    private float min = 0;
    private float max = 255;

    /**
     * True for null, a negative index, or a missing type, so callers can test a pin without a
     * separate null check.
     */
    public static boolean isEmpty(SplitPin pin) {
        return pin == null || pin.getPinIndex() < 0 || pin.getPinType() == null;
    }

    public static boolean isNotEmpty(SplitPin pin) {
        return !isEmpty(pin);
    }

    public SplitPin() {
    }

    /**
     * Copies every field except value, so the new pin starts with a null value; copy() below also
     * takes value.
     */
    public SplitPin(SplitPin splitPin) {
        this.label = splitPin.label;
        this.min = splitPin.min;
        this.max = splitPin.max;
        this.rangeMappingOn = splitPin.rangeMappingOn;
        this.pinType = splitPin.pinType;
        this.pin = splitPin.pin;
        this.pwmMode = splitPin.pwmMode;
    }

    public void copy(SplitPin splitPin) {
        this.label = splitPin.label;
        this.min = splitPin.min;
        this.max = splitPin.max;
        this.rangeMappingOn = splitPin.rangeMappingOn;
        this.pinType = splitPin.pinType;
        this.pin = splitPin.pin;
        this.pwmMode = splitPin.pwmMode;
        this.value = splitPin.value;
    }

    /**
     * A null widget clears index, type and PWM flag but, unlike reset(), keeps label, range and
     * value.
     */
    public void setPin(OnePinWidget pinWidget) {
        if (pinWidget == null) {
            this.pinType = null;
            this.pin = -1;
            this.pwmMode = false;
        } else {
            this.pin = pinWidget.getPinIndex();
            this.pinType = pinWidget.getPinType();
            this.pwmMode = pinWidget.isPwmMode();
        }
    }

    /**
     * A null UI pin goes through reset(), which also drops the stored value.
     */
    public void setUiPin(Pin uiPin) {
        if (uiPin == null) {
            reset();
        } else {
            this.pin = uiPin.getIndex();
            this.pinType = uiPin.getType();
            this.pwmMode = uiPin.isPWM();
        }
    }

    public void reset() {
        this.pinType = null;
        this.pin = -1;
        this.pwmMode = false;
        this.value = null;
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public PinType getPinType() {
        return pinType;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public int getPinIndex() {
        return pin;
    }

    public void setRangeMappingOn(boolean rangeMappingOn) {
        this.rangeMappingOn = rangeMappingOn;
    }

    public boolean isRangeMappingOn() {
        return rangeMappingOn;
    }

    public boolean isPwmMode() {
        return pwmMode;
    }

    /**
     * Two pins are equal when index and type match; label, range, PWM flag and value are ignored,
     * so pins with different labels compare equal.
     */
    @Override
    public boolean equals(Object another) {
        if (this == another)
            return true;
        if (another == null || getClass() != another.getClass())
            return false;

        SplitPin splitPin = (SplitPin) another;

        if (pin != splitPin.pin)
            return false;
        return pinType == splitPin.pinType;
    }

    @Override
    public int hashCode() {
        // The hash starts from the index and mixes in the type only when one is present, so index
        // 3 with a null type hashes to 3; it uses the same two fields that equals compares.
        int result = pin;
        if (pinType != null) {
            result = 31 * result + pinType.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        return "SplitPin{" +
                "pin=" + pin +
                ", pinType=" + pinType +
                ", label='" + label + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, because the parcel is
        // read back by position.
        dest.writeInt(this.pin);
        dest.writeByte(this.pwmMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rangeMappingOn ? (byte) 1 : (byte) 0);
        // The type is written as its enum ordinal, with -1 for null, so reordering PinType
        // constants would change what parceled ordinals mean.
        dest.writeInt(this.pinType == null ? -1 : this.pinType.ordinal());
        dest.writeString(this.label);
        dest.writeString(this.value);
        dest.writeFloat(this.min);
        dest.writeFloat(this.max);
    }

    protected SplitPin(Parcel in) {
        this.pin = in.readInt();
        this.pwmMode = in.readByte() != 0;
        this.rangeMappingOn = in.readByte() != 0;
        int tmpPinType = in.readInt();
        // -1 restores a null type; any other int is used as an index into PinType.values().
        this.pinType = tmpPinType == -1 ? null : PinType.values()[tmpPinType];
        this.label = in.readString();
        this.value = in.readString();
        this.min = in.readFloat();
        this.max = in.readFloat();
    }

    public static final Creator<SplitPin> CREATOR = new Creator<SplitPin>() {
        @Override
        public SplitPin createFromParcel(Parcel source) {
            return new SplitPin(source);
        }

        @Override
        public SplitPin[] newArray(int size) {
            return new SplitPin[size];
        }
    };
}
