/*
 * Holds the settings of a one-pin switch widget: a low/high value pair serialized as "min" and
 * "max", plus handle, on-background and off-background colors. initTheme() seeds the three colors
 * from a theme, and changeTheme() leaves them alone and queues nothing. isChanged() looks only at
 * the value range, and isHigh() compares the current value with high.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parameters of 'Switch' widget.
 */
public class Switch extends OnePinWidget implements ThemableWidget {

    /**
     * The colors are Color objects changed through set() and exposed as ints through getInt().
     */
    private Color offBackgroundColor = new Color();
    private Color onBackgroundColor = new Color();
    private Color handleColor = new Color();
    @SerializedName("min")
    private float low = 0;
    @SerializedName("max")
    private float high = 1;

    public Switch() {
        super(WidgetType.SWITCH);
    }

    public int getHandleColor() {
        return handleColor.getInt();
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public int getOffBackgroundColor() {
        return offBackgroundColor.getInt();
    }

    public int getOnBackgroundColor() {
        return onBackgroundColor.getInt();
    }

    /**
     * The handle gets the theme's default switch color, the on background the primary color, and
     * the off background the light color.
     */
    public void initTheme(AppTheme theme) {
        this.handleColor.set(theme.getDefaultColor(WidgetType.SWITCH));
        this.onBackgroundColor.set(theme.getPrimaryColor());
        this.offBackgroundColor.set(theme.getLightColor());
    }

    @Override
    public boolean isChanged(Project project) {
        // Only the range counts here: any low other than 0 or high other than 1 marks a change.
        // The colors are not compared, so otherwise the superclass decides.
        return low != 0.0F || high != 1.0F || super.isChanged(project);
    }

    public boolean isHigh() {
        // Unlike the button variants, there is no int truncation: value "1.0" with high 1 is high,
        // "1.5" is not. A value the parser cannot read falls back to low, so it reads as high only
        // when low equals high.
        return Float.compare(high, NumberParser.parseFloatOrDefault(getValue(), low)) == 0;
    }

    public void setHandleColor(int handleColor) {
        this.handleColor.set(handleColor);
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public void setOffBackgroundColor(int offBackgroundColor) {
        this.offBackgroundColor.set(offBackgroundColor);
    }

    public void setOnBackgroundColor(int onBackgroundColor) {
        this.onBackgroundColor.set(onBackgroundColor);
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck, List<ServerAction> actions, int projectId) {
        return false;
    }

}
