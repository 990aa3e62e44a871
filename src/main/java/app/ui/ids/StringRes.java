/*
 * Mirrors forty-three string ids of the generated R class as public static final ints, each named
 * after and copied from the R field it stands for.
 */
package app.ui.ids;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Integer handles for the string resources of the export screens.
 */
public final class StringRes {
    /**
     * The fields are sorted by name, which groups them by prefix (action_, alert_, default_,
     * error_, format_, hint_, message_, prompt_, title_); a new string goes in its alphabetical
     * place.
     */
    public static final int action_add_another_device = R.string.action_add_another_device;
    public static final int action_add_project = R.string.action_add_project;
    public static final int action_cancel = R.string.action_cancel;
    public static final int action_change = R.string.action_change;
    public static final int action_choose_device_network = R.string.action_choose_device_network;
    public static final int action_connect_bluetooth = R.string.action_connect_bluetooth;
    /**
     * action_continue is the label that ExportProvisioningActivity.showNetworkStep puts on the
     * primary button, though it reads it from R directly.
     */
    public static final int action_continue = R.string.action_continue;
    public static final int action_grant_permission = R.string.action_grant_permission;
    public static final int action_ok = R.string.action_ok;
    public static final int action_open_camera = R.string.action_open_camera;
    public static final int action_scan_qr = R.string.action_scan_qr;
    public static final int alert_ble_enable_location_message = R.string.alert_ble_enable_location_message;
    /**
     * alert_setuped_device_success is the title finishProvisioning shows once the device is
     * online; alert_setuped_devices_success on the next line is a separate resource.
     */
    public static final int alert_setuped_device_success = R.string.alert_setuped_device_success;
    public static final int alert_setuped_devices_success = R.string.alert_setuped_devices_success;
    /**
     * default_device_name names the Device that addAnotherDevice sends in GetProvisionTokenAction,
     * before the server answers with the new device's id and token.
     */
    public static final int default_device_name = R.string.default_device_name;
    public static final int error_bluetooth_connect = R.string.error_bluetooth_connect;
    public static final int error_bluetooth_off = R.string.error_bluetooth_off;
    public static final int error_email_validation_failed = R.string.error_email_validation_failed;
    public static final int error_permission_camera = R.string.error_permission_camera;
    public static final int error_qr_not_valid = R.string.error_qr_not_valid;
    public static final int error_twitter_initialization = R.string.error_twitter_initialization;
    public static final int format_ble_error = R.string.format_ble_error;
    public static final int format_offline = R.string.format_offline;
    public static final int format_online = R.string.format_online;
    public static final int hint_mail_edit = R.string.hint_mail_edit;
    public static final int hint_video_edit = R.string.hint_video_edit;
    public static final int message_ble_not_supported = R.string.message_ble_not_supported;
    public static final int message_bluetooth_not_supported = R.string.message_bluetooth_not_supported;
    public static final int prompt_ble_location_permission = R.string.prompt_ble_location_permission;
    public static final int prompt_offline_never = R.string.prompt_offline_never;
    public static final int prompt_online = R.string.prompt_online;
    public static final int prompt_provisioning_wifi_scan_empty = R.string.prompt_provisioning_wifi_scan_empty;
    public static final int prompt_setup_device_via_qr = R.string.prompt_setup_device_via_qr;
    public static final int prompt_title_bluetooth_device = R.string.prompt_title_bluetooth_device;
    public static final int prompt_twitter_connected = R.string.prompt_twitter_connected;
    public static final int prompt_wifi_ap = R.string.prompt_wifi_ap;
    public static final int prompt_wifi_scan_empty = R.string.prompt_wifi_scan_empty;
    /**
     * title_2_4_ghz_networks sorts before title_5_ghz_networks because the character 2 sorts
     * before 5, and digits sort before the letters of title_device_networks.
     */
    public static final int title_2_4_ghz_networks = R.string.title_2_4_ghz_networks;
    public static final int title_5_ghz_networks = R.string.title_5_ghz_networks;
    public static final int title_device_networks = R.string.title_device_networks;
    public static final int title_mail_to = R.string.title_mail_to;
    public static final int title_other_networks = R.string.title_other_networks;
    /**
     * Being static final, none of these handles can be reassigned; only the id is fixed, and the
     * text it names can still differ by device configuration.
     */
    public static final int title_video_custom_url = R.string.title_video_custom_url;
}
