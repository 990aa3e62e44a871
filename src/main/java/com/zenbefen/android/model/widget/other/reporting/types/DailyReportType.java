/*
 * Holds the scheduling values of a daily report: an atTime value, a duration choice and a
 * start/end timestamp pair. These are written into an Android Parcel after the fields that
 * ReportType writes. The Parcel constructor reads them back in the same order, so writeToParcel
 * and that constructor must change together. The weekly and monthly subclasses append their own
 * fields after these.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportDuration;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.google.gson.annotations.SerializedName;

public class DailyReportType extends ReportType {

    public long atTime = 0L;

    @SerializedName("durationType")
    public ReportDuration duration = ReportDuration.CUSTOM;
    public long startTs = 0L;
    public long endTs = 0L;

    /**
     * Package-private so that subclasses can pass their own Type, such as WEEKLY or MONTHLY.
     */
    DailyReportType(ReportType.Type type) {
        super(type);
    }

    public DailyReportType() {
        this(Type.DAILY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(atTime);
        // A null duration is written as -1 and any other value as its enum ordinal, so reordering
        // the ReportDuration constants changes how parcels already written are read.
        dest.writeInt(duration == null ? -1 : duration.ordinal());
        dest.writeLong(startTs);
        dest.writeLong(endTs);
    }

    DailyReportType(Parcel in) {
        super(in);

        this.atTime = in.readLong();
        int tmpDurationT = in.readInt();
        // -1 maps back to null; any other number indexes ReportDuration.values(), so 0 gives the
        // first constant.
        this.duration = tmpDurationT == -1 ? null : ReportDuration.values()[tmpDurationT];
        this.startTs = in.readLong();
        this.endTs = in.readLong();
    }

    public static final Parcelable.Creator<DailyReportType> CREATOR = new Parcelable.Creator<DailyReportType>() {
        @Override
        public DailyReportType createFromParcel(Parcel source) {
            return new DailyReportType(source);
        }

        @Override
        public DailyReportType[] newArray(int size) {
            return new DailyReportType[size];
        }
    };
}
