package com.zenbefen.android.themes.styles.settings;

import com.zenbefen.android.themes.styles.ScreenStyle;

/**
 * Screen style: its background color or gradient comes from ScreenStyle.
 */
public class ShareScreenStyle extends ScreenStyle {

    public ShareScreenStyle() {
    }
}
