/*
 * Meta field of type List whose state and parcel layout come entirely from AbstractListMetaField;
 * it adds only the List type tag and Android's Parcelable factory.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaFieldType;

public class ListMetaField extends AbstractListMetaField {

    public ListMetaField() {
        super(MetaFieldType.List);
    }

    /**
     * Restores through the parent constructor alone, because this class writes no extra fields.
     */
    private ListMetaField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ListMetaField> CREATOR = new Parcelable.Creator<ListMetaField>() {
        @Override
        public ListMetaField createFromParcel(Parcel source) {
            return new ListMetaField(source);
        }

        @Override
        public ListMetaField[] newArray(int size) {
            return new ListMetaField[size];
        }
    };

}
