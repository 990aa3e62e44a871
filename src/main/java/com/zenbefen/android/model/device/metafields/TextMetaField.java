/*
 * A text meta field of type Text whose copy accepts values from other text fields and from number
 * fields.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;
import com.zenbefen.android.util.PinFormatter;

public class TextMetaField extends AbstractTextMetaField {

    public TextMetaField() {
        super(MetaFieldType.Text);
    }

    private TextMetaField(Parcel in) {
        super(in);
    }

    @Override
    public void copy(MetaField metaField) {
        // Any AbstractTextMetaField, including a TimeZoneMetaField, passes its string straight
        // over.
        if (metaField instanceof AbstractTextMetaField) {
            this.setValue(((AbstractTextMetaField) metaField).getValue());
        } else if (metaField instanceof AbstractNumberMetaField) {
            this.setValue(PinFormatter.createPatternFormat("#.##").format(((AbstractNumberMetaField) metaField).getValue()));
        }
    }

    public static final Parcelable.Creator<TextMetaField> CREATOR
            = new Parcelable.Creator<TextMetaField>() {
        public TextMetaField createFromParcel(Parcel in) {
            return new TextMetaField(in);
        }

        public TextMetaField[] newArray(int size) {
            return new TextMetaField[size];
        }
    };
}
