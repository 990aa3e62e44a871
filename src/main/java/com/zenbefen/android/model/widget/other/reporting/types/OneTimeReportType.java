/*
 * Describes a one-time report by a single range length in milliseconds, picked from five fixed
 * ranges, and maps that range to a localized label. RANGE_VALUES and RANGE_TEXTS are parallel
 * arrays: the position of a range in the first picks its string resource in the second. The range
 * is appended to the parcel after the ReportType fields.
 */
package com.zenbefen.android.model.widget.other.reporting.types;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.widget.other.reporting.ReportType;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

public class OneTimeReportType extends ReportType {

    public static final long RANGE_DAY = TimeUnit.DAYS.toMillis(1);
    public static final long RANGE_WEEK = 7 * RANGE_DAY;
    /**
     * A month is a fixed 30 days here, so RANGE_3MONTH is 90 days and RANGE_6MONTH is 180 days,
     * not calendar months.
     */
    public static final long RANGE_MONTH = 30 * RANGE_DAY;
    public static final long RANGE_3MONTH = 3 * RANGE_MONTH;
    public static final long RANGE_6MONTH = 6 * RANGE_MONTH;

    /**
     * Must stay in the same order as RANGE_TEXTS, entry for entry.
     */
    public static final long[] RANGE_VALUES = new long[] { RANGE_DAY, RANGE_WEEK, RANGE_MONTH, RANGE_3MONTH, RANGE_6MONTH };
    public static final int[] RANGE_TEXTS = new int[] { StringIds.day, StringIds.week, StringIds.month, StringIds.three_month, StringIds.six_month };

    /**
     * Finds rangeMillis by exact match in RANGE_VALUES. For example, RANGE_WEEK gives index 1, so
     * the week text is inserted into the format_report_range string. A value that is not in the
     * list, such as two days, falls back to the day label.
     */
    public static String getRangeText(Context context, long rangeMillis) {
        int rangeIndex = ArrayUtils.indexOf(RANGE_VALUES, rangeMillis);
        if (rangeIndex < 0) {
            //fallback to first option
            rangeIndex = 0;
        }

        return context.getString(StringIds.format_report_range, context.getString(RANGE_TEXTS[rangeIndex]));
    }

    /**
     * Defaults to one day.
     */
    public long rangeMillis = RANGE_DAY;

    public OneTimeReportType() {
        super(Type.ONE_TIME);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(this.rangeMillis);
    }

    private OneTimeReportType(Parcel in) {
        super(in);

        this.rangeMillis = in.readLong();
    }

    public static final Parcelable.Creator<OneTimeReportType> CREATOR =
            new Parcelable.Creator<OneTimeReportType>() {
                @Override
                public OneTimeReportType createFromParcel(Parcel source) {
                    return new OneTimeReportType(source);
                }

                @Override
                public OneTimeReportType[] newArray(int size) {
                    return new OneTimeReportType[size];
                }
            };
}
