/*
 * Holds a price and an optional currency, copies both from another cost field and formats them as
 * one text. Both are parceled after the base fields in the same order the Parcel constructor reads
 * them back.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;
import com.zenbefen.android.util.PinFormatter;

/**
 * A price in a currency, e.g. the cost of one unit the device measures.
 */
public class CostMetaField extends MetaField {

    private String currency;
    private double price;

    public CostMetaField() {
        super(MetaFieldType.Cost);
    }

    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof CostMetaField) {
            CostMetaField from = (CostMetaField) metaField;
            currency = from.currency;
            price = from.price;
        }
    }

    /**
     * The price with at most two decimals, then the currency when there is one: "0.25 USD".
     */
    @Override
    public String getAsText(boolean multiline) {
        // The "#.##" pattern sets how the price is rounded and shown; a null currency leaves the
        // price on its own with no trailing space.
        String text = PinFormatter.createPatternFormat("#.##").format(price);
        return currency == null ? text : text + " " + currency;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Currency comes before price here and in the Parcel constructor; the two orders must stay
        // the same.
        super.writeToParcel(dest, flags);
        dest.writeString(currency);
        dest.writeDouble(price);
    }

    private CostMetaField(Parcel in) {
        super(in);
        currency = in.readString();
        price = in.readDouble();
    }

    public static final Parcelable.Creator<CostMetaField> CREATOR = new Parcelable.Creator<CostMetaField>() {
        public CostMetaField createFromParcel(Parcel in) {
            return new CostMetaField(in);
        }

        public CostMetaField[] newArray(int size) {
            return new CostMetaField[size];
        }
    };
}
