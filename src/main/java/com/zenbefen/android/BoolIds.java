/*
 * Named int constants in ascending value; the numbering skips several values after the third
 * constant and again before the last.
 */
package com.zenbefen.android;

public final class BoolIds {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int mdtp_title_all_caps = 2131034120;
    public static final int mtrl_btn_textappearance_all_caps = 2131034121;

    public static final int screen_resizable = 2131034125;
}
