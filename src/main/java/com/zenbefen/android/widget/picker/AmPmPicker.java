/*
 * Wheel adapter with exactly two entries, true shown as "AM" and false as "PM", so AM is the first
 * wheel position.
 */
package com.zenbefen.android.widget.picker;

import com.zenbefen.android.widget.wheel.WheelAdapter;

public final class AmPmPicker extends WheelAdapter<Boolean> {

    public AmPmPicker() {
        super(new ItemFormatter<Boolean>() {
            @Override
            public String format(Boolean value) {
                return value ? "AM" : "PM";
            }
        });

        addItem(true);
        addItem(false);
    }

}
