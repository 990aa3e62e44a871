/*
 * Combines a ranged one-pin widget with a single theme color, stored in a Color object and read as
 * an int, and a flag marking whether that color is still the default. WidgetColorThemer applies
 * theme changes; a color-change server action is queued only when it reports that the color
 * changed. copy takes the color and flag from any ColorWidget source after the parent copy.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public class ColorRangedOnePinWidget extends RangedOnePinWidget implements ColorWidget {

    private Color color = new Color();

    private boolean isDefaultColor = true;

    public ColorRangedOnePinWidget(WidgetType type) {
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
     * The color comes from the theme's default for this widget type; the default flag is not
     * changed.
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
