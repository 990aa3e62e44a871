/*
 * Meta field holding several text values as a String array that starts empty rather than null.
 * copy duplicates another instance's array, getAsText joins the values for display, and the array
 * travels through a Parcel after the parent's state.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class MultiTextMetaField extends MetaField {

    /**
     * Public and mutable: callers can swap the array directly, and setValues stores the given
     * array without copying it.
     */
    public String[] values = new String[0];

    public MultiTextMetaField() {
        super(MetaFieldType.MultiText);
    }

    private MultiTextMetaField(Parcel in) {
        super(in);
        this.values = in.createStringArray();
    }

    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof MultiTextMetaField) {
            // ArrayUtils.clone gives this instance its own array, so later changes to the source
            // array do not show here; the String elements themselves are shared.
            values = ArrayUtils.clone(((MultiTextMetaField) metaField).values);
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MultiTextMetaField that = (MultiTextMetaField) o;

        return Arrays.equals(values, that.values);

    }

    @Override
    public String getAsText(boolean multiline) {
        // Joins with a bare newline or comma and no space, so the values a and b give "a,b" on one
        // line or a and b on separate lines; an empty array gives an empty string.
        return StringUtils.join(values, multiline ? '\n' : ',');
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringArray(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MultiTextMetaField> CREATOR = new Parcelable.Creator<MultiTextMetaField>() {
        @Override
        public MultiTextMetaField createFromParcel(Parcel source) {
            return new MultiTextMetaField(source);
        }

        @Override
        public MultiTextMetaField[] newArray(int size) {
            return new MultiTextMetaField[size];
        }
    };
}
