/*
 * Extends the daily report settings with a day-of-week number. The number is written to the parcel
 * as one int after all DailyReportType fields and is read back in the same order by the private
 * Parcel constructor.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportType;

public class WeeklyReportType extends DailyReportType {

    /**
     * Defaults to 1; the value is stored and parceled as given, with no range check in this class.
     */
    public int dayOfTheWeek = 1;

    public WeeklyReportType() {
        super(ReportType.Type.WEEKLY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(this.dayOfTheWeek);
    }

    private WeeklyReportType(Parcel in) {
        super(in);

        this.dayOfTheWeek = in.readInt();
    }

    public static final Parcelable.Creator<WeeklyReportType> CREATOR =
            new Parcelable.Creator<WeeklyReportType>() {
                @Override
                public WeeklyReportType createFromParcel(Parcel source) {
                    return new WeeklyReportType(source);
                }

                @Override
                public WeeklyReportType[] newArray(int size) {
                    return new WeeklyReportType[size];
                }
            };
}
