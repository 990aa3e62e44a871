package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.text.TextUtils;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

/**
 * Base of the meta fields that hold one line of text.
 */
public abstract class AbstractTextMetaField extends MetaField {

    private String value;

    AbstractTextMetaField(MetaFieldType type) {
        super(type);
    }

    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof AbstractTextMetaField) {
            this.value = ((AbstractTextMetaField) metaField).value;
        }
    }

    /**
     * The text itself, or "" when there is none; multiline makes no difference.
     */
    @Override
    public String getAsText(boolean multiline) {
        return value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A text field must not be empty.
     */
    @Override
    public boolean validate() {
        return !TextUtils.isEmpty(value);
    }

    /**
     * The value is written after the base fields and read back in the same place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.value);
    }

    AbstractTextMetaField(Parcel in) {
        super(in);
        this.value = in.readString();
    }
}
