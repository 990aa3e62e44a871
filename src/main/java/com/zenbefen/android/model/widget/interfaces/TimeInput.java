/*
 * Models a one-pin time-input widget that holds a start time, a stop time, a timezone id and a set
 * of days, along with a display format and four permission flags. Hardware values arrive through
 * the five-argument setValue. It splits the message into tokens, parses start and stop with
 * Time.intFromString, takes the timezone as given, collects unique days, and then stores the raw
 * string through the one-argument setValue. An empty value clears the schedule instead. The
 * timezone starts as the device's default zone, and checkAndFix and refresh put it back to that
 * zone. isChanged counts any enabled flag, a non-default format or a non-default timezone as a
 * change before asking the parent.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.RefreshableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.TimeZone;

import org.apache.commons.lang3.ArrayUtils;

public final class TimeInput extends ColorOnePinWidget implements RefreshableWidget {

    /**
     * Index 0 is the fallback used wherever format is null. A format containing "aa" counts as
     * 12-hour, and one containing "ss" counts as showing seconds.
     */
    public static final String[] TIME_FORMATS = {
            "HH:mm",
            "HH:mm:ss",
            "HH:mm - aa",
            "HH:mm:ss - aa"
    };
    public static final String DAYS_DELIMITER = ",";
    private int[] days = new int[0];
    /**
     * -1 marks an unset start or stop time, and clear restores it.
     */
    private int startAt = -1;
    private int stopAt = -1;

    private String format = TIME_FORMATS[0];
    private String tzName = TimeZone.getDefault().getID();

    private boolean isStartStopAllowed;
    private boolean isDayOfWeekAllowed;
    private boolean isSunsetSunriseAllowed;
    private boolean isTimezoneAllowed;

    public TimeInput() {
        super(WidgetType.TIME_INPUT);
    }

    @Override
    public boolean checkAndFix() {
        boolean hasChanges = false;
        // TextUtils.isEmpty is true for null as well as "", so a missing timezone is also replaced
        // and reported as a change.
        if (TextUtils.isEmpty(tzName)) {
            tzName = TimeZone.getDefault().getID();
            hasChanges = true;
        }

        return hasChanges;
    }

    @Override
    public void clear() {
        super.clear();
        startAt = -1;
        stopAt = -1;
        days = new int[0];
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof TimeInput) {
            TimeInput srcWidget = (TimeInput) widget;
            // The days array is assigned by reference, so both widgets share one array object
            // until either one assigns a new array.
            this.days = srcWidget.days;
            this.startAt = srcWidget.startAt;
            this.stopAt = srcWidget.stopAt;
            this.format = srcWidget.format;
            this.tzName = srcWidget.tzName;
            this.isStartStopAllowed = srcWidget.isStartStopAllowed;
            this.isDayOfWeekAllowed = srcWidget.isDayOfWeekAllowed;
            this.isSunsetSunriseAllowed = srcWidget.isSunsetSunriseAllowed;
            this.isTimezoneAllowed = srcWidget.isTimezoneAllowed;
        }
    }

    public int[] getDays() {
        return days;
    }

    /**
     * A null format is replaced with the default and stored, so this getter never returns null.
     */
    public String getFormat() {
        if (format == null) {
            this.format = TIME_FORMATS[0];
        }
        return format;
    }

    public int getStartAt() {
        return startAt;
    }

    public int getStopAt() {
        return stopAt;
    }

    public String getTzName() {
        return tzName;
    }

    public boolean is24HourFormat() {
        if (format == null) {
            format = TIME_FORMATS[0];
        }
        // For example, "HH:mm - aa" contains "aa", so this returns false, while "HH:mm:ss" returns
        // true.
        return !format.contains("aa");
    }

    @Override
    public boolean isChanged(Project project) {
        if (isDayOfWeekAllowed()
                || isSunsetSunriseAllowed()
                || isStartStopAllowed()
                || isTimezoneAllowed()) {
            return true;
        }
        // Going through getFormat means a null format is first set to the default and so counts as
        // unchanged.
        if (!TextUtils.equals(getFormat(), TIME_FORMATS[0])) {
            return true;
        }
        TimeZone defaultTz = TimeZone.getDefault();
        if (!TextUtils.equals(getTzName(), defaultTz.getID())) {
            return true;
        }
        return super.isChanged(project);
    }

    public boolean isDayOfWeekAllowed() {
        return isDayOfWeekAllowed;
    }

    public boolean isSecondsAllowed() {
        if (format == null) {
            format = TIME_FORMATS[0];
        }
        return format.contains("ss");
    }

    public boolean isStartStopAllowed() {
        return isStartStopAllowed;
    }

    public boolean isSunsetSunriseAllowed() {
        return isSunsetSunriseAllowed;
    }

    public boolean isTimezoneAllowed() {
        return isTimezoneAllowed;
    }

    @Override
    public boolean refresh(User user, Project project) {
        // Any stored id that differs from the current default zone is overwritten, so a timezone
        // set by setTzName or setValue does not survive a refresh. The method returns true only
        // when that overwrite happens.
        String defaultTZId = TimeZone.getDefault().getID();
        if (!TextUtils.equals(defaultTZId, tzName)) {
            tzName = TimeZone.getDefault().getID();
            return true;
        }

        return false;
    }

    public void setDayOfWeekAllowed(boolean dayOfWeekAllowed) {
        isDayOfWeekAllowed = dayOfWeekAllowed;
    }

    public void setDays(int[] days) {
        this.days = days;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setStartAt(int startAt) {
        this.startAt = startAt;
    }

    public void setStartStopAllowed(boolean startStopAllowed) {
        isStartStopAllowed = startStopAllowed;
    }

    public void setStopAt(int stopAt) {
        this.stopAt = stopAt;
    }

    public void setSunsetSunriseAllowed(boolean sunsetSunriseAllowed) {
        isSunsetSunriseAllowed = sunsetSunriseAllowed;
    }

    public void setTimezoneAllowed(boolean timezoneAllowed) {
        isTimezoneAllowed = timezoneAllowed;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // super.setValue runs first so the empty value is stored, and then clear also resets
        // start, stop and days.
        if (TextUtils.isEmpty(value)) {
            clear();
        }
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pin, String value, boolean usePWM) {
        if (TextUtils.isEmpty(value)) {
            setValue(value);
            return;
        }

        // expected tokens: start, stop, timezone and optionally a list of days
        String[] tokens = HardwareMessage.split(value);
        // With fewer than three tokens the method returns early, so start, stop, timezone, days
        // and the stored value all keep their earlier contents.
        if (tokens.length < 3) {
            return;
        }

        this.startAt = Time.intFromString(tokens[0]);
        this.stopAt = Time.intFromString(tokens[1]);
        this.tzName = tokens[2];
        // days is reset before parsing, so days from an earlier message do not carry over when the
        // fourth token is missing or empty.
        this.days = new int[0];
        if (tokens.length >= 4 && !TextUtils.isEmpty(tokens[3])) {
            String[] daysStr = tokens[3].split(DAYS_DELIMITER);
            for (final String dayStr : daysStr) {
                // Entries that fail to parse become -1 and are skipped, and repeated days are
                // added only once. For example, "1,1,x,3" yields [1, 3].
                int day = NumberParser.parseIntOrDefault(dayStr, -1);
                if (day != -1 && !ArrayUtils.contains(days, day)) {
                    days = ArrayUtils.add(days, day);
                }
            }
        }

        // The raw string is stored only after the fields are parsed. Because value is non-empty
        // here, the one-argument setValue does not call clear.
        setValue(value);
    }

    @Override
    public String toString() {
        return "TimeInput{"
                + "days=" + ArrayUtils.toString(days)
                + ", startAt=" + startAt
                + ", stopAt=" + stopAt
                + ", tzName=" + tzName
                + ", format='" + format + '\''
                + ", isStartStopAllowed=" + isStartStopAllowed
                + ", isDayOfWeekAllowed=" + isDayOfWeekAllowed
                + ", isSunsetSunriseAllowed=" + isSunsetSunriseAllowed
                + ", isTimezoneAllowed=" + isTimezoneAllowed
                + '}';
    }

}
