/*
 * Adds a theme color to a widget bound to a single pin, held in a Color object and passed around
 * as an int, plus a default-color flag. On a theme switch WidgetColorThemer decides whether the
 * color changes; if it does, a color-change action for this widget and project is appended to the
 * caller's list and true is returned, otherwise the list is untouched and false is returned.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public class ColorOnePinWidget extends OnePinWidget implements ColorWidget {

    private Color color = new Color();

    private boolean isDefaultColor = true;

    public ColorOnePinWidget(WidgetType type) {
        super(type);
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

        // Color and flag are copied only after the base copy, and only from a ColorWidget source.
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
