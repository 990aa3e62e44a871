/*
 * Models a widget that holds a list of rules and a color. The check method walks each rule and
 * reports whether every pin it names exists in a given hardware model. The color members follow
 * the ColorWidget contract, so copy and theme changes keep the color value and its default flag in
 * step. changeTheme also queues a server action whenever the themer reports that the color moved.
 * The pin-value hooks inherited from TargetWidget do nothing or return false.
 */
package com.zenbefen.android.model.widget.other.eventor;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WidgetColorThemer;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetPin;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;
import com.zenbefen.android.themes.AppTheme;

import java.util.ArrayList;
import java.util.List;

public class Eventor extends TargetWidget implements ColorWidget {

    /**
     * getRules returns this list itself, so callers edit it in place; isChanged treats any entry
     * in it as a change.
     */
    private ArrayList<Rule> rules = new ArrayList<>();

    private Color color = new Color();
    /**
     * Starts true; only setDefaultColor and copy change it, and initTheme sets the color without
     * touching it.
     */
    private boolean isDefaultColor = true;

    public Eventor() {
        super(WidgetType.EVENTOR);
    }

    @Override
    public void initTargetModel(HardwareModel hardwareModel) {
    }

    @Override
    public boolean onTargetModelChanged(HardwareModel oldModel, HardwareModel newModel) {
        // Reports no change for any pair of models.
        return false;
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pin, String value, boolean usePWM) {
    }

    @Override
    public boolean isSame(int deviceId, PinType pinType, int pin, boolean usePWM) {
        // Returns false for every pin, so no pin is ever treated as this widget's own.
        return false;
    }

    /**
     * Returns false at the first pin the hardware model cannot resolve, otherwise true, including
     * for an empty rule list; for example a rule whose trigger pin gets null from getPin fails at
     * once, before its actions are looked at.
     */
    public boolean check(HardwareModel hardwareModel) {
        for (Rule rule : rules) {
            // A rule with no trigger pin is not a failure; its actions are still checked.
            if (rule.triggerPin != null) {
                if (hardwareModel.getPin(rule.triggerPin.getPinIndex(),
                        rule.triggerPin.getPinType()) == null) {
                    return false;
                }
            }

            for (BaseAction action : rule.actions) {
                // Only SETPIN actions are checked; other action types, such as SET_PROP, are
                // passed over even though they carry a pin.
                if (action.type == ActionType.SETPIN) {
                    SetPin actionSetPin = (SetPin) action;
                    // An action with no pin chosen yet is skipped rather than counted as missing.
                    if (actionSetPin.pin == null) {
                        continue;
                    }

                    if (hardwareModel.getPin(actionSetPin.pin.getPinIndex(),
                            actionSetPin.pin.getPinType()) == null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void initTheme(AppTheme appTheme) {
        setColor(appTheme.getDefaultColor(getType()));
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        // Color and flag are copied only from sources that are ColorWidgets; any other source
        // leaves this widget's color as it was.
        if (src instanceof ColorWidget) {
            ColorWidget srcTyped = (ColorWidget) src;
            // Copies the value into this widget's own Color object instead of sharing the
            // source's.
            color.set(srcTyped.getColor());
            isDefaultColor = srcTyped.isDefaultColor();
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Any rule at all marks the widget as changed, whatever the superclass would say.
        if (rules != null && !rules.isEmpty()) {
            return true;
        }

        return super.isChanged(project);
    }

    public ArrayList<Rule> getRules() {
        return rules;
    }

    @Override
    public int getColor() {
        return color.getInt();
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
    public void setDefaultColor(boolean isDefaultColor) {
        this.isDefaultColor = isDefaultColor;
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck,
                               List<ServerAction> actions, int projectId) {
        boolean changed = WidgetColorThemer.applyThemeColor(this, oldTheme, newTheme, deepThemeCheck);
        // The action carries the color as it is after theming, and none is added when the themer
        // leaves the color alone.
        if (changed) {
            actions.add(SetWidgetPropertyAction
                    .newColorChangeAction(projectId, getId(), getColor()));
        }
        return changed;
    }

}
