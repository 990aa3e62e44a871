/*
 * Holds the settings of a GPS trigger widget: whether it fires on enter or on exit, a latitude, a
 * longitude and a radius. NO_LATITUDE and NO_LONGITUDE lie outside the ranges of real coordinates
 * (latitude within ±90, longitude within ±180), and isNotSetuped uses them to spot a trigger with
 * no location. getRequestId and parseRequestId turn a project id and widget id into a dash-joined
 * string and back.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;

import java.util.Locale;

public final class GPSTrigger extends ColorOnePinWidget {

    public static final float NO_LATITUDE = 100;
    public static final float NO_LONGITUDE = 200;
    private static final int DEFAULT_RADIUS = 500;

    private boolean triggerOnEnter = true; // true - enter, false - exit
    private float triggerLat = NO_LATITUDE;
    private float triggerLon = NO_LONGITUDE;
    private int triggerRadius = DEFAULT_RADIUS;

    public GPSTrigger() {
        super(WidgetType.GPS_TRIGGER);
    }

    public static String getRequestId(int projectId, int widgetId) {
        // Locale.ENGLISH keeps ASCII digits. Project 12 with widget 3 gives "12-3", which
        // parseRequestId parses back.
        return String.format(Locale.ENGLISH, "%d-%d", projectId, widgetId);
    }

    public static int[] parseRequestId(String requestId) {
        // Splitting on "-" means a negative id breaks the format. For example, "-1-3" splits into
        // "", "1" and "3", three parts, so the method returns null.
        String[] parts = requestId.split("-");
        if (parts.length != 2) {
            return null;
        }

        // A part that is not a number becomes -1, which leads to null, so "12-x" returns null and
        // -1 cannot serve as a real id.
        int projectId = NumberParser.parseIntOrDefault(parts[0], -1);
        int widgetId = NumberParser.parseIntOrDefault(parts[1], -1);

        return (projectId == -1 || widgetId == -1) ? null : new int[] { projectId, widgetId };
    }

    @Override
    public void copy(Widget from) {
        super.copy(from);
        if (from instanceof GPSTrigger) {
            GPSTrigger that = (GPSTrigger) from;
            this.triggerOnEnter = that.isTriggerOnEnter();
            this.triggerLat = that.getTriggerLat();
            this.triggerLon = that.getTriggerLon();
            this.triggerRadius = that.getTriggerRadius();
        }
    }

    public float getTriggerLat() {
        return triggerLat;
    }

    public float getTriggerLon() {
        return triggerLon;
    }

    public int getTriggerRadius() {
        return triggerRadius;
    }

    @Override
    public boolean isChanged(Project project) {
        // Only the enter/exit flag is compared with its default. Changing only the latitude,
        // longitude or radius falls through to the parent check.
        if (!triggerOnEnter) {
            return true;
        }

        return super.isChanged(project);
    }

    public boolean isNotSetuped() {
        // Compares exactly against the sentinel values. A radius of 0 or less also counts as not
        // set up.
        return Float.compare(triggerLat, NO_LATITUDE) == 0
                || Float.compare(triggerLon, NO_LONGITUDE) == 0
                || Float.compare(triggerRadius, 0) <= 0;
    }

    public boolean isTriggerOnEnter() {
        return triggerOnEnter;
    }

    public void setIsTriggerOnEnter(boolean triggerOnEnter) {
        this.triggerOnEnter = triggerOnEnter;
    }

    public void setTriggerLat(float triggerLat) {
        this.triggerLat = triggerLat;
    }

    public void setTriggerLon(float triggerLon) {
        this.triggerLon = triggerLon;
    }

    public void setTriggerRadius(int triggerRadius) {
        this.triggerRadius = triggerRadius;
    }

    @Override
    public boolean checkAndFixTheme(AppTheme appTheme) {
        return ThemeColorMapper.checkAndFixThemeDefault(this, appTheme);
    }
}
