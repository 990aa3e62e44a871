/*
 * Graph time spans, each built from a step count, a short label, a granularity and a tag. Several
 * spans exist twice at different granularities, and getCounterpart swaps between the members of
 * such a pair. Two preset arrays list period choices, and find gives a period's position in one of
 * them. The remaining switch methods map each period to a label count, a string resource id and
 * date-format patterns.
 */
package com.zenbefen.android.model.enums;

import com.zenbefen.android.StringIds;

public enum GraphPeriod {

    LIVE(1, "Live", GraphGranularityType.SECOND, "LIVE"),

    FIFTEEN_MINUTES(15, "15m", GraphGranularityType.MINUTE, "FIFTEEN_MINUTES"),
    THIRTY_MINUTES(30, "30m", GraphGranularityType.MINUTE, "THIRTY_MINUTES"),
    ONE_HOUR(60, "1h", GraphGranularityType.MINUTE, "ONE_HOUR"),
    THREE_HOURS(60 * 3, "3h", GraphGranularityType.MINUTE, "THREE_HOURS"),
    SIX_HOURS(60 * 6, "6h", GraphGranularityType.MINUTE, "SIX_HOURS"),
    TWELVE_HOURS(60 * 12, "12h", GraphGranularityType.MINUTE, "TWELVE_HOURS"),

    /**
     * Tags do not follow constant names: DAY is tagged N_DAY while DAY_MINUTE is tagged DAY, so a
     * tag and name() are not interchangeable.
     */
    DAY(24, "1d", GraphGranularityType.HOURLY, "N_DAY"),
    DAY_MINUTE(24 * 60, "1d", GraphGranularityType.MINUTE, "DAY"),
    TWO_DAYS(48, "2d", GraphGranularityType.HOURLY, "TWO_DAYS"),
    THREE_DAYS(72, "3d", GraphGranularityType.HOURLY, "N_THREE_DAYS"),
    @Deprecated THREE_DAYS_HOURLY(72, "3d", GraphGranularityType.HOURLY, "THREE_DAYS"),
    WEEK(7, "1w", GraphGranularityType.DAILY, "N_WEEK"),
    WEEK_HOURLY(24 * 7, "1w", GraphGranularityType.HOURLY, "WEEK"),
    TWO_WEEKS(14, "2w", GraphGranularityType.DAILY, "N_TWO_WEEKS"),
    TWO_WEEKS_HOURLY(24 * 14, "2w", GraphGranularityType.HOURLY, "TWO_WEEKS"),
    MONTH(30, "1M", GraphGranularityType.DAILY, "N_MONTH"),
    MONTH_HOURLY(24 * 30, "1M", GraphGranularityType.HOURLY, "MONTH"),
    THREE_MONTHS(3 * 30, "3M", GraphGranularityType.DAILY, "N_THREE_MONTHS"),
    THREE_MONTHS_HOURLY(3 * 30 * 24, "3M", GraphGranularityType.HOURLY, "THREE_MONTHS"),
    SIX_MONTHS(180, "6M", GraphGranularityType.DAILY, "SIX_MONTHS"),
    ONE_YEAR(360, "1Y", GraphGranularityType.DAILY, "ONE_YEAR"),
    /**
     * Labelled all and tagged ALL while its count still covers 360 days of hourly steps.
     */
    @Deprecated ONE_YEAR_HOURLY(360 * 24, "all", GraphGranularityType.HOURLY, "ALL");

    /**
     * Every entry uses MINUTE or HOURLY granularity.
     */
    public static final GraphPeriod[] HISTORY_GRAPH_PERIODS = {ONE_HOUR, SIX_HOURS, DAY_MINUTE, WEEK_HOURLY, MONTH_HOURLY, THREE_MONTHS_HOURLY};

    /**
     * Every constant except the two deprecated ones, in declaration order.
     */
    public static final GraphPeriod[] SUPER_GRAPH_PERIODS = {LIVE,
            FIFTEEN_MINUTES, THIRTY_MINUTES, ONE_HOUR, THREE_HOURS, SIX_HOURS, TWELVE_HOURS,
            DAY, DAY_MINUTE, TWO_DAYS, THREE_DAYS,
            WEEK, WEEK_HOURLY, TWO_WEEKS, TWO_WEEKS_HOURLY,
            MONTH, MONTH_HOURLY, THREE_MONTHS, THREE_MONTHS_HOURLY, SIX_MONTHS,
            ONE_YEAR};

    /**
     * Identity scan returning the first matching index or -1; e.g. find(HISTORY_GRAPH_PERIODS,
     * DAY_MINUTE) is 2 and find(HISTORY_GRAPH_PERIODS, LIVE) is -1. A null array throws
     * NullPointerException.
     */
    public static int find(GraphPeriod[] periods, GraphPeriod graphPeriod) {
        int index = 0;
        for (GraphPeriod testPeriod : periods) {
            if (testPeriod == graphPeriod) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Number of granularity steps the span covers: WEEK is 7 daily steps, WEEK_HOURLY 24*7 = 168
     * hourly steps, ONE_HOUR 60 minute steps.
     */
    public final int count;
    public final String label;
    public final GraphGranularityType granularity;
    public final String tag;

    private GraphPeriod(int count, String label, GraphGranularityType granularity, String tag) {
        this.count = count;
        this.granularity = granularity;
        this.label = label;
        this.tag = tag;
    }

    /**
     * Pairs each of five coarse periods with the finer twin of the same span, e.g. DAY (24 hours)
     * with DAY_MINUTE (1440 minutes), in both directions. Every other period, including THREE_DAYS
     * and ONE_YEAR, gets null.
     */
    public GraphPeriod getCounterpart() {
        switch (this) {
            case DAY:
                return DAY_MINUTE;
            case DAY_MINUTE:
                return DAY;

            case WEEK:
                return WEEK_HOURLY;
            case WEEK_HOURLY:
                return WEEK;

            case TWO_WEEKS:
                return TWO_WEEKS_HOURLY;
            case TWO_WEEKS_HOURLY:
                return TWO_WEEKS;

            case MONTH:
                return MONTH_HOURLY;
            case MONTH_HOURLY:
                return MONTH;

            case THREE_MONTHS:
                return THREE_MONTHS_HOURLY;
            case THREE_MONTHS_HOURLY:
                return THREE_MONTHS;
        }
        return null;
    }

    /**
     * Returns nonzero for exactly the ten periods isForcedLabelsCount marks true and 0 for all
     * others, so a change to one switch needs the same change in the other.
     */
    public int getLabelsCount() {
        switch (this) {
            case WEEK:
            case WEEK_HOURLY:
                return 7;
            case TWO_WEEKS:
            case TWO_WEEKS_HOURLY:
                return 7;
            case THREE_DAYS:
            case THREE_DAYS_HOURLY:
                return 5;
            case SIX_HOURS:
                return 6;
            case TWELVE_HOURS:
                return 12;
            case ONE_YEAR:
            case ONE_YEAR_HOURLY:
                return 12;
        }
        return 0;
    }

    /**
     * Method return period's label StringId
     *
     * @return StringId of period's label
     */
    public int getLabelResId() {
        // Each pair of twin periods shares one string id; the default branch also yields year1, so
        // a constant missing from this switch would show the one-year label.
        switch (this) {
            case LIVE:
                return StringIds.live;
            case FIFTEEN_MINUTES:
                return StringIds.min15;
            case THIRTY_MINUTES:
                return StringIds.min30;
            case ONE_HOUR:
                return StringIds.hour1;
            case THREE_HOURS:
                return StringIds.hour3;
            case SIX_HOURS:
                return StringIds.hour6;
            case TWELVE_HOURS:
                return StringIds.hour12;
            case DAY:
            case DAY_MINUTE:
                return StringIds.day1;
            case TWO_DAYS:
                return StringIds.day2;
            case THREE_DAYS:
            case THREE_DAYS_HOURLY:
                return StringIds.day3;
            case WEEK:
            case WEEK_HOURLY:
                return StringIds.week1;
            case TWO_WEEKS:
            case TWO_WEEKS_HOURLY:
                return StringIds.week2;
            case MONTH:
            case MONTH_HOURLY:
                return StringIds.month1;
            case THREE_MONTHS:
            case THREE_MONTHS_HOURLY:
                return StringIds.month3;
            case SIX_MONTHS:
                return StringIds.month6;
            case ONE_YEAR:
            case ONE_YEAR_HOURLY:
            default:
                return StringIds.year1;
        }
    }

    /**
     * True for the five finer twins from getCounterpart and for the two deprecated constants,
     * THREE_DAYS_HOURLY and ONE_YEAR_HOURLY.
     */
    public boolean isHighResolution() {
        switch (this) {
            case DAY_MINUTE:
            case WEEK_HOURLY:
            case TWO_WEEKS_HOURLY:
            case MONTH_HOURLY:
            case THREE_MONTHS_HOURLY:
            case THREE_DAYS_HOURLY:
            case ONE_YEAR_HOURLY:
                return true;
            default:
                return false;
        }
    }

    public boolean isForcedLabelsCount() {
        switch (this) {
            case WEEK:
            case WEEK_HOURLY:
            case TWO_WEEKS:
            case TWO_WEEKS_HOURLY:
            case THREE_DAYS:
            case THREE_DAYS_HOURLY:
            case SIX_HOURS:
            case TWELVE_HOURS:
            case ONE_YEAR:
            case ONE_YEAR_HOURLY:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for the minute periods, DAY, DAY_MINUTE, TWO_DAYS and both three-day constants; false
     * for LIVE and for every span of a week or more.
     */
    public boolean hasNoDateInFormat() {
        switch (this) {
            case FIFTEEN_MINUTES:
            case THIRTY_MINUTES:
            case ONE_HOUR:
            case THREE_HOURS:
            case DAY:
            case DAY_MINUTE:
            case SIX_HOURS:
            case TWELVE_HOURS:
            case TWO_DAYS:
            case THREE_DAYS:
            case THREE_DAYS_HOURLY:
                return true;
            default:
                return false;
        }
    }

    /**
     * Periods up to two weeks get the time followed by month and day, in 24-hour form or with an
     * am/pm marker, where 14:05 shows as 02:05 PM. LIVE then yields HH:mm:ss and the
     * month-or-longer periods MMM dd, yyyy.
     */
    public String getTimeFormatWithDate(boolean is24HourFormat) {
        switch (this) {
            case FIFTEEN_MINUTES:
            case THIRTY_MINUTES:
            case ONE_HOUR:
            case THREE_HOURS:
            case DAY:
            case DAY_MINUTE:
            case SIX_HOURS:
            case TWELVE_HOURS:
            case TWO_DAYS:
                return is24HourFormat ? "HH:mm, MMM dd" : "hh:mm aa, MMM dd";
            case WEEK:
            case WEEK_HOURLY:
            case TWO_WEEKS:
            case TWO_WEEKS_HOURLY:
            case THREE_DAYS:
            case THREE_DAYS_HOURLY:
                return is24HourFormat ? "HH:mm, MMM dd" : "hh:mm aa, MMM dd";
        }
        // other periods use their plain time format
        return getTimeFormat(is24HourFormat);
    }

    /**
     * Time only for spans up to two days, time with month and day from three days to two weeks, a
     * full date from one month up, and HH:mm:ss for LIVE and any unlisted constant. LIVE and the
     * full-date branch ignore is24HourFormat.
     */
    public String getTimeFormat(boolean is24HourFormat) {
        switch (this) {
            case DAY:
            case DAY_MINUTE:
            case SIX_HOURS:
            case TWELVE_HOURS:
            case TWO_DAYS:
            case FIFTEEN_MINUTES:
            case THIRTY_MINUTES:
            case ONE_HOUR:
            case THREE_HOURS:
                return is24HourFormat ? "HH:mm" : "hh:mm aa";
            case WEEK:
            case WEEK_HOURLY:
            case TWO_WEEKS:
            case TWO_WEEKS_HOURLY:
            case THREE_DAYS:
            case THREE_DAYS_HOURLY:
                return is24HourFormat ? "HH:mm, MMM dd" : "hh:mm aa, MMM dd";
            case MONTH:
            case MONTH_HOURLY:
            case THREE_MONTHS:
            case THREE_MONTHS_HOURLY:
            case ONE_YEAR:
            case SIX_MONTHS:
            case ONE_YEAR_HOURLY:
                return "MMM dd, yyyy";
            case LIVE:
            default:
                return "HH:mm:ss";
        }
    }

    /**
     * Hour only up to two days, weekday and day of month for one and two weeks, month and day from
     * one to six months, and weekday with time for three days. LIVE, the minute periods up to
     * three hours and both one-year constants fall back to getTimeFormat, so ONE_YEAR gets MMM dd,
     * yyyy.
     */
    public String getShortTimeFormat(boolean is24HourFormat) {
        switch (this) {
            case DAY:
            case DAY_MINUTE:
            case SIX_HOURS:
            case TWELVE_HOURS:
            case TWO_DAYS:
                return is24HourFormat ? "HH" : "hh aa";
            case WEEK:
            case WEEK_HOURLY:
            case TWO_WEEKS:
            case TWO_WEEKS_HOURLY:
                return "EEE dd";
            case MONTH:
            case MONTH_HOURLY:
            case THREE_MONTHS:
            case THREE_MONTHS_HOURLY:
            case SIX_MONTHS:
                return "MMM dd";
            case THREE_DAYS:
            case THREE_DAYS_HOURLY:
                return is24HourFormat ? "EEE, HH:mm" : "EEE, hh:mm aa";
        }
        return getTimeFormat(is24HourFormat);
    }
}
