/*
 * Adapts the shared Wi-Fi provisioning flow to this app using boolean, string and array resources.
 * These resources control board vendor checks, SSID filters and prefixes, and the mapping from
 * SSIDs to template icons. When the server returns the newly provisioned device, the device's meta
 * fields are built, or copied from an earlier device, and sent back. Once provisioning ends,
 * DeviceSetupActivity opens with request code 301. Its result decides whether to finish, add
 * another device, or add another device copying from the one it names. The copy source ids survive
 * activity recreation through the saved instance state.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cc.zenbefen.appexport.ProvisioningPrefs;
import cc.zenbefen.appexport.modelaiot.R;
import cc.zenbefen.export.activity.ExportProvisioningActivity;
import cc.zenbefen.export.activity.WiFiScanActivity;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.MetaFieldHelper;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceMetaFieldAction;
import com.zenbefen.android.model.protocol.action.tag.UpdateTagAction;
import com.zenbefen.android.model.protocol.response.DeviceResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.IconView;

import java.util.HashMap;
import java.util.List;

public class WiFiProvisioningActivity extends ExportProvisioningActivity {

    /**
     * A value of -1 means there is no device to copy from. Result code 3 from device setup sets
     * these ids, and onSaveInstanceState and initContent carry them across recreation.
     */
    private int copyDeviceId = -1;
    private int copyDeviceProdId = -1;

    /**
     * Runs only when the meta-field helper is enabled and the local project already holds the
     * device. fieldsFilled starts as true if createMetaFields returned non-null. If the copy
     * source still exists in the project, its copyable fields overwrite the new device's fields
     * and fieldsFilled is forced to true. Otherwise both copy ids are reset to -1, so a deleted
     * source is not used again. The update is sent only when the fields were filled and the device
     * has at least one meta field.
     */
    private void updateDeviceMetaFields() {
        BaseApplication app = getZenbefenApp();
        MetaFieldHelper mfHelper = app.getMetaFieldHelper();
        if (mfHelper.isEnabled()) {
            Project localProject = UserProfile.INSTANCE.getProjectById(projectId);
            if (localProject != null && localProject.containsDevice(deviceId)) {
                Device localDevice = localProject.getDevice(deviceId);
                boolean fieldsFilled = null != mfHelper.createMetaFields(app, localProject, localDevice, boardInfo);

                if (copyDeviceId != -1 && localProject.containsDevice(copyDeviceId)) {
                    //copying necessary props
                    Device copyDevice = localProject.getDevice(copyDeviceId);
                    List<MetaField> copiedFields = mfHelper.getCopyableMetaFields(copyDevice.getMetaFields());
                    localDevice.copy(copiedFields.toArray(new MetaField[0]));
                    fieldsFilled = true;
                } else {
                    copyDeviceId = -1;
                    copyDeviceProdId = -1;
                }

                if (fieldsFilled && localDevice.getMetaFields().length > 0) {
                    sendAction(new UpdateDeviceMetaFieldAction(deviceId, localDevice.getMetaFields()));
                }
            }
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Marks provisioning as in progress in the app storage, which must be ProvisioningPrefs
        // for this cast. It then restores the copy source saved by onSaveInstanceState, or -1 if
        // none was saved.
        BaseApplication app = getZenbefenApp();
        ((ProvisioningPrefs) app.storage).setOnProvisioning(true);

        if (savedInstanceState != null) {
            copyDeviceId = savedInstanceState.getInt("copyDeviceId", -1);
            copyDeviceProdId = savedInstanceState.getInt("copyDeviceProdId", -1);
        }
    }

    @Override
    protected boolean allowAnyDevice() {
        // Any device is accepted only when the verify_board resource is false.
        return !getResources().getBoolean(R.bool.verify_board);
    }

    @Override
    protected boolean supportsDeviceMatch() {
        // Device matching applies only when the activity was launched with the ANY_DEVICE intent
        // action. A missing intent counts as no match.
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return TextUtils.equals(intent.getAction(), "cc.zenbefen.appexport.ANY_DEVICE");
    }

    @Override
    public void onServerResponse(ServerResponse serverResponse) {
        super.onServerResponse(serverResponse);

        // Reacts only to a device response for MOBILE_GET_DEVICE about the device being
        // provisioned, so replies about other devices are ignored.
        if (serverResponse instanceof DeviceResponse &&
                serverResponse.getActionId() == Action.MOBILE_GET_DEVICE &&
                ((DeviceResponse) serverResponse).getDeviceId() == deviceId) {

            updateDeviceMetaFields();
        }
    }

    @Override
    protected void onProvisioningFinished() {
        // Device setup opens only when setup was not skipped and meta fields are enabled, and its
        // result comes back as request 301. When a copy source is set, the review intent is used
        // instead of the normal setup intent.
        if (!skipDeviceSetup && getZenbefenApp().getMetaFieldHelper().isEnabled()) {
            if (copyDeviceId == -1) {
                startActivityForResult(DeviceSetupActivity.createIntent(this, projectId, deviceId), 301);
            } else {
                startActivityForResult(DeviceSetupActivity.createReviewIntent(this, projectId, deviceId), 301);
            }
        } else {
            finishSetup();
        }
    }

    @Override
    protected void showWifiConnecting() {
        super.showWifiConnecting();

        // Runs only for tiles provisioning when no template was chosen beforehand. The board's
        // reported template id is looked up in the project's DEVICE_TILES widget. If it matches,
        // the id is stored for this device; if anything is missing, the step is skipped.
        if (isTilesProvisioning()) {
            if (templateId == null) {
                String deviceTemplateId = boardInfo.getTemplateId();
                if (TextUtils.isEmpty(deviceTemplateId)) {
                    return;
                }

                Project localProject = UserProfile.INSTANCE.getProjectById(projectId);
                if (localProject != null) {
                    Widget widget = localProject.getWidgetByType(WidgetType.DEVICE_TILES);
                    if (widget != null) {
                        DeviceTiles deviceTilesWidget = (DeviceTiles) widget;
                        TileTemplate tileTemplate = deviceTilesWidget.getTemplateByID(deviceTemplateId);
                        if (tileTemplate != null) {
                            ((ProvisioningPrefs) getZenbefenApp().storage).setDeviceTemplateId(deviceId, tileTemplate.getId());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateHeaderImage(int headerImage, AppTheme appTheme, ProvisioningStyle style) {
        // Only the hardware-connect header gets the custom layout, with its icon tinted in the
        // theme's primary colour. Every other header uses the default from the parent class.
        if (headerImage == HEADER_HARDWARE_CONNECT) {
            IconView icon = ((IconView) inflateHeader(R.layout.custom_provisioning_header_hardware_connect).findViewById(R.id.icon));
            icon.setTextColor(appTheme.getPrimaryColor());
        } else {
            super.updateHeaderImage(headerImage, appTheme, style);
        }
    }

    @Override
    protected void finishProvisioning() {
        super.finishProvisioning();

        // When update_tags_on_tiles_update is true, the device is added to every tag in the
        // project. An UpdateTagAction is sent for each tag, so a project with three tags sends
        // three actions.
        Resources resources = getResources();
        boolean notify = resources.getBoolean(R.bool.update_tags_on_tiles_update);
        if (notify) {
            Project localProject = UserProfile.INSTANCE.getProjectById(projectId);
            if (localProject != null) {
                List<Tag> tags = localProject.getTags();
                for (Tag tag : tags) {
                    tag.addDeviceId(deviceId);
                    sendAction(new UpdateTagAction(projectId, tag));
                }
            }
        }
    }

    @Override
    protected void proceedWithConnection(String deviceName, boolean byName) {
        // A connection by name opens the scan screen listing device names with template icons.
        // Otherwise the user picks a network, with the SSIDs in wifi_points_filter_names excluded
        // when filtering is on. Every path uses request code 300.
        if (byName) {
            startActivityForResult(WiFiScanActivity.createIconsIntent(this,
                    getString(R.string.title_wifi_device),
                    getDeviceNames(),
                    buildTemplateIconMap()), 300);
        } else {
            Resources resources = getResources();
            boolean isFilterEnabled = resources.getBoolean(R.bool.wifi_points_filter_enabled);
            if (isFilterEnabled) {
                String[] exclude = resources.getStringArray(R.array.wifi_points_filter_names);
                startActivityForResult(WiFiScanActivity.createExcludeIntent(this,
                        getString(R.string.title_wifi_network),
                        getString(R.string.error_selection_5ghz),
                        exclude), 300);
            } else {
                startActivityForResult(WiFiScanActivity.createIntent(this,
                        getString(R.string.title_wifi_network),
                        getString(R.string.error_selection_5ghz)), 300);
            }
        }

    }

    @Override
    protected boolean isSupportedBoard(BoardInfo boardInfo) {
        // When verify_company_info is on, a board is rejected if its vendor is null or differs
        // from company_name after trimming, ignoring case. For example, " acme " matches "ACME". A
        // board that passes this check still has to pass the parent's checks.
        Resources resources = getResources();
        boolean verifyCompanyInfo = resources.getBoolean(R.bool.verify_company_info);
        //Checking vendor
        if (verifyCompanyInfo && (boardInfo.getVendor() == null || !getString(R.string.company_name).equalsIgnoreCase(boardInfo.getVendor().trim()))) {
            return false;
        }

        return super.isSupportedBoard(boardInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 301, result 2 adds another device without copying. Result 3 adds another
        // device that copies from the returned deviceId and deviceProductId, or from nothing if no
        // data came back. Any other result finishes setup.
        if (requestCode == 301) {
            if (resultCode == 2) {
                copyDeviceId = -1;
                addAnotherDevice();
            } else if (resultCode == 3) {
                if (data != null) {
                    copyDeviceId = data.getIntExtra("deviceId", -1);
                    copyDeviceProdId = data.getIntExtra("deviceProductId", -1);
                } else {
                    copyDeviceId = -1;
                }
                addAnotherDevice();
            } else {
                finishSetup();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("copyDeviceId", copyDeviceId);
        outState.putInt("copyDeviceProdId", copyDeviceProdId);
    }

    @Override
    protected int getLedColor() {
        return ContextCompat.getColor(this, R.color.device_indicator_color);
    }

    @Override
    protected String getDeviceMessage() {
        return getString(R.string.prompt_choose_device_helper);
    }

    @Override
    protected String getDeviceSsidPrefix() {
        Resources resources = getResources();
        boolean isPrefixEnabled = resources.getBoolean(R.bool.wifi_points_prefix_enabled);
        // Returns null, meaning no prefix, unless wifi_points_prefix_enabled is true.
        return isPrefixEnabled ? resources.getString(R.string.wifi_points_prefix) : null;
    }

    @Override
    protected String getDeviceIndicatorText() {
        return getString(R.string.device_indicator_decription);
    }

    @Override
    protected String getHelpUri() {
        return getString(R.string.contact_uri);
    }

    @Override
    protected HashMap<String, String> buildTemplateIconMap() {
        // Adds to the parent's map, creating an empty one if it returned null.
        // wifi_points_tmpl_ids and wifi_points_filter_names are paired by index. For example, if
        // the template at index 1 exists in the tiles widget and has an icon, SSID name 1 maps to
        // that icon. Templates not found, or found without an icon, add no entry.
        HashMap<String, String> templateIconMap = super.buildTemplateIconMap();

        if (isTilesProvisioning()) {
            Resources resources = getResources();
            boolean isTemplateMatchingEnabled = resources.getBoolean(R.bool.wifi_points_tmpl_enabled);
            if (isTemplateMatchingEnabled) {
                Project localProject = UserProfile.INSTANCE.getProjectById(projectId);
                if (localProject != null && localProject.containsWidgetType(WidgetType.DEVICE_TILES)) {
                    DeviceTiles deviceTiles = (DeviceTiles) localProject.getWidgetByType(WidgetType.DEVICE_TILES);

                    if (templateIconMap == null) {
                        templateIconMap = new HashMap<>();
                    }

                    //technically the below arrays should be 1-1
                    String[] filteredNames = resources.getStringArray(R.array.wifi_points_filter_names);
                    String[] templates = resources.getStringArray(R.array.wifi_points_tmpl_ids);

                    for (int i = 0; i < templates.length; i++) {
                        TileTemplate tileTemplate = deviceTiles.getTemplateByID(templates[i]);
                        if (tileTemplate != null) {
                            if (!TextUtils.isEmpty(tileTemplate.getIconName())) {
                                String ssidName = filteredNames[i];
                                templateIconMap.put(ssidName, tileTemplate.getIconName());
                            }
                        }
                    }
                }
            }
        }

        return templateIconMap;
    }

    @Override
    protected String[] getDeviceNames() {
        // When filtering is enabled, the configured SSID names are appended after the parent's
        // names in a new array. Otherwise the parent's array is returned unchanged.
        String[] names = super.getDeviceNames();

        Resources resources = getResources();
        boolean isFilteringEnabled = resources.getBoolean(R.bool.wifi_points_filter_enabled);
        if (isFilteringEnabled) {
            String[] ssidPrefixes = resources.getStringArray(R.array.wifi_points_filter_names);
            return org.apache.commons.lang3.ArrayUtils.addAll(names, ssidPrefixes);
        }

        return names;
    }

}
