/*
 * Base for numeric fields that hold a float value with min, max and step bounds. The value can be
 * copied from another numeric field or parsed from a text field. It is rendered with at most two
 * decimals and is written to a parcel after the base fields.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.PinFormatter;

import java.text.DecimalFormat;

/**
 * Class represents numeric field with min, max and step values.
 */
public abstract class AbstractNumberMetaField extends MetaField {

    private float value;

    /**
     * The defaults give a 0..255 range in steps of 1.
     */
    private float min = 0f;
    private float max = 255f;
    private float step = 1f;

    AbstractNumberMetaField(MetaFieldType type) {
        super(type);
    }

    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof AbstractNumberMetaField) {
            value = ((AbstractNumberMetaField) metaField).value;
        } else if (metaField instanceof TextMetaField) {
            // The text is parsed with min passed as the default, so with the default bounds a
            // fallback yields 0.
            value = NumberParser.parseFloatOrDefault(((TextMetaField) metaField).getValue(), min);
        }
    }

    @Override
    public String getAsText(boolean multiline) {
        // With the #.## pattern, at most two decimals print and trailing zeros drop, so 12.0 shows
        // as 12 and 12.5 as 12.5.
        DecimalFormat numberFormat = PinFormatter.createPatternFormat("#.##");

        return numberFormat.format(value);
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public float getStep() {
        return step;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            if (!super.equals(o)) {
                return false;
            } else {
                AbstractNumberMetaField that = (AbstractNumberMetaField) o;
                // Bounds are compared with Float.compare, which treats NaN as equal to itself and
                // 0.0 as different from -0.0; value is not compared.
                if (Float.compare(that.min, this.min) != 0) {
                    return false;
                } else if (Float.compare(that.max, this.max) != 0) {
                    return false;
                } else {
                    return Float.compare(that.step, this.step) == 0;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written in the order value, min, max, step, which the Parcel constructor must read back
        // in the same order.
        dest.writeFloat(this.value);
        dest.writeFloat(this.min);
        dest.writeFloat(this.max);
        dest.writeFloat(this.step);
    }

    AbstractNumberMetaField(Parcel in) {
        super(in);
        this.value = in.readFloat();
        this.min = in.readFloat();
        this.max = in.readFloat();
        this.step = in.readFloat();
    }

}
