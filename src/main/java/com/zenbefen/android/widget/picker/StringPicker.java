/*
 * Wheel adapter that shows strings exactly as given and starts with no items.
 */
package com.zenbefen.android.widget.picker;

import com.zenbefen.android.widget.wheel.WheelAdapter;

public class StringPicker extends WheelAdapter<String> {

    public StringPicker() {
        super(new ItemFormatter<String>() {
            @Override
            public String format(String value) {
                return value;
            }
        });
    }
}
