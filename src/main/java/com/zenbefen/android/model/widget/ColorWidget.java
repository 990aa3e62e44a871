/*
 * Themable widget that exposes an int color and a default-color flag.
 */
package com.zenbefen.android.model.widget;

public interface ColorWidget extends ThemableWidget {

    int getColor();

    boolean isDefaultColor();

    void setColor(int color);

    void setDefaultColor(boolean isDefault);

}
