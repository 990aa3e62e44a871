/*
 * Represents a time of day as hour, minute and second, where a negative hour marks a special
 * value: NEVER, SUNRISE or SUNSET. The static factories turn seconds since midnight into a Time.
 * That count is read either in a given zone, in UTC shown in a given zone, or in UTC shown in the
 * device zone. The toSeconds methods go the other way and pass the markers through unchanged.
 * intFromString and toSecondsInTZasString share one text form: "sr", "ss", an empty string or
 * digits. The object can be shown as 12- or 24-hour text and sent through an Android Parcel.
 */
package com.zenbefen.android.model.additional;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.util.NumberParser;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDateTime;

public final class Time implements Serializable, Parcelable {

    public static final int NEVER = -1;
    public static final int SUNRISE = -3;
    public static final int SUNSET = -2;

    public static final String PM = "PM";
    public static final String AM = "AM";

    private int sec = 0;
    private int min = 0;
    /**
     * Defaults to NEVER, so new Time() means no time is set.
     */
    private int hour = NEVER;

    public static Time createTimeFromTZ(int secondsInTZ, String tz) {
        int hour;
        int min;
        int sec;

        // Seconds count from today's midnight in tz and are added as elapsed time. So 90000 rolls
        // past midnight to 01:00:00, and on a day with a clock change the wall time is shifted by
        // that change.
        if (secondsInTZ >= 0) {
            DateTime dt = null;
            // An unknown zone ID, or a midnight the zone skips, throws an IllegalArgumentException
            // subtype; the time then becomes NEVER.
            try {
                dt = DateTime.now(DateTimeZone.forID(tz))
                        .withHourOfDay(0)
                        .withMinuteOfHour(0)
                        .withSecondOfMinute(0)
                        .plusSeconds(secondsInTZ);
            } catch (IllegalArgumentException e) {
                AppLogger.logError("Time", "IllegalInstantException2", e);
            }

            if (dt != null) {
                hour = dt.getHourOfDay();
                min = dt.getMinuteOfHour();
                sec = dt.getSecondOfMinute();
                if (hour == 24) {
                    hour = 0;
                }
            } else {
                hour = NEVER;
                min = 0;
                sec = 0;
            }
        } else {
            // Negative input keeps only the two sun markers: -3 gives SUNRISE, -2 gives SUNSET,
            // and any other negative such as -5 gives NEVER.
            hour = secondsInTZ;
            if (hour != SUNRISE && hour != SUNSET) {
                hour = NEVER;
            }
            sec = 0;
            min = 0;
        }
        return new Time(hour, min, sec);
    }

    public static Time createTimeFromUTCtoTZ(int secondsInUTC, String tz) {
        int hour;
        int min;
        int sec;

        if (secondsInUTC >= 0) {
            DateTime dt = null;
            try {
                // Takes seconds after today's UTC midnight and re-expresses that instant in tz, so
                // 3600 with a zone two hours ahead of UTC gives 03:00:00. An unknown tz makes
                // withZone throw, which the catch turns into NEVER.
                dt = DateTime.now(DateTimeZone.UTC)
                        .withHourOfDay(0)
                        .withMinuteOfHour(0)
                        .withSecondOfMinute(0)
                        .plusSeconds(secondsInUTC)
                        .withZone(DateTimeZone.forID(tz));
            } catch (IllegalArgumentException e) {
                AppLogger.logError("Time", "IllegalInstantException2", e);
            }

            if (dt != null) {
                hour = dt.getHourOfDay();
                min = dt.getMinuteOfHour();
                sec = dt.getSecondOfMinute();
                if (hour == 24) {
                    hour = 0;
                }
            } else {
                hour = NEVER;
                min = 0;
                sec = 0;
            }
        } else {
            hour = secondsInUTC;
            if (hour != SUNRISE && hour != SUNSET) {
                hour = NEVER;
            }
            sec = 0;
            min = 0;
        }
        return new Time(hour, min, sec);
    }

    public static Time createTimeFromUTCToDefaultTZ(int secondsInUTC) {
        int hour;
        int min;
        int sec;

        if (secondsInUTC >= 0) {
            DateTime dt = null;
            try {
                // Same as createTimeFromUTCtoTZ but shown in the device's default zone, so the
                // result depends on that device setting.
                dt = DateTime.now(DateTimeZone.UTC)
                        .withHourOfDay(0)
                        .withMinuteOfHour(0)
                        .withSecondOfMinute(0)
                        .plusSeconds(secondsInUTC)
                        .withZone(DateTimeZone.getDefault());
            } catch (IllegalArgumentException e) {
                AppLogger.logError("Time", "IllegalInstantException", e);
            }

            if (dt != null) {
                hour = dt.getHourOfDay();
                min = dt.getMinuteOfHour();
                sec = dt.getSecondOfMinute();
                if (hour == 24) {
                    hour = 0;
                }
            } else {
                hour = NEVER;
                min = 0;
                sec = 0;
            }
        } else {
            hour = secondsInUTC;
            if (hour != SUNRISE && hour != SUNSET) {
                hour = NEVER;
            }
            sec = 0;
            min = 0;
        }
        return new Time(hour, min, sec);
    }

    /**
     * Reads the text form written by toSecondsInTZasString. "sr" and "ss" give the sun markers, an
     * empty string gives NEVER, and other text is parsed with NEVER as the fallback. A null
     * argument throws NullPointerException from the first equals call.
     */
    public static int intFromString(String timeAsString) {
        if (timeAsString.equals("sr")) {
            return SUNRISE;
        } else if (timeAsString.equals("ss")) {
            return SUNSET;
        } else if (!timeAsString.isEmpty()) {
            return NumberParser.parseIntOrDefault(timeAsString, Time.NEVER);
        } else {
            return Time.NEVER;
        }
    }

    public Time() {

    }

    public Time(int h, int m, int s) {
        this.hour = h;
        this.min = m;
        this.sec = s;
    }

    public Time(Time time) {
        this.hour = time.hour;
        this.min = time.min;
        this.sec = time.sec;
    }

    public boolean isSunrise() {
        return (hour == SUNRISE);
    }

    public boolean isSunset() {
        return (hour == SUNSET);
    }

    public boolean isNever() {
        return (hour == NEVER);
    }

    /**
     * Returns this time as seconds after midnight in tz, so 07:30:15 gives 27015. It returns NEVER
     * when tz is unknown or hour is outside 0..23.
     */
    private int convertTimeToTZInt(String tz) {
        DateTimeZone timezone;
        try {
            timezone = DateTimeZone.forID(tz);
        } catch (IllegalArgumentException e) {
            return NEVER;
        }

        DateTime dt = DateTime.now(timezone);
        DateTime dtHour;
        try {
            LocalDateTime ldt = LocalDateTime.now(timezone)
                    .withHourOfDay(hour);

            // If today's clock skips this hour in tz, tomorrow is used instead so that setting the
            // hour does not fail. The check uses the current minute, not min.
            if (timezone.isLocalDateTimeGap(ldt)) {
                dt = dt.plusDays(1);
            }

            dtHour = dt.withHourOfDay(hour);

        } catch (IllegalFieldValueException e) {
            return NEVER;
        }

        // Minute and second are set outside the try, so a value outside 0..59 throws
        // IllegalFieldValueException to the caller instead of yielding NEVER.
        return dtHour.withMinuteOfHour(min)
                .withSecondOfMinute(sec).getSecondOfDay();
    }

    /**
     * Like convertTimeToTZInt, but reads the second of day after moving to UTC. So 01:00:00 in a
     * zone two hours ahead gives 23:00 UTC, that is 82800.
     */
    private int convertTimeToUTCInt(String tz) {
        DateTimeZone timezone;
        try {
            timezone = DateTimeZone.forID(tz);
        } catch (IllegalArgumentException e) {
            return NEVER;
        }

        DateTime dt = DateTime.now(timezone);
        DateTime dtHour;
        try {
            LocalDateTime ldt = LocalDateTime.now(timezone)
                    .withHourOfDay(hour);

            if (timezone.isLocalDateTimeGap(ldt)) {
                dt = dt.plusDays(1);
            }

            dtHour = dt.withHourOfDay(hour);

        } catch (IllegalFieldValueException e) {
            return NEVER;
        }

        return dtHour.withMinuteOfHour(min)
                .withSecondOfMinute(sec)
                .toDateTime(DateTimeZone.UTC)
                .getSecondOfDay();
    }

    /**
     * Serialize hh:mm:ss time to seconds in utc.
     * If times sunrise or sunset static values are returned.
     *
     * @return seconds since 00:00:00
     */
    public int toSecondsInUTC() {
        int secondsInUTC;
        // Any negative hour is returned as is, not just the three markers; clock times are read in
        // the device's default zone.
        if (hour >= 0) {
            DateTimeZone timezone = DateTimeZone.getDefault();

            DateTime dt = DateTime.now(timezone);
            DateTime dtUTC;
            // Unlike the private converters, nothing is caught here, so an hour above 23 or a
            // minute or second out of range throws.
            LocalDateTime ldt = LocalDateTime.now(timezone)
                    .withHourOfDay(hour);

            if (timezone.isLocalDateTimeGap(ldt)) {
                dt = dt.plusDays(1);
            }

            dtUTC = dt.withHourOfDay(hour)
                    .withMinuteOfHour(min)
                    .withSecondOfMinute(sec)
                    .toDateTime(DateTimeZone.UTC);
            secondsInUTC = dtUTC.getSecondOfDay();
        } else {
            secondsInUTC = hour;
        }
        return secondsInUTC;
    }

    /**
     * Serialize hh:mm:ss time to seconds in utc.
     * If times sunrise or sunset static values are returned.
     *
     * @return seconds since 00:00:00
     */
    public int toSecondsInUTC(String timezoneID) {
        // Only the three markers pass through. Any other negative hour reaches
        // convertTimeToUTCInt, where setting the hour fails and NEVER is returned.
        if (hour == SUNRISE || hour == SUNSET || hour == NEVER) {
            return hour;
        }
        return convertTimeToUTCInt(timezoneID);
    }

    /**
     * Serialize hh:mm:ss time to seconds in given tz
     * If times sunrise or sunset static values are returned.
     *
     * @return seconds since 00:00:00
     */
    public int toSecondsInTZ(String tz) {
        if (hour == SUNRISE || hour == SUNSET || hour == NEVER) {
            return hour;
        }
        return convertTimeToTZInt(tz);
    }

    /**
     * Serialize hh:mm:ss time to seconds in given tz
     * If times sunrise or sunset static values are returned.
     *
     * @return time representation in seconds as string
     */
    public String toSecondsInTZasString(String tz) {
        // The marker strings match what intFromString reads back, so text written here parses to
        // the same marker.
        switch (hour) {
            case SUNSET:
                return "ss";
            case SUNRISE:
                return "sr";
            case NEVER:
                return "";
            default:
                return String.valueOf(convertTimeToTZInt(tz));
        }
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    /**
     * The 12-hour form appends AM or PM with no space: hour 0 gives 12AM, 12 gives 12PM and 13
     * becomes 01PM, so 13:05:09 with seconds prints 01:05:09PM. Hours below 10 are zero-padded in
     * both forms.
     */
    public String toString(boolean is24Hours, boolean withSeconds) {
        if (isNever()) {
            return withSeconds ? "--:--:--" : "--:--";
        } else if (isSunrise()) {
            return "sunrise";
        } else if (isSunset()) {
            return "sunset";
        }

        StringBuilder time = new StringBuilder();
        boolean isAM = true;

        if (is24Hours) {
            if (hour < 10) {
                time.append('0');
            }
            time.append(hour);
        } else {
            if (hour == 0) {
                time.append("12");
            } else if (hour < 12) {
                if (hour < 10) {
                    time.append('0');
                }
                time.append(hour);
            } else {
                isAM = false;
                if (hour == 12) {
                    time.append("12");
                } else {
                    int h = hour - 12;
                    if (h < 10) {
                        time.append('0');
                    }
                    time.append(h);
                }
            }
        }
        time.append(':');

        if (min < 10) {
            time.append('0');
        }
        time.append(min);

        if (withSeconds) {
            time.append(':');
            if (sec < 10) {
                time.append('0');
            }
            time.append(sec);
        }

        if (!is24Hours) {
            if (isAM) {
                time.append(AM);
            } else {
                time.append(PM);
            }
        }

        return time.toString();
    }

    @Override
    public String toString() {
        // Default text is 12-hour with seconds.
        return toString(false, true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The written order hour, min, sec must match the reading order in the Parcel constructor.
        dest.writeInt(hour);
        dest.writeInt(min);
        dest.writeInt(sec);
    }

    private Time(Parcel in) {
        this.hour = in.readInt();
        this.min = in.readInt();
        this.sec = in.readInt();
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild a Time from a Parcel.
     */
    public static final Creator<Time> CREATOR = new Creator<Time>() {
        public Time createFromParcel(Parcel in) {
            return new Time(in);
        }

        public Time[] newArray(int size) {
            return new Time[size];
        }
    };
}
