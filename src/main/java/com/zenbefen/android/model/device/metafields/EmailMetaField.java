/*
 * Text meta field that holds an email address and counts as valid only when the Apache Commons
 * EmailValidator accepts its value. Its text handling and parcel format come from the text base
 * class.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaFieldType;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * An email address.
 */
public class EmailMetaField extends AbstractTextMetaField {

    public EmailMetaField() {
        super(MetaFieldType.Email);
    }

    private EmailMetaField(Parcel in) {
        super(in);
    }

    /**
     * Valid only for a well-formed email address.
     */
    @Override
    public boolean validate() {
        // A null value fails, because the validator rejects null.
        return EmailValidator.getInstance().isValid(getValue());
    }

    public static final Parcelable.Creator<EmailMetaField> CREATOR = new Parcelable.Creator<EmailMetaField>() {
        public EmailMetaField createFromParcel(Parcel in) {
            return new EmailMetaField(in);
        }

        public EmailMetaField[] newArray(int size) {
            return new EmailMetaField[size];
        }
    };
}
