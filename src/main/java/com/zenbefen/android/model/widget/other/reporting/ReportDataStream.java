/*
 * Describes one pin a report can include: its index, pin type, optional label and whether it is
 * selected. Equality and hashing use only the index and type, so two streams for the same pin
 * match even with different labels or selection. It moves between Android components as a
 * Parcelable and to JSON with the index under the key "pin".
 */
package com.zenbefen.android.model.widget.other.reporting;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenbefen.android.model.enums.PinType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportDataStream implements Parcelable {

    private static final String DEFAULT_LABEL = "Stream";

    /**
     * -1 marks that no pin is chosen; isPinEmpty treats any negative index the same way.
     */
    @SerializedName("pin")
    public int pinIndex = -1;

    public PinType pinType;

    public String label;

    public boolean isSelected;

    /**
     * Builds a new list of new objects, so changing a copy's label or selection leaves the
     * originals unchanged.
     */
    public static ArrayList<ReportDataStream> copy(List<ReportDataStream> dataStreams) {
        ArrayList<ReportDataStream> copy = new ArrayList<>(dataStreams.size());
        for (ReportDataStream dataStream : dataStreams) {
            copy.add(new ReportDataStream(dataStream));
        }
        return copy;
    }

    public ReportDataStream() {
    }

    public ReportDataStream(int pinIndex, PinType pinType, String label) {
        this.pinIndex = pinIndex;
        this.pinType = pinType;
        this.label = label;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; -1 restores a null pin type,
     * and any other number is an ordinal.
     */
    private ReportDataStream(Parcel in) {
        pinIndex = in.readInt();
        int tmpPintype = in.readInt();
        pinType = tmpPintype == -1 ? null : PinType.values()[tmpPintype];
        label = in.readString();
        isSelected = in.readByte() != 0;
    }

    public ReportDataStream(ReportDataStream source) {
        this.pinIndex = source.pinIndex;
        this.pinType = source.pinType;
        this.label = source.label;
        this.isSelected = source.isSelected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ReportDataStream.class != o.getClass()) {
            return false;
        }

        ReportDataStream that = (ReportDataStream) o;

        if (pinIndex != that.pinIndex) {
            return false;
        }
        return pinType == that.pinType;
    }

    public String getName() {
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        // With a null pin type, index 4 gives "Stream 4". Otherwise the type's code char is joined
        // to the index, so a code of 'X' with index 4 gives "X4".
        if (pinType == null) {
            return String.format(Locale.ENGLISH, "%s %d", DEFAULT_LABEL, pinIndex);
        } else {
            return String.format(Locale.ENGLISH, "%c%d", pinType.code, pinIndex);
        }
    }

    @Override
    public int hashCode() {
        int result = pinIndex;
        result = 31 * result + (pinType != null ? pinType.hashCode() : 0);
        return result;
    }

    public boolean isPinEmpty() {
        return pinIndex < 0 || pinType == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pinIndex);
        // Writes the ordinal, so the writer and reader of the parcel must agree on the order of
        // PinType's constants.
        dest.writeInt(pinType == null ? -1 : pinType.ordinal());
        dest.writeString(label);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<ReportDataStream> CREATOR = new Parcelable.Creator<ReportDataStream>() {
        @Override
        public ReportDataStream createFromParcel(Parcel source) {
            return new ReportDataStream(source);
        }

        @Override
        public ReportDataStream[] newArray(int size) {
            return new ReportDataStream[size];
        }
    };
}
