/*
 * Keeps the time zone ID of a real-time clock widget and derives a time from it. The constructor
 * and refresh both take the device's default zone, and checkAndFix fills in an empty ID. isChanged
 * reports a change whenever the stored ID differs from the device zone. getTime turns the current
 * wall-clock time in the stored zone into seconds.
 */
package com.zenbefen.android.model.widget.other;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.RefreshableWidget;
import com.zenbefen.android.model.widget.Widget;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public final class RTC extends ColorNoPinWidget implements RefreshableWidget {

    private String tzName;

    public RTC() {
        super(WidgetType.RTC);
        tzName = TimeZone.getDefault().getID();
    }

    @Override
    public boolean checkAndFix() {
        // Both null and "" trigger the reset; the method returns true only when it actually filled
        // in the ID.
        if (TextUtils.isEmpty(this.tzName)) {
            tzName = TimeZone.getDefault().getID();
            return true;
        }
        return false;
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        if (widget instanceof RTC) {
            RTC you = (RTC) widget;
            this.tzName = you.tzName;
        }
    }

    public long getTime() {
        // A null ID falls back to the device zone, but an empty string is passed on unchanged.
        String tzName = this.tzName != null ? this.tzName : TimeZone.getDefault().getID();
        // Takes the current local date-time in tzName and reads those same fields as UTC, so the
        // result is local wall time in seconds. For example, 12:00 in a zone at UTC+2 gives the
        // epoch seconds of 12:00 UTC. DateTimeZone.forID throws for an ID it does not recognise.
        return LocalDateTime.now(DateTimeZone.forID(tzName)).toDateTime(DateTimeZone.UTC).getMillis() / 1000;
    }

    public String getTzName() {
        return tzName;
    }

    @Override
    public boolean isChanged(Project project) {
        // A null zone, or any zone other than the device's current default, counts as a change, so
        // moving the device to another zone marks the widget as changed.
        if (tzName == null) {
            return true;
        }
        TimeZone localTimeZone = TimeZone.getDefault();
        if (!TextUtils.equals(tzName, localTimeZone.getID())) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public boolean refresh(User user, Project project) {
        boolean isChanged = false;
        // Returns true only when the stored ID really changes, so calling it again with the same
        // device zone returns false.
        if (!TextUtils.equals(TimeZone.getDefault().getID(), tzName)) {
            tzName = TimeZone.getDefault().getID();
            isChanged = true;
        }

        return isChanged;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

}
