/*
 * Holds a latitude and a longitude as doubles, copies them from another coordinates field and
 * formats them as one or two lines of text. They are parceled after the base fields in the same
 * order the Parcel constructor reads them.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * A geographic position, kept in JSON under "lat" and "lon" as LocationMetaField does.
 */
public class CoordinatesMetaField extends MetaField {

    /**
     * The JSON keys come from the annotations, so renaming the Java fields keeps the stored JSON
     * readable, but changing a key does not.
     */
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lon")
    private double longitude;

    public CoordinatesMetaField() {
        super(MetaFieldType.Coordinates);
    }

    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof CoordinatesMetaField) {
            CoordinatesMetaField from = (CoordinatesMetaField) metaField;
            latitude = from.latitude;
            longitude = from.longitude;
        }
    }

    /**
     * Latitude and longitude with six decimals, e.g. "50.450100, 30.523400".
     */
    @Override
    public String getAsText(boolean multiline) {
        // Locale.ENGLISH keeps a dot as decimal separator on every device locale; %f prints six
        // decimals, so unset fields give "0.000000, 0.000000", and multiline puts the longitude on
        // its own line.
        return String.format(Locale.ENGLISH, multiline ? "%f\n%f" : "%f, %f", latitude, longitude);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude is written before longitude, matching the reads in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    private CoordinatesMetaField(Parcel in) {
        super(in);
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Parcelable.Creator<CoordinatesMetaField> CREATOR = new Parcelable.Creator<CoordinatesMetaField>() {
        public CoordinatesMetaField createFromParcel(Parcel in) {
            return new CoordinatesMetaField(in);
        }

        public CoordinatesMetaField[] newArray(int size) {
            return new CoordinatesMetaField[size];
        }
    };
}
