/*
 * Base for report schedules (one-time, daily, weekly or monthly), with the kind kept as a Type
 * constant. Type turns a stored name into a constant, a fresh schedule object, a display label or
 * the schedule class. The abstract class parcels only that constant, as an ordinal or -1 for null.
 */
package com.zenbefen.android.model.widget.other.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.types.DailyReportType;
import com.zenbefen.android.model.widget.other.reporting.types.MonthlyReportType;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.model.widget.other.reporting.types.WeeklyReportType;

public abstract class ReportType implements Parcelable {

    public enum Type {
        ONE_TIME,
        DAILY,
        WEEKLY,
        MONTHLY;

        /**
         * Exact, case-sensitive name match; null or an unknown string gives ONE_TIME.
         */
        public static Type find(String value) {
            for (Type status : values()) {
                if (status.toString().equals(value)) {
                    return status;
                }
            }
            return ONE_TIME;
        }

        public ReportType create() {
            switch (this) {
                // ONE_TIME shares the default branch, so any value not listed also builds a
                // one-time schedule; getLabel and getReportClass use the same grouping.
                case ONE_TIME:
                default:
                    return new OneTimeReportType();
                case DAILY:
                    return new DailyReportType();
                case WEEKLY:
                    return new WeeklyReportType();
                case MONTHLY:
                    return new MonthlyReportType();
            }
        }

        public String getLabel() {
            switch (this) {
                case ONE_TIME:
                default:
                    return "One-Time";
                case DAILY:
                    return "Daily";
                case WEEKLY:
                    return "Weekly";
                case MONTHLY:
                    return "Monthly";
            }
        }

        public Class<? extends ReportType> getReportClass() {
            switch (this) {
                case ONE_TIME:
                default:
                    return OneTimeReportType.class;
                case DAILY:
                    return DailyReportType.class;
                case WEEKLY:
                    return WeeklyReportType.class;
                case MONTHLY:
                    return MonthlyReportType.class;
            }
        }
    }

    private Type type;

    public ReportType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    /**
     * Reads the int written by writeToParcel. A value other than -1 is an ordinal, so the order of
     * Type's constants must match on both sides.
     */
    protected ReportType(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
    }

}
