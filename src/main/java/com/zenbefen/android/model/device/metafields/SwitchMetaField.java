/*
 * Meta field that holds an on/off state with a label for each side, and its text is the label of
 * the current state. In a parcel it travels as the base fields, then the state as one byte, then
 * the two labels.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

/**
 * An on/off value. The text shows the label of the current state: "to" when on, "from" when off.
 */
public class SwitchMetaField extends MetaField {

    private boolean value;
    private String from;
    private String to;

    public SwitchMetaField() {
        super(MetaFieldType.Switch);
    }

    @Override
    public void copy(MetaField metaField) {
        // Only the state is taken from another switch, and this field keeps its own labels. A
        // field of any other type is ignored.
        if (metaField instanceof SwitchMetaField) {
            value = ((SwitchMetaField) metaField).value;
        }
    }

    @Override
    public String getAsText(boolean multiline) {
        String label = value ? to : from;
        // A missing label shows as empty text rather than null.
        return label == null ? "" : label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(value ? (byte) 1 : 0);
        dest.writeString(from);
        dest.writeString(to);
    }

    private SwitchMetaField(Parcel in) {
        super(in);
        value = in.readByte() != 0;
        from = in.readString();
        to = in.readString();
    }

    public static final Parcelable.Creator<SwitchMetaField> CREATOR = new Parcelable.Creator<SwitchMetaField>() {
        public SwitchMetaField createFromParcel(Parcel in) {
            return new SwitchMetaField(in);
        }

        public SwitchMetaField[] newArray(int size) {
            return new SwitchMetaField[size];
        }
    };
}
