/*
 * Concrete pinless widget that carries a theme color, stored in a mutable Color object and exposed
 * as an int, together with a flag telling whether the color is still the default. Recoloring on a
 * theme switch is delegated to WidgetColorThemer; the outcome decides whether a server action is
 * queued. copy lets the base class copy first and then overlays color state.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public class ColorNoPinWidget extends NoPinWidget implements ColorWidget {

    private Color color = new Color();

    private boolean isDefaultColor = true;

    public ColorNoPinWidget(WidgetType type) {
        super(type);
        setDefaultColor(true);
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck, List<ServerAction> actions, int projectId) {
        // A color-change action goes into actions only when the themer changed the color.
        // Returning true then tells the caller that an action was added.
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

        // A source that is not a ColorWidget has no color, so this widget keeps its current color
        // and default flag.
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
     * Writes only the color; isDefaultColor keeps its previous value.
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
