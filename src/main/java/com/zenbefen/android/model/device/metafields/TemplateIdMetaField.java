/*
 * A list meta field tagged TemplateId; all state and its Parcel format come from
 * AbstractListMetaField, and this class only adds the type tag and a CREATOR that rebuilds
 * instances through the base Parcel constructor.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaFieldType;

public class TemplateIdMetaField extends AbstractListMetaField {

    public TemplateIdMetaField() {
        super(MetaFieldType.TemplateId);
    }

    private TemplateIdMetaField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TemplateIdMetaField> CREATOR = new Parcelable.Creator<TemplateIdMetaField>() {
        public TemplateIdMetaField createFromParcel(Parcel in) {
            return new TemplateIdMetaField(in);
        }

        public TemplateIdMetaField[] newArray(int size) {
            return new TemplateIdMetaField[size];
        }
    };
}
