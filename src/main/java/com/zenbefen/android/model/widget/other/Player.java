/*
 * Tracks whether a player widget is playing. setValue sets the flag from the literal values "play"
 * and "stop" and then passes every value to the base class. setProperty reads IS_ON_PLAY only when
 * the base class has not handled the property.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

public final class Player extends ColorOnePinWidget {

    public static final String PLAY = "play";
    public static final String STOP = "stop";
    public static final String NEXT = "next";
    public static final String PREV = "prev";

    private boolean isOnPlay;

    public Player() {
        super(WidgetType.PLAYER);
    }

    public boolean isOnPlay() {
        return isOnPlay;
    }

    public void setOnPlay(boolean onPlay) {
        isOnPlay = onPlay;
    }

    @Override
    public boolean setProperty(WidgetProperty property, String strValue) {
        if (super.setProperty(property, strValue)) {
            return true;
        }

        if (WidgetProperty.IS_ON_PLAY == property) {
            // Any value other than exactly "true", including null or "TRUE", clears the flag. The
            // method still returns false after handling this property.
            this.isOnPlay = "true".equals(strValue);
        }

        return false;
    }

    @Override
    public void setValue(int deviceId, PinType type, int pin, String value, boolean usePWM) {
        // "next", "prev" and any other value leave the flag as it is, and the value reaches
        // super.setValue in every case.
        if (PLAY.equals(value)) {
            this.isOnPlay = true;
        } else if (STOP.equals(value)) {
            this.isOnPlay = false;
        }

        super.setValue(deviceId, type, pin, value, usePWM);
    }
}
