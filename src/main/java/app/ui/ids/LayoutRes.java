/*
 * Mirrors thirteen layout ids of the generated R class as public static final ints under the same
 * names; each value is read once, when the class is initialised.
 */
package app.ui.ids;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Integer handles for the layout resources of the export screens.
 */
public final class LayoutRes {
    /**
     * The fields stay sorted by name, so a new layout goes in its alphabetical place; the sort
     * keeps the device status header, item and footer side by side, and the WiFi scan header and
     * item likewise.
     */
    public static final int act_export_edit_bluetooth = R.layout.act_export_edit_bluetooth;
    public static final int act_export_edit_mail = R.layout.act_export_edit_mail;
    public static final int act_export_edit_rtc = R.layout.act_export_edit_rtc;
    public static final int act_export_edit_twitter = R.layout.act_export_edit_twitter;
    public static final int act_export_edit_video = R.layout.act_export_edit_video;
    public static final int act_export_provisioning_qr = R.layout.act_export_provisioning_qr;
    public static final int act_export_qr_project_scan = R.layout.act_export_qr_project_scan;
    public static final int act_export_wifi_scan = R.layout.act_export_wifi_scan;
    public static final int export_device_status_footer = R.layout.export_device_status_footer;
    public static final int export_device_status_header = R.layout.export_device_status_header;
    public static final int export_device_status_item = R.layout.export_device_status_item;
    public static final int export_wifi_scan_header = R.layout.export_wifi_scan_header;
    public static final int export_wifi_scan_item = R.layout.export_wifi_scan_item;
}
