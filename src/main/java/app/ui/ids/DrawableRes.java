/*
 * Mirrors eleven drawable ids of the generated R class as public static final ints, each copied
 * from the R field of the same name, so callers need no reference to that R class.
 */
package app.ui.ids;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Integer handles for the drawable resources of the export screens.
 */
public final class DrawableRes {
    /**
     * ExportProvisioningActivity.updateHeaderImage takes icn_wifi_full, icn_connected_provision,
     * icn_alert and icn_generic straight from R, not from these fields.
     */
    public static final int bg_cover_view = R.drawable.bg_cover_view;
    public static final int ic_arrow_bottom = R.drawable.ic_arrow_bottom;
    public static final int icn_alert = R.drawable.icn_alert;
    public static final int icn_connected_provision = R.drawable.icn_connected_provision;
    public static final int icn_generic = R.drawable.icn_generic;
    public static final int icn_no_wifi = R.drawable.icn_no_wifi;
    public static final int icn_qr = R.drawable.icn_qr;
    public static final int icn_wifi_full = R.drawable.icn_wifi_full;
    public static final int icn_wifi_one = R.drawable.icn_wifi_one;
    public static final int icn_wifi_three = R.drawable.icn_wifi_three;
    public static final int icn_wifi_two = R.drawable.icn_wifi_two;
}
