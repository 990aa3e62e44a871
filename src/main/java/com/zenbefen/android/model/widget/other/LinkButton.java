/*
 * Holds a link button widget: a URL, an on state and an off state, edge shape, style, font size
 * and browser display flags. initTheme seeds the four state colours from a theme. changeTheme
 * remaps those colours when the theme changes and queues one server action for each colour that
 * moves. copy mirrors every setting from another LinkButton, and isChanged compares each setting
 * with its field default before passing the check to the base class.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public class LinkButton extends NoPinWidget implements ThemableWidget {

    public static final String DEFAULT_TITLE = "Link";

    /**
     * These two state objects belong to this widget; copy fills them in place instead of
     * reassigning them, so references returned by the getters keep pointing at this widget's
     * states.
     */
    private StyledButton.ButtonState onButtonState = new StyledButton.ButtonState();
    private StyledButton.ButtonState offButtonState = new StyledButton.ButtonState();

    /**
     * ROUNDED, SOLID and MEDIUM are the baselines that isChanged compares against, so changing a
     * default here also changes what counts as modified.
     */
    private StyledButton.Edge edge = StyledButton.Edge.ROUNDED;
    private StyledButton.ButtonStyle buttonStyle = StyledButton.ButtonStyle.SOLID;
    private FontSize fontSize = FontSize.MEDIUM;

    private String url;
    private boolean lockSize = false;
    private boolean allowInBrowser = false;
    private boolean showAddressBar = false;
    /**
     * This is the only flag that defaults to true, so isChanged treats false as a change.
     */
    private boolean showNavigationBar = true;

    public LinkButton() {
        super(WidgetType.LINK_BUTTON);
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck,
                               List<ServerAction> actions, int projectId) {
        // Set when at least one of the four colours is remapped; it stays false if the mapper
        // returns every colour unchanged.
        boolean isChanged = false;

        // Colours are remapped only for a deep theme check. Otherwise nothing changes,
        // no commands are added, and false is returned.
        if (deepThemeCheck) {
            final int widgetId = getId();

            // Each colour is checked on its own, and an action is queued only when the mapper
            // gives a different value. If the on-state background already suits the new theme, at
            // most three actions are added.
            int newColor = ThemeColorMapper.mapColorForTheme(onButtonState.getBackgroundColor(), oldTheme, newTheme);
            if (newColor != onButtonState.getBackgroundColor()) {
                onButtonState.setBackgroundColor(newColor);
                // Every queued command uses the same projectId. The property names onBackColor,
                // onColor, offBackColor and offColor identify which colour changed.
                actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, widgetId,
                        "onBackColor", newColor));
                isChanged = true;
            }
            // newColor is reused for each check; every comparison reads the current value before
            // overwriting it, so the model and the queued command agree.
            newColor = ThemeColorMapper.mapColorForTheme(onButtonState.getTextColor(), oldTheme, newTheme);
            if (newColor != onButtonState.getTextColor()) {
                onButtonState.setTextColor(newColor);
                actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, widgetId,
                        "onColor", newColor));
                isChanged = true;
            }

            // The off state is remapped the same way, but under its own property names, so server
            // commands for the on state and the off state stay distinct.
            newColor = ThemeColorMapper.mapColorForTheme(offButtonState.getBackgroundColor(), oldTheme, newTheme);
            if (newColor != offButtonState.getBackgroundColor()) {
                offButtonState.setBackgroundColor(newColor);
                actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, widgetId,
                        "offBackColor", newColor));
                isChanged = true;
            }
            newColor = ThemeColorMapper.mapColorForTheme(offButtonState.getTextColor(), oldTheme, newTheme);
            if (newColor != offButtonState.getTextColor()) {
                offButtonState.setTextColor(newColor);
                actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, widgetId,
                        "offColor", newColor));
                isChanged = true;
            }
        }

        return isChanged;
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        if (widget instanceof LinkButton) {
            LinkButton you = (LinkButton) widget;
            this.url = you.url;
            // The existing ButtonState instances are filled from the source, so this widget keeps
            // its own objects.
            this.onButtonState.copy(you.onButtonState);
            this.offButtonState.copy(you.offButtonState);

            this.fontSize = you.fontSize;
            this.edge = you.edge;
            this.buttonStyle = you.buttonStyle;
            this.lockSize = you.lockSize;

            // The browser display flags are copied together with the layout fields, so a copied
            // widget passes the same isChanged checks as its source.
            this.showAddressBar = you.showAddressBar;
            this.showNavigationBar = you.showNavigationBar;
            this.allowInBrowser = you.allowInBrowser;
        }
    }

    public StyledButton.ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    public StyledButton.Edge getEdge() {
        return edge;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public StyledButton.ButtonState getOffButtonState() {
        return offButtonState;
    }

    public StyledButton.ButtonState getOnButtonState() {
        return onButtonState;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Both states take the theme's default link-button colour as background, and their text
     * colours are opposite. On a light theme the on text gets the dark colour and the off text the
     * light colour; on a dark theme this is reversed.
     */
    public void initTheme(AppTheme theme) {
        int color = theme.getDefaultColor(WidgetType.LINK_BUTTON);

        onButtonState.setBackgroundColor(color);
        int rightTextColor = theme.isLight() ? theme.getDarkColor() : theme.getLightColor();
        onButtonState.setTextColor(rightTextColor);

        offButtonState.setBackgroundColor(color);
        rightTextColor = theme.isLight() ? theme.getLightColor() : theme.getDarkColor();
        offButtonState.setTextColor(rightTextColor);
    }

    public boolean isAllowInBrowser() {
        return allowInBrowser;
    }

    @Override
    public boolean isChanged(Project project) {
        // Setting showAddressBar, lockSize or allowInBrowser, or clearing showNavigationBar, counts
        // as changed without looking further.
        if (showAddressBar || !showNavigationBar || lockSize || allowInBrowser) {
            return true;
        }
        // Each remaining check returns true as soon as a field differs from its declared default.
        if (fontSize != FontSize.MEDIUM) {
            return true;
        }
        if (edge != StyledButton.Edge.ROUNDED) {
            return true;
        }
        if (buttonStyle != StyledButton.ButtonStyle.SOLID) {
            return true;
        }

        // A change reported by either state object is enough.
        if (onButtonState.isChanged() || offButtonState.isChanged()) {
            return true;
        }

        // Reached only when every field above holds its default; url is never compared, so a URL
        // alone leaves the answer to the base class.
        return super.isChanged(project);
    }

    public boolean isLockSize() {
        return lockSize;
    }

    public boolean isShowAddressBar() {
        return showAddressBar;
    }

    public boolean isShowNavigationBar() {
        return showNavigationBar;
    }

    public void setAllowInBrowser(boolean allowInBrowser) {
        this.allowInBrowser = allowInBrowser;
    }

    public void setButtonStyle(StyledButton.ButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public void setEdge(StyledButton.Edge edge) {
        this.edge = edge;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setLockSize(boolean lockSize) {
        this.lockSize = lockSize;
    }

    public void setShowAddressBar(boolean showAddressBar) {
        this.showAddressBar = showAddressBar;
    }

    public void setShowNavigationBar(boolean showNavigationBar) {
        this.showNavigationBar = showNavigationBar;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
