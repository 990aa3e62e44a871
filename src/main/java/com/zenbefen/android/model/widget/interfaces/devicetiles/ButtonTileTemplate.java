/*
 * Describes a button tile template with separate on and off visual states, a push-mode flag and a
 * label-visibility flag. The copy constructor copies both flags and then copies each State's
 * values into this template's own State objects. Tile color is read from and written to the off
 * state only. isChanged reports a change unless the template is in push mode with labels hidden
 * and both states have empty icon names and texts, in which case the parent decides.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.text.TextUtils;

import com.zenbefen.android.model.additional.Color;

public class ButtonTileTemplate extends TileTemplate {

    private State stateOn = new State();
    private State stateOff = new State();

    private boolean pushMode;
    private boolean labelsVisibility = false;

    public ButtonTileTemplate() {
        super(TileMode.BUTTON);
    }

    public ButtonTileTemplate(int id) {
        super(id, TileMode.BUTTON);
    }

    public ButtonTileTemplate(ButtonTileTemplate buttonTemplate) {
        super(buttonTemplate);
        this.pushMode = buttonTemplate.pushMode;
        this.labelsVisibility = buttonTemplate.labelsVisibility;
        // State.copy writes into the State objects created by this template's field initializers
        // instead of reusing the source template's State instances.
        stateOn.copy(buttonTemplate.stateOn);
        stateOff.copy(buttonTemplate.stateOff);
    }

    public State getStateOff() {
        return stateOff;
    }

    public State getStateOn() {
        return stateOn;
    }

    @Override
    public int getTileColor() {
        // Both getTileColor and setTileColor go through stateOff, so the on state's tile color is
        // never read or written through these overrides.
        return stateOff.getTileColor();
    }

    @Override
    public boolean isChanged() {
        // pushMode defaults to false, so a freshly built template skips this branch and reports
        // true. Only push mode, hidden labels, and empty-or-null icon names and texts in both
        // states let the parent decide.
        if (!labelsVisibility && pushMode
                && TextUtils.isEmpty(stateOn.getIconName())
                && TextUtils.isEmpty(stateOn.getText())
                && TextUtils.isEmpty(stateOff.getIconName())
                && TextUtils.isEmpty(stateOff.getText())) {
            return super.isChanged();
        }
        return true;
    }

    public boolean isLabelsVisibility() {
        return labelsVisibility;
    }

    public boolean isPushMode() {
        return pushMode;
    }

    public void setLabelsVisibility(boolean labelsVisibility) {
        this.labelsVisibility = labelsVisibility;
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    @Override
    public void setTileColor(int tileColor) {
        stateOff.setTileColor(tileColor);
    }

    /**
     * Each State holds three Color objects that its setters and copy update in place through set.
     * The icon name and text are plain strings that may be null.
     */
    public static final class State {

        private Color tileColor = new Color();

        private String iconName;
        private Color iconColor = new Color();

        private String text;
        private Color textColor = new Color();

        public void copy(State state) {
            // set is called on this state's existing Color, so the field keeps its own object
            // rather than being pointed at the source state's Color.
            this.tileColor.set(state.tileColor);

            this.iconName = state.iconName;
            this.iconColor.set(state.iconColor);

            this.text = state.text;
            this.textColor.set(state.textColor);
        }

        public int getIconColor() {
            return iconColor.getInt();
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

        public int getTileColor() {
            return tileColor.getInt();
        }

        public void setIconColor(int iconColor) {
            this.iconColor.set(iconColor);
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

        public void setTileColor(int tileColor) {
            this.tileColor.set(tileColor);
        }

    }
}
