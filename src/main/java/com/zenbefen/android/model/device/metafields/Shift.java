/*
 * A named interval with int from and to bounds that can be parcelled on its own, which lets
 * ShiftMetaField write arrays of it. The private Parcel constructor reads name, from and to in the
 * order writeToParcel writes them. equals and hashCode both use all three fields, so they agree
 * with each other; a null name equals only another null name.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;

public class Shift implements Parcelable {

    private String name;
    private int from;
    private int to;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeInt(this.from);
        out.writeInt(this.to);
    }

    /**
     * Leaves name null and both bounds 0.
     */
    public Shift() {
    }

    public Shift(String name, int from, int to) {
        this.name = name;
        this.from = from;
        this.to = to;
    }

    private Shift(Parcel in) {
        this.name = in.readString();
        this.from = in.readInt();
        this.to = in.readInt();
    }

    public String getName() {
        return name;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public static final Creator<Shift> CREATOR = new Creator<Shift>() {
        public Shift createFromParcel(Parcel source) {
            return new Shift(source);
        }

        public Shift[] newArray(int size) {
            return new Shift[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Shift.class != o.getClass())
            return false;

        Shift shift = (Shift) o;

        if (from != shift.from) return false;
        if (to != shift.to) return false;
        return name != null ? name.equals(shift.name) : shift.name == null;
    }

    @Override
    public int hashCode() {
        // A null name contributes 0; e.g. name null, from 2, to 3 gives (0*31+2)*31+3 = 65.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + from;
        result = 31 * result + to;
        return result;
    }
}
