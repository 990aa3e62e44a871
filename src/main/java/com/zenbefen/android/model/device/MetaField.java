/*
 * Base for typed device metadata fields: it holds id, name, icon, role ids and flags. It gives
 * subclasses default text rendering, validation and copying, which they override. Equality rests
 * on exact class, id and type, and hashing on id alone. Parcel support writes the shared fields in
 * a fixed order that the Parcel constructor reads back, and subclasses append their own fields
 * after calling super.
 */
package com.zenbefen.android.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Base metadata object.
 *
 */
public abstract class MetaField implements Parcelable {

    public static final String DEVICE_NAME = "DEVICE NAME";
    public static final String DEVICE_OWNER = "DEVICE OWNER";

    /**
     * Set once; a null type is parceled as -1 and restored as null.
     */
    private final MetaFieldType type;
    private int id;
    private String name;
    private String icon;
    private int[] roleIds = new int[0];
    private boolean isDefault = false;
    private boolean includeInProvision = true;

    public MetaField(MetaFieldType type) {
        this.type = type;
    }

    /**
     * Copies params from metafield. It uses only params possible for displaying.
     */
    public void copy(MetaField metaField) {

    }

    /**
     * The default rendering is an empty string, and validate accepts anything, for subclasses that
     * do not override them.
     */
    public String getAsText(boolean multiline) {
        return "";
    }

    public boolean validate() {
        return true;
    }

    //----------------------------- Getters / Setters ------------------------------------------

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int[] getRoleIds() {
        return roleIds;
    }

    public MetaFieldType getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isIncludeInProvision() {
        return includeInProvision;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    //---------------- implements Parcelable ----------------------------------------------------


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || this.getClass() != o.getClass()) {
            return false;
        } else {
            MetaField metaField = (MetaField) o;
            return this.id != metaField.id ? false : this.type == metaField.type;
        }
    }

    /**
     * Hashes only id, which stays consistent with equals because equal fields always share an id.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.id)});
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly; a null type is encoded as -1.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeByte(this.isDefault ? (byte) 1 : 0);
        dest.writeByte(this.includeInProvision ? (byte) 1 : 0);
        dest.writeIntArray(this.roleIds);
    }

    protected MetaField(Parcel in) {
        int tmpType = in.readInt();
        // The type is restored by ordinal, so reordering MetaFieldType constants changes what
        // parceled data decodes to.
        this.type = tmpType == -1 ? null : MetaFieldType.values()[tmpType];
        this.id = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.isDefault = in.readByte() != 0;
        this.includeInProvision = in.readByte() != 0;
        this.roleIds = in.createIntArray();
    }

}
