/*
 * Models a tab bar widget with an array of labelled tabs, a selected index read from the pin
 * value, and three colors besides the inherited background color. initTheme fills all the colors
 * from a theme, and checkAndFixTheme calls it when any color is still 0, while changeTheme leaves
 * them untouched. isChanged treats the bar as default only while it has exactly two empty labels
 * and no widgets sit on a non-default tab.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;

import java.util.List;

public class Tabs extends ColorOnePinWidget {

    /**
     * Tab id that the constructor gives to the bar itself.
     */
    public static final int NOT_TABS_ID = -1;

    /**
     * Bounds on the tab count. The constructor creates MIN_COUNT tabs, and getTabsCount reports 1
     * for any array shorter than MIN_COUNT.
     */
    public static final int MIN_COUNT = 2;
    public static final int MAX_COUNT = 10;

    public static class Tab {

        String label;

    }

    private Tab[] tabs;

    private Color activeTxtColor = new Color();
    private Color underlineColor = new Color();
    private Color textColor = new Color();

    public Tabs() {
        super(WidgetType.TABS);
        setTabId(NOT_TABS_ID);

        tabs = new Tab[MIN_COUNT];
        for (int i = 0; i < MIN_COUNT; i++) {
            tabs[i] = new Tab();
        }
    }

    @Override
    public boolean checkAndFixTheme(AppTheme newTheme) {
        // A value of 0 in any of the four colors triggers a full reset from the new theme, and the
        // return value of true reports that the reset happened.
        if (getColor() != 0 && getActiveTextColor() != 0
                && getUnderlineColor() != 0 && getTextColor() != 0) {
            return false;
        }

        initTheme(newTheme);
        return true;
    }

    public int getActiveTextColor() {
        return activeTxtColor.getInt();
    }

    public int getSelectedIndex() {
        // The pin value holds the selected index as text. A missing or unparsable value selects
        // the first tab, index 0.
        return NumberParser.parseIntOrDefault(getValue(), 0);
    }

    public Tab[] getTabs() {
        return tabs;
    }

    public int getTabsCount() {
        // A null array or one shorter than MIN_COUNT is reported as one tab, so lengths 0 and 1
        // both give 1.
        if (this.tabs == null || this.tabs.length < MIN_COUNT) {
            return 1;
        }
        return tabs.length;
    }

    public String[] getTabsLabels() {
        int len = tabs.length;
        String[] labels = new String[len];
        for (int i = 0; i < len; i++) {
            labels[i] = tabs[i].label;
        }
        return labels;
    }

    public int getTextColor() {
        return textColor.getInt();
    }

    public int getUnderlineColor() {
        return underlineColor.getInt();
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck,
                               List<ServerAction> actions, int projectId) {
        return false;
    }

    @Override
    public void initTheme(AppTheme newAppTheme) {
        setColor(newAppTheme.parseColor(newAppTheme.header.getBackgroundColor()));

        // All three text-related colors get the same contrasting color: dark on a light theme,
        // light on a dark one.
        int textColor = newAppTheme.isLight() ? newAppTheme.getDarkColor() : newAppTheme.getLightColor();
        this.textColor.set(textColor);
        this.activeTxtColor.set(textColor);
        this.underlineColor.set(textColor);
    }

    @Override
    public boolean isChanged(Project project) {
        String[] labels = getTabsLabels();
        if (labels == null || labels.length != MIN_COUNT
                || !(TextUtils.isEmpty(labels[0]) && TextUtils.isEmpty(labels[1]))) {
            return true;
        }
        // Checks the widgets under this bar's parent for any placed on a non-default tab. If that
        // lookup returns null, the whole project widget list is checked instead.
        WidgetList widgetList = project.getAllChildrenFromParentOf(this);
        if ((widgetList == null ? project.getWidgets() : widgetList).hasWidgetsOnNotDefaultTab()) {
            return true;
        }
        return super.isChanged(project);
    }

    public void setActiveTextColor(int activeTextColor) {
        this.activeTxtColor.set(activeTextColor);
    }

    /**
     * Rebuilds the array with a new Tab for each label, so earlier Tab objects are not reused.
     */
    public void setTabs(String[] labels) {
        tabs = new Tab[labels.length];
        for (int i = 0; i < labels.length; i++) {
            tabs[i] = new Tab();
            tabs[i].label = labels[i];
        }
    }

    public void setTextColor(int textColor) {
        this.textColor.set(textColor);
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor.set(underlineColor);
    }

    public void setTabs(Tab[] tabs) {
        this.tabs = tabs;
    }

}
