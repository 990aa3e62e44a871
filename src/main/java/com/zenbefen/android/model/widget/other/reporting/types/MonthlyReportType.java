/*
 * Extends the daily report settings with a choice of the first or last day of the month. The
 * choice is appended to the parcel after every DailyReportType field. The Parcel constructor runs
 * DailyReportType(Parcel) first and then reads the day choice, which matches the write order.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportType;

public class MonthlyReportType extends DailyReportType {

    public enum DayOfMonth {
        FIRST, LAST
    }

    public DayOfMonth dayOfMonth = DayOfMonth.FIRST;

    public MonthlyReportType() {
        super(ReportType.Type.MONTHLY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // -1 stands for null; otherwise the DayOfMonth ordinal is written, so FIRST is 0 and LAST
        // is 1.
        dest.writeInt(this.dayOfMonth == null ? -1 : this.dayOfMonth.ordinal());
    }

    /**
     * Private; parcels become objects only through CREATOR.
     */
    private MonthlyReportType(Parcel in) {
        super(in);

        int tmpDayOfMonth = in.readInt();
        this.dayOfMonth = tmpDayOfMonth == -1 ? null : DayOfMonth.values()[tmpDayOfMonth];
    }

    public static final Parcelable.Creator<MonthlyReportType> CREATOR =
            new Parcelable.Creator<MonthlyReportType>() {
                @Override
                public MonthlyReportType createFromParcel(Parcel source) {
                    return new MonthlyReportType(source);
                }

                @Override
                public MonthlyReportType[] newArray(int size) {
                    return new MonthlyReportType[size];
                }
            };
}
