/*
 * Maps stored action names to action objects. find turns a string into a constant, create builds a
 * fresh instance of the matching action, and getActionClass gives the concrete BaseAction subclass
 * without building one.
 */
package com.zenbefen.android.model.widget.other.eventor.model.enums;

import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.action.Mail;
import com.zenbefen.android.model.widget.other.eventor.model.action.Notify;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetPin;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetProperty;
import com.zenbefen.android.model.widget.other.eventor.model.action.Twit;
import com.zenbefen.android.model.widget.other.eventor.model.action.Wait;

public enum ActionType {
    SETPIN,
    WAIT,
    NOTIFY,
    MAIL,
    TWIT,
    SET_PROP;

    /**
     * Matches the exact, case-sensitive constant name, so "setpin", null or an unknown string all
     * yield WAIT.
     */
    public static ActionType find(String value) {
        for (ActionType status : values()) {
            if (status.toString().equals(value)) {
                return status;
            }
        }
        return WAIT;
    }

    /**
     * Returns a new object on each call; SETPIN and the default branch both produce a SetPin of
     * the CUSTOM kind.
     */
    public BaseAction create() {
        switch (this) {
            case SETPIN: {
                return new SetPin(SetPin.SetPinActionType.CUSTOM);
            }
            case NOTIFY: {
                return new Notify();
            }
            case TWIT: {
                return new Twit();
            }
            case MAIL: {
                return new Mail();
            }
            case SET_PROP: {
                return new SetProperty();
            }
            case WAIT: {
                return new Wait();
            }
            default: {
                return new SetPin(SetPin.SetPinActionType.CUSTOM);
            }
        }
    }

    public Class<? extends BaseAction> getActionClass() {
        switch (this) {
            case SETPIN: {
                return SetPin.class;
            }
            case NOTIFY: {
                return Notify.class;
            }
            case TWIT: {
                return Twit.class;
            }
            case MAIL: {
                return Mail.class;
            }
            case SET_PROP: {
                return SetProperty.class;
            }
            case WAIT: {
                return Wait.class;
            }
        }
        // Every one of the six constants returns inside the switch, so no constant reaches this
        // line; Java still needs a return after a switch without a default.
        return SetPin.class;
    }
}
