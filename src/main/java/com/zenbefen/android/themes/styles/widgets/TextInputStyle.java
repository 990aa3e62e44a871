package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.settings.InputField;

/**
 * Text input widget style. It has the fields of an input field, so a theme without it lets the
 * widget fall back to the settings input field.
 */
public class TextInputStyle extends InputField {

    public TextInputStyle() {
    }
}
