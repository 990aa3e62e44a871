/*
 * Models a themable one-pin button with separate on and off appearances, each a ButtonState
 * holding text, icon and two colors. Push mode, the low/high pair, font size, edge shape, style
 * and size lock sit beside them. initTheme() seeds the four state colors from a theme.
 * changeTheme() later remaps those colors between themes and queues one server action per color
 * that moves. setProperty() turns text updates into labels, ranges and opaque colors. The nested
 * enums list the allowed style and edge values.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StyledButton extends OnePinWidget implements ThemableWidget {

    /**
     * Both states are created with the widget, because copy(), changeTheme() and setProperty()
     * call into them without checking for null.
     */
    private ButtonState onButtonState = new ButtonState();
    private ButtonState offButtonState = new ButtonState();

    private FontSize fontSize = FontSize.MEDIUM;
    private Edge edge = Edge.ROUNDED;
    private ButtonStyle buttonStyle = ButtonStyle.SOLID;

    private boolean lockSize = false;
    private boolean pushMode = true;
    /**
     * Serialized as "min"; clear() writes it as the widget value, and isButtonHigh() uses it as
     * the parse fallback.
     */
    @SerializedName("min")
    private float low = 0;
    @SerializedName("max")
    private float high = 1;

    public StyledButton() {
        super(WidgetType.STYLED_BUTTON);
    }

    /**
     * Acts only when deepThemeCheck is true. Each of the four colors is mapped from oldTheme to newTheme.
     * Each one that differs is updated here, and one color-change action tagged with projectId and this
     * widget's id is appended to actions. Returns true if at least one color changed.
     */
    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck, List<ServerAction> actions, int projectId) {
        boolean isChanged = false;

        if (deepThemeCheck) {
            // Each of the four blocks below follows the same pattern. The stored color is mapped,
            // and it is compared with the stored value so that an action is queued only for a
            // color that actually moves. The string key names the color property carried by that
            // action.
            int tid = this.getId();
            //onBackColor
            int lastColor = ThemeColorMapper.mapColorForTheme(onButtonState.getBackgroundColor(), oldTheme, newTheme);
            if (lastColor != onButtonState.getBackgroundColor()) {
                onButtonState.setBackgroundColor(lastColor);
                actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, tid, "onBackColor", lastColor));
                isChanged = true;
            }
            //onColor
            lastColor = ThemeColorMapper.mapColorForTheme(onButtonState.getTextColor(), oldTheme, newTheme);
            if (lastColor != onButtonState.getTextColor()) {
                onButtonState.setTextColor(lastColor);
                actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, tid, "onColor", lastColor));
                isChanged = true;
            }
            //offBackColor
            lastColor = ThemeColorMapper.mapColorForTheme(offButtonState.getBackgroundColor(), oldTheme, newTheme);
            if (lastColor != offButtonState.getBackgroundColor()) {
                offButtonState.setBackgroundColor(lastColor);
                actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, tid, "offBackColor", lastColor));
                isChanged = true;
            }
            //offColor
            lastColor = ThemeColorMapper.mapColorForTheme(offButtonState.getTextColor(), oldTheme, newTheme);
            if (lastColor != offButtonState.getTextColor()) {
                offButtonState.setTextColor(lastColor);
                actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, tid, "offColor", lastColor));
                isChanged = true;
            }

        }
        return isChanged;
    }

    /**
     * After the superclass reset, the value becomes low as text; the default low gives "0.0".
     */
    public void clear() {
        super.clear();
        //default for button
        setValue(String.valueOf(low));
    }

    /**
     * The states are filled through ButtonState.copy rather than reassigned, so this widget keeps
     * its own ButtonState objects instead of sharing the source's. The rest of the settings are
     * copied only when the source is a StyledButton.
     */
    public void copy(Widget w) {
        super.copy(w);
        if (w instanceof StyledButton) {
            StyledButton b = (StyledButton) w;
            this.onButtonState.copy(b.onButtonState);
            this.offButtonState.copy(b.offButtonState);
            this.fontSize = b.fontSize;
            this.edge = b.edge;
            this.buttonStyle = b.buttonStyle;
            this.lockSize = b.lockSize;
            this.pushMode = b.pushMode;
            this.low = b.low;
            this.high = b.high;
        }
    }

    public ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    public Edge getEdge() {
        return edge;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public ButtonState getOffButtonState() {
        return offButtonState;
    }

    public ButtonState getOnButtonState() {
        return onButtonState;
    }

    /**
     * Both backgrounds take the theme's default button color, while the text colors are opposite.
     * On a light theme the on state gets dark text and the off state light text; a dark theme
     * swaps them.
     */
    public void initTheme(AppTheme theme) {
        int color = theme.getDefaultColor(WidgetType.STYLED_BUTTON);

        onButtonState.setBackgroundColor(color);
        onButtonState.setTextColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());

        offButtonState.setBackgroundColor(color);
        offButtonState.setTextColor(theme.isLight() ? theme.getLightColor() : theme.getDarkColor());
    }

    @Override
    public boolean isChanged(Project project) {
        // Colors are not part of this check: ButtonState.isChanged() looks only at text and icon,
        // so a widget that differs only in color falls through to the superclass.
        return !pushMode
                || lockSize
                || fontSize != FontSize.MEDIUM
                || edge != Edge.ROUNDED
                || buttonStyle != ButtonStyle.SOLID
                || Float.compare(low, 0) != 0
                || Float.compare(high, 1) != 0
                || onButtonState.isChanged()
                || offButtonState.isChanged() || super.isChanged(project);
    }

    public boolean isLockSize() {
        return lockSize;
    }

    public boolean isPushMode() {
        return pushMode;
    }

    public void setButtonStyle(ButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public void setEdge(Edge edge) {
        this.edge = edge;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public void setLockSize(boolean lockSize) {
        this.lockSize = lockSize;
    }

    public void setLow(float low) {
        this.low = low;
    }

    /**
     * Stores the given reference, so later edits through that object change this widget.
     */
    public void setOffButtonState(ButtonState offButtonState) {
        this.offButtonState = offButtonState;
    }

    public void setOnButtonState(ButtonState onButtonState) {
        this.onButtonState = onButtonState;
    }

    @Override
    public boolean setProperty(WidgetProperty property, String value) {
        // MIN and MAX fall back to 0 and 1, and labels go into the text of the matching state. The
        // four color properties parse with Color.parseColor; an unrecognised string throws
        // IllegalArgumentException, which returns false and leaves the state unchanged. Other
        // properties are delegated to the superclass.
        switch (property) {
            case MIN:
                this.low = NumberParser.parseFloatOrDefault(value, 0);
                return true;
            case MAX:
                this.high = NumberParser.parseFloatOrDefault(value, 1);
                return true;
            case ON_LABEL:
                this.onButtonState.setText(value);
                return true;
            case OFF_LABEL:
                this.offButtonState.setText(value);
                return true;
            case ON_COLOR: {
                int color;
                try {
                    color = Color.parseColor(value);
                    // For example, "#80112233" parses with alpha 128, so alpha is raised to 255
                    // while the red, green and blue parts stay the same.
                    if (Color.alpha(color) < 255) {
                        //make the color fully opaque
                        color = ColorUtils.setAlphaComponent(color, 255);
                    }
                } catch (IllegalArgumentException iae) {
                    return false;
                }
                this.onButtonState.setTextColor(color);
                return true;
            }
            case OFF_COLOR: {
                int color;
                try {
                    color = Color.parseColor(value);
                    if (Color.alpha(color) < 255) {
                        //make the color fully opaque
                        color = ColorUtils.setAlphaComponent(color, 255);
                    }
                } catch (IllegalArgumentException iae) {
                    return false;
                }
                this.offButtonState.setTextColor(color);
                return true;
            }
            case ON_BACK_COLOR: {
                int color;
                try {
                    color = Color.parseColor(value);
                    if (Color.alpha(color) < 255) {
                        //make the color fully opaque
                        color = ColorUtils.setAlphaComponent(color, 255);
                    }
                } catch (IllegalArgumentException iae) {
                    return false;
                }
                this.onButtonState.setBackgroundColor(color);
                return true;
            }
            case OFF_BACK_COLOR: {
                int color;
                try {
                    color = Color.parseColor(value);
                    if (Color.alpha(color) < 255) {
                        //make the color fully opaque
                        color = ColorUtils.setAlphaComponent(color, 255);
                    }
                } catch (IllegalArgumentException iae) {
                    return false;
                }
                this.offButtonState.setBackgroundColor(color);
                return true;
            }
            default:
                return super.setProperty(property, value);
        }
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    /**
     * Same rule as Button.isButtonHigh(): the value falls back to low and is truncated to int
     * before the exact comparison with high.
     */
    public static boolean isButtonHigh(StyledButton button) {
        float state = NumberParser.parseFloatOrDefault(button.getValue(), button.getLow());
        return Float.compare((int) state, button.getHigh()) == 0;
    }

    /**
     * SOLID is the default; isChanged() counts OUTLINE as a change.
     */
    public enum ButtonStyle {
        SOLID,
        OUTLINE;
    }

    /**
     * Appearance of one button state. The two colors are Color objects updated through set() and
     * never replaced, and the int getters read them through getInt().
     */
    public static final class ButtonState {

        private String text;
        private com.zenbefen.android.model.additional.Color textColor = new com.zenbefen.android.model.additional.Color();
        private com.zenbefen.android.model.additional.Color backgroundColor = new com.zenbefen.android.model.additional.Color();

        private String iconName;

        public ButtonState() {
        }

        /**
         * Field initializers run before this body, so the color objects already exist when copy()
         * calls set() on them.
         */
        public ButtonState(ButtonState b) {
            this.copy(b);
        }

        /**
         * The source must be non-null; its text and icon name are shared as references.
         */
        public void copy(ButtonState s) {
            this.text = s.text;
            this.iconName = s.iconName;
            this.textColor.set(s.textColor);
            this.backgroundColor.set(s.backgroundColor);
        }

        public int getBackgroundColor() {
            return backgroundColor.getInt();
        }

        public String getIconName() {
            return iconName;
        }

        public String getText() {
            return text;
        }

        public int getTextColor() {
            return textColor.getInt();
        }

        /**
         * Only icon and text are checked. For example, a null icon with empty text reports false
         * whatever the colors are.
         */
        public boolean isChanged() {
            return iconName != null || !TextUtils.isEmpty(text);
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor.set(backgroundColor);
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTextColor(int textColor) {
            this.textColor.set(textColor);
        }

        @Override
        public String toString() {
            return "ButtonState{" +
                    "text='" + text + '\'' +
                    ", textColor=" + textColor +
                    ", backgroundColor=" + backgroundColor +
                    ", iconName='" + iconName + '\'' +
                    '}';
        }
    }

    /**
     * ROUNDED is the default; isChanged() counts any other value as a change.
     */
    public enum Edge {
        ROUNDED,
        SHARP,
        PILL,
        TEXT
    }
}
