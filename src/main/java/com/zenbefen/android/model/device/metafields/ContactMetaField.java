/*
 * Keeps a contact's nine parts, each with its own enabled flag, and turns them into display text,
 * a validity check and a parcel. getAsText and validate read the same flags, so an enabled empty
 * part fails validate but is simply left out of the text. copy moves only the values, so the
 * receiving field keeps its own flags. writeToParcel and the private Parcel constructor must stay
 * in the same order, each value followed by its flag. CREATOR rebuilds a field through that
 * constructor.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

/**
 * A contact person: name, email, phone and address, each part with its own enabled flag. A
 * disabled part is neither shown nor validated.
 */
public class ContactMetaField extends MetaField {

    private static final String LINE_DELIMITER = ", ";
    /**
     * In multiline text the parts are separated by an empty line rather than a comma.
     */
    private static final String MULTILINE_DELIMITER = "\n\n";

    private String firstName;
    /**
     * The public constructor sets no flag, so every flag starts false: a new contact gives "" from
     * getAsText and passes validate until flags are turned on.
     */
    private boolean isFirstNameEnabled;
    private String lastName;
    private boolean isLastNameEnabled;
    private String email;
    private boolean isEmailEnabled;
    private String phone;
    private boolean isPhoneEnabled;
    private String streetAddress;
    private boolean isStreetAddressEnabled;
    private String city;
    private boolean isCityEnabled;
    private String state;
    private boolean isStateEnabled;
    private String zip;
    private boolean isZipEnabled;
    private String country;
    private boolean isCountryEnabled;

    public ContactMetaField() {
        super(MetaFieldType.Contact);
    }

    /**
     * Copies only the part values, so this field keeps its own enabled flags.
     */
    @Override
    public void copy(MetaField metaField) {
        // A field of any other type leaves this one unchanged.
        if (metaField instanceof ContactMetaField) {
            ContactMetaField that = (ContactMetaField) metaField;
            firstName = that.firstName;
            lastName = that.lastName;
            email = that.email;
            phone = that.phone;
            streetAddress = that.streetAddress;
            city = that.city;
            state = that.state;
            zip = that.zip;
            country = that.country;
        }
    }

    /**
     * Enabled, non-empty parts in the order first name, last name, email, phone, street, city,
     * state, zip, country. The two name parts are joined by a space.
     */
    @Override
    public String getAsText(boolean multiline) {
        String delimiter = multiline ? MULTILINE_DELIMITER : LINE_DELIMITER;
        StringBuilder builder = new StringBuilder();

        // The name is built apart from the other parts so first and last name join with a space,
        // not the delimiter; with first name "Ann" and last name "Lee" the name is "Ann Lee".
        StringBuilder name = new StringBuilder();
        if (isFirstNameEnabled && !TextUtils.isEmpty(firstName)) {
            name.append(firstName);
        }
        if (isLastNameEnabled && !TextUtils.isEmpty(lastName)) {
            // The space goes in only when a first name was added, so a last name on its own gets
            // no leading space.
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName);
        }
        builder.append(name);

        append(builder, isEmailEnabled, email, delimiter);
        append(builder, isPhoneEnabled, phone, delimiter);
        append(builder, isStreetAddressEnabled, streetAddress, delimiter);
        append(builder, isCityEnabled, city, delimiter);
        append(builder, isStateEnabled, state, delimiter);
        append(builder, isZipEnabled, zip, delimiter);
        append(builder, isCountryEnabled, country, delimiter);

        return builder.toString();
    }

    private static void append(StringBuilder builder, boolean enabled, String part, String delimiter) {
        if (enabled && !TextUtils.isEmpty(part)) {
            // The delimiter goes only between two shown parts, so the text never starts or ends
            // with one.
            if (builder.length() > 0) {
                builder.append(delimiter);
            }
            builder.append(part);
        }
    }

    /**
     * Fails when any enabled part is empty.
     */
    @Override
    public boolean validate() {
        // TextUtils.isEmpty treats null and "" alike as empty, while a part holding only spaces
        // still passes; a disabled part passes even when it is empty.
        return !(isFirstNameEnabled && TextUtils.isEmpty(firstName))
                && !(isLastNameEnabled && TextUtils.isEmpty(lastName))
                && !(isEmailEnabled && TextUtils.isEmpty(email))
                && !(isPhoneEnabled && TextUtils.isEmpty(phone))
                && !(isStreetAddressEnabled && TextUtils.isEmpty(streetAddress))
                && !(isCityEnabled && TextUtils.isEmpty(city))
                && !(isStateEnabled && TextUtils.isEmpty(state))
                && !(isZipEnabled && TextUtils.isEmpty(zip))
                && !(isCountryEnabled && TextUtils.isEmpty(country));
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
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

    public boolean isEmailEnabled() {
        return isEmailEnabled;
    }

    public boolean isFirstNameEnabled() {
        return isFirstNameEnabled;
    }

    public boolean isLastNameEnabled() {
        return isLastNameEnabled;
    }

    public boolean isPhoneEnabled() {
        return isPhoneEnabled;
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

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Each part is written as its value followed by its flag, in the field order above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first because the Parcel constructor calls super(in) before reading
        // the parts.
        super.writeToParcel(dest, flags);
        dest.writeString(firstName);
        // Each flag is one byte, 1 for true and 0 for false; reading treats any non-zero byte as
        // true.
        dest.writeByte(isFirstNameEnabled ? (byte) 1 : 0);
        dest.writeString(lastName);
        dest.writeByte(isLastNameEnabled ? (byte) 1 : 0);
        dest.writeString(email);
        dest.writeByte(isEmailEnabled ? (byte) 1 : 0);
        dest.writeString(phone);
        dest.writeByte(isPhoneEnabled ? (byte) 1 : 0);
        dest.writeString(streetAddress);
        dest.writeByte(isStreetAddressEnabled ? (byte) 1 : 0);
        dest.writeString(city);
        dest.writeByte(isCityEnabled ? (byte) 1 : 0);
        dest.writeString(state);
        dest.writeByte(isStateEnabled ? (byte) 1 : 0);
        dest.writeString(zip);
        dest.writeByte(isZipEnabled ? (byte) 1 : 0);
        dest.writeString(country);
        dest.writeByte(isCountryEnabled ? (byte) 1 : 0);
    }

    private ContactMetaField(Parcel in) {
        // super(in) reads the base fields first; the parts then follow in the order writeToParcel
        // wrote them, and a change to one order must be made in the other too.
        super(in);
        firstName = in.readString();
        isFirstNameEnabled = in.readByte() != 0;
        lastName = in.readString();
        isLastNameEnabled = in.readByte() != 0;
        email = in.readString();
        isEmailEnabled = in.readByte() != 0;
        phone = in.readString();
        isPhoneEnabled = in.readByte() != 0;
        streetAddress = in.readString();
        isStreetAddressEnabled = in.readByte() != 0;
        city = in.readString();
        isCityEnabled = in.readByte() != 0;
        state = in.readString();
        isStateEnabled = in.readByte() != 0;
        zip = in.readString();
        isZipEnabled = in.readByte() != 0;
        country = in.readString();
        isCountryEnabled = in.readByte() != 0;
    }

    /**
     * Android rebuilds a parceled contact through createFromParcel, and newArray gives typed
     * arrays of the size asked for.
     */
    public static final Parcelable.Creator<ContactMetaField> CREATOR = new Parcelable.Creator<ContactMetaField>() {
        public ContactMetaField createFromParcel(Parcel in) {
            return new ContactMetaField(in);
        }

        public ContactMetaField[] newArray(int size) {
            return new ContactMetaField[size];
        }
    };
}
