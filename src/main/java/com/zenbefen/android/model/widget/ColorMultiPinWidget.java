/*
 * Gives a multi-pin widget one theme color, kept in a mutable Color object and read or written as
 * an int, plus a flag saying whether the color is still the default. changeTheme asks
 * WidgetColorThemer to recolor this widget for the theme switch; only when that reports a change
 * does it append a color-change action with the project id, widget id and new color, and return
 * true. copy runs the parent copy first, then takes color and flag from a ColorWidget source.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public abstract class ColorMultiPinWidget extends MultiPinWidget implements ColorWidget {

    private Color color = new Color();

    private boolean isDefaultColor = true;

    public ColorMultiPinWidget(WidgetType type, int pinsCount) {
        super(type, pinsCount);
        setDefaultColor(true);
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck, List<ServerAction> actions, int projectId) {
        boolean isChanged = WidgetColorThemer.applyThemeColor(this, oldTheme, newTheme, deepThemeCheck);
        if (isChanged) {
            actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, this.getId(), getColor()));
            return true;
        }

        return false;
    }

    @Override
    public void copy(Widget srcWidget) {
        super.copy(srcWidget);

        if (srcWidget instanceof ColorWidget) {
            ColorWidget colorSrcWidget = (ColorWidget) srcWidget;
            color.set(colorSrcWidget.getColor());
            isDefaultColor = colorSrcWidget.isDefaultColor();
        }
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    /**
     * Sets the theme's default color for this widget type but leaves the default flag as it is.
     */
    public void initTheme(AppTheme appTheme) {
        setColor(appTheme.getDefaultColor(getType()));
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setColor(int color) {
        this.color.set(color);
    }

    @Override
    public void setDefaultColor(boolean isDefault) {
        this.isDefaultColor = isDefault;
    }

}
