package com.zenbefen.android.themes.styles.settings;

/**
 * Settings screen style of one widget. Its screen uses the shared settings styles, so no field of
 * its own is read yet.
 */
public class TerminalSettingsStyle {

    public TerminalSettingsStyle() {
    }
}
