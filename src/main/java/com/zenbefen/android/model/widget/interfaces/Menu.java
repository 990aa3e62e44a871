/*
 * Models a one-pin menu widget with a list of labels, a hint, a font size and an icon color on top
 * of the inherited main color. Labels are set directly or through the LABELS property, which
 * splits the incoming text with HardwareMessage.split. changeTheme remaps the icon color and the
 * main color and queues at most one server action per call: a full update when the icon color
 * changed, otherwise a color-only action. isChanged reports whether anything differs from a
 * freshly built menu.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WidgetColorThemer;
import com.zenbefen.android.themes.AppTheme;

import java.util.Arrays;
import java.util.List;

public class Menu extends ColorOnePinWidget {

    public static final String DEFAULT_HINT = "Choose...";

    public static final int MIN_COUNT = 2;

    /**
     * Has no default, so it starts null.
     */
    private String hint;

    private FontSize fontSize = FontSize.MEDIUM;
    private Color iconColor = new Color();

    /**
     * Starts with two empty labels, matching MIN_COUNT, which is the shape isChanged treats as
     * unchanged.
     */
    private String[] labels = new String[] {"", ""};

    public Menu() {
        super(WidgetType.MENU);
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme,
                               AppTheme newTheme,
                               boolean deepThemeCheck,
                               List<ServerAction> actions,
                               int projectId) {
        // Both colors are updated before the full UpdateWidgetAction is queued at the end, so that
        // update is added after the main color has also been applied.
        boolean isChanged = false;

        //icon
        boolean isIconChanged = false;
        int newColor = ThemeColorMapper.mapColorForTheme(iconColor.getInt(), oldTheme, newTheme);
        if (newColor != iconColor.getInt()) {
            iconColor.set(newColor);
            isChanged = true;
            isIconChanged = true;
        }

        if (WidgetColorThemer.applyThemeColor(this, oldTheme, newTheme, deepThemeCheck)) {
            isChanged = true;
            if (!isIconChanged) {
                actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, getId(), getColor()));
            }
        }

        if (isIconChanged) {
            actions.add(new UpdateWidgetAction(projectId, this));
        }

        return isChanged;
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof Menu) {
            Menu sourceWidget = (Menu) widget;

            // The array is copied so that the two menus never share one labels array.
            this.labels = Arrays.copyOf(sourceWidget.labels, sourceWidget.labels.length);
            this.hint = sourceWidget.hint;
            this.fontSize = sourceWidget.fontSize;
            this.iconColor.set(sourceWidget.iconColor);
        }
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public String getHint() {
        return hint;
    }

    public int getIconColor() {
        return iconColor.getInt();
    }

    public String[] getLabels() {
        return labels;
    }

    @Override
    public void initTheme(AppTheme theme) {
        setColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
        iconColor.set(theme.getDefaultColor(WidgetType.MENU));
    }

    @Override
    public boolean isChanged(Project project) {
        // Any non-empty hint counts as a change, even one equal to DEFAULT_HINT, because the
        // default hint is null here.
        if (!TextUtils.isEmpty(hint)) {
            return true;
        }
        if (fontSize != FontSize.MEDIUM) {
            return true;
        }

        // Only a list of exactly two empty labels counts as default. For example, {"", ""} falls
        // through, {"On", ""} returns true, and a null list or three labels also return true.
        String[] labels = getLabels();
        if (labels != null && labels.length == MIN_COUNT) {
            if (!TextUtils.isEmpty(labels[0]) ||
                    !TextUtils.isEmpty(labels[1])) {
                return true;
            }
        } else {
            return true;
        }

        return super.isChanged(project);
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setIconColor(int iconColor) {
        this.iconColor.set(iconColor);
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    @Override
    public boolean setProperty(WidgetProperty property, String value) {
        if (property == WidgetProperty.LABELS) {
            // The split result replaces the labels with no length check, and the method reports
            // the property as handled. Other properties go to the parent class.
            this.labels = HardwareMessage.split(value);
            return true;
        }
        return super.setProperty(property, value);
    }

}
