/*
 * Address field made of street, city, state, zip and country, each with its own enabled flag.
 * getAsText joins the enabled, non-empty parts in that fixed order, with a comma and space on one
 * line or a blank line between parts in multiline mode. validate requires every enabled part to be
 * filled. copy takes only the five text values, equality compares every flag and value, and the
 * Parcel constructor and CREATOR rebuild the field in the same order writeToParcel uses.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

/**
 * Class represents an address field with separately enabled parts,
 * shown on one line or on several lines.
 *
 */
public class AddressMetaField extends MetaField {

    /**
     * Separators go only between two printed parts, never before the first or after the last.
     */
    private final static String LINE_DELIMITER = ", ";
    /**
     * Multiline mode separates parts with a blank line rather than a single line break.
     */
    private final static String MULTILINE_DELIMITER = "\n\n";

    private String streetAddress;
    /**
     * Each enabled flag controls both whether its part is printed and whether validate requires
     * it.
     */
    private boolean isStreetAddressEnabled;
    private String city;
    private boolean isCityEnabled;
    private String state;
    private boolean isStateEnabled;
    private String zip;
    private boolean isZipEnabled;
    private String country;
    private boolean isCountryEnabled;

    /**
     * Stored, compared and parceled here, but neither getAsText nor validate reads it.
     */
    private boolean isDefaultsEnabled;

    public AddressMetaField() {
        super(MetaFieldType.Address);
    }

    @Override
    public void copy(MetaField metaField) {
        // Other field types are ignored, leaving this field unchanged.
        if (metaField instanceof AddressMetaField) {
            AddressMetaField addressMetaField = (AddressMetaField) metaField;

            // Only the five text values are copied; the enabled flags and isDefaultsEnabled keep
            // this field's settings, so a copied value may stay hidden behind a disabled flag.
            streetAddress = addressMetaField.streetAddress;
            city = addressMetaField.city;
            state = addressMetaField.state;
            zip = addressMetaField.zip;
            country = addressMetaField.country;
        }
    }

    @Override
    public String getAsText(boolean multiline) {
        // Example: street "12 Elm St" and country "Canada" enabled, city enabled but null, state
        // and zip disabled gives "12 Elm St, Canada" on one line and "12 Elm St\n\nCanada" in
        // multiline mode.
        StringBuilder addressBuilder = new StringBuilder();

        // TextUtils.isEmpty is true for both null and the empty string, so unset parts are skipped
        // like empty ones.
        if (isStreetAddressEnabled && !TextUtils.isEmpty(streetAddress)) {
            addressBuilder.append(streetAddress);
        }
        if (isCityEnabled && !TextUtils.isEmpty(city)) {
            // The length check keeps a delimiter from leading the text when the street and any
            // earlier parts were skipped.
            if (addressBuilder.length() > 0) {
                addressBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            addressBuilder.append(city);
        }
        if (isStateEnabled && !TextUtils.isEmpty(state)) {
            if (addressBuilder.length() > 0) {
                addressBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            addressBuilder.append(state);
        }
        if (isZipEnabled && !TextUtils.isEmpty(zip)) {
            if (addressBuilder.length() > 0) {
                addressBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            addressBuilder.append(zip);
        }
        if (isCountryEnabled && !TextUtils.isEmpty(country)) {
            if (addressBuilder.length() > 0) {
                addressBuilder.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            addressBuilder.append(country);
        }


        return addressBuilder.toString();
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getZip() {
        return zip;
    }

    public boolean isCityEnabled() {
        return isCityEnabled;
    }

    public boolean isCountryEnabled() {
        return isCountryEnabled;
    }

    public boolean isDefaultsEnabled() {
        return isDefaultsEnabled;
    }

    public boolean isStateEnabled() {
        return isStateEnabled;
    }

    public boolean isStreetAddressEnabled() {
        return isStreetAddressEnabled;
    }

    public boolean isZipEnabled() {
        return isZipEnabled;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityEnabled(boolean cityEnabled) {
        isCityEnabled = cityEnabled;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryEnabled(boolean countryEnabled) {
        isCountryEnabled = countryEnabled;
    }

    public void setDefaultsEnabled(boolean defaultsEnabled) {
        isDefaultsEnabled = defaultsEnabled;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateEnabled(boolean stateEnabled) {
        isStateEnabled = stateEnabled;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setStreetAddressEnabled(boolean streetAddressEnabled) {
        isStreetAddressEnabled = streetAddressEnabled;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setZipEnabled(boolean zipEnabled) {
        isZipEnabled = zipEnabled;
    }

    @Override
    public boolean validate() {
        // Checks run in the same order as the text parts; the first enabled part that is null or
        // empty fails the whole field.
        if (isStreetAddressEnabled && TextUtils.isEmpty(streetAddress)) {
            return false;
        } else if (isCityEnabled && TextUtils.isEmpty(city)) {
            return false;
        } else if (isStateEnabled && TextUtils.isEmpty(state)) {
            return false;
        } else if (isZipEnabled && TextUtils.isEmpty(zip)) {
            return false;
        } else if (isCountryEnabled && TextUtils.isEmpty(country)) {
            return false;
        }

        // Disabled parts are never required, so a field with every part disabled is valid even
        // when all values are null.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && AddressMetaField.class == o.getClass()) {
            // The base check requires the same id and type before any address data is compared.
            if (!super.equals(o)) {
                return false;
            } else {
                AddressMetaField that = (AddressMetaField) o;
                // All six flags are compared first, then the five text values, with null equal
                // only to null.
                if (this.isStreetAddressEnabled != that.isStreetAddressEnabled) {
                    return false;
                } else if (this.isCityEnabled != that.isCityEnabled) {
                    return false;
                } else if (this.isStateEnabled != that.isStateEnabled) {
                    return false;
                } else if (this.isZipEnabled != that.isZipEnabled) {
                    return false;
                } else if (this.isCountryEnabled != that.isCountryEnabled) {
                    return false;
                } else if (this.isDefaultsEnabled != that.isDefaultsEnabled) {
                    return false;
                } else {
                    if (this.streetAddress != null) {
                        if (!this.streetAddress.equals(that.streetAddress)) {
                            return false;
                        }
                    } else if (that.streetAddress != null) {
                        return false;
                    }

                    if (this.city != null) {
                        if (!this.city.equals(that.city)) {
                            return false;
                        }
                    } else if (that.city != null) {
                        return false;
                    }

                    if (this.state != null) {
                        if (!this.state.equals(that.state)) {
                            return false;
                        }
                    } else if (that.state != null) {
                        return false;
                    }

                    if (this.zip != null) {
                        if (!this.zip.equals(that.zip)) {
                            return false;
                        }
                    } else if (that.zip != null) {
                        return false;
                    }

                    // The inherited hashCode uses only id, which stays consistent because equal
                    // fields must also pass the base id check.
                    return this.country != null ? this.country.equals(that.country) : that.country == null;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each text value is written followed by its flag, with isDefaultsEnabled last; the Parcel
        // constructor must read in exactly this order, and booleans travel as one byte, 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeString(this.streetAddress);
        dest.writeByte(this.isStreetAddressEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.city);
        dest.writeByte(this.isCityEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.state);
        dest.writeByte(this.isStateEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.zip);
        dest.writeByte(this.isZipEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.country);
        dest.writeByte(this.isCountryEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefaultsEnabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Private, so parcels are turned back into objects only through CREATOR.
     */
    private AddressMetaField(Parcel in) {
        super(in);
        this.streetAddress = in.readString();
        // Any nonzero byte reads back as true.
        this.isStreetAddressEnabled = in.readByte() != 0;
        this.city = in.readString();
        this.isCityEnabled = in.readByte() != 0;
        this.state = in.readString();
        this.isStateEnabled = in.readByte() != 0;
        this.zip = in.readString();
        this.isZipEnabled = in.readByte() != 0;
        this.country = in.readString();
        this.isCountryEnabled = in.readByte() != 0;
        this.isDefaultsEnabled = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to recreate the object from a parcel; newArray
     * only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<AddressMetaField> CREATOR = new Parcelable.Creator<AddressMetaField>() {
        @Override
        public AddressMetaField createFromParcel(Parcel source) {
            return new AddressMetaField(source);
        }

        @Override
        public AddressMetaField[] newArray(int size) {
            return new AddressMetaField[size];
        }
    };
}
