/*
 * Shows one device's details and lets the user rename it, pick a new icon, start device setup
 * again or delete it. Name edits reach the deviceName field through a text watcher. A picked icon
 * is written straight onto the Device object held in UserProfile. Nothing goes to the server until
 * onPause, where saveDeviceChanges compares the device against iconName, the last icon known to be
 * sent, and against the pending name. Ids and the pending name and icon survive recreation through
 * the saved instance state; delete and re-setup are offered only when the launching intent asks
 * for them.
 */
package com.zenbefen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.AnimRes;
import com.zenbefen.android.DimenRes;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.picker.IconPickerDialog;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.metafields.AbstractTextMetaField;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.DeleteDeviceAction;
import com.zenbefen.android.model.protocol.action.device.GetDeviceAction;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceAction;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceMetaFieldAction;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.widget.IconView;
import com.zenbefen.android.widget.themed.IconButton;
import com.zenbefen.android.widget.themed.ImagePickerButton;
import com.zenbefen.android.widget.themed.Separator;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class DeviceActivity extends AbstractActivity
        implements ConfirmDialogFragment.PositiveListener, IconPickerDialog.OnIconSelectedListener {

    private EditText nameEdit;
    private IconView iconView;
    private TextView firmwareView;
    private ImagePickerButton iconButton;

    private Separator deleteSeparator, setupSeparator;
    private IconButton deleteButton;
    private ThemedButton setupButton;

    private int projectId;
    private int deviceId;

    /**
     * Name as currently typed; the watcher overwrites it on every text change, including the
     * programmatic setText in bindDevice.
     */
    private String deviceName;
    /**
     * Icon name as of the last load or save; a device icon that no longer matches it means the
     * picker changed it and a full device update is due.
     */
    private String iconName;

    /**
     * Only afterTextChanged does any work: it copies the whole field text into deviceName, so the
     * field is the single source of a pending rename.
     */
    private class DeviceNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            deviceName = s.toString();
        }
    }

    private final TextWatcher nameWatcher = new DeviceNameWatcher();

    /**
     * Called from onPause. An icon change wins: the whole device, now carrying the pending name
     * too, is sent with UpdateDeviceAction. With the icon unchanged, a rename goes through the
     * name meta field when the device has one, otherwise through a full device update. For
     * example, renaming a device that has a name meta field sends only UpdateDeviceMetaFieldAction
     * for that field. Nothing is sent when icon and name both still match, or when the device can
     * no longer be found.
     */
    private void saveDeviceChanges() {
        Device device = findDevice();
        if (device != null) {
            if (!TextUtils.equals(iconName, device.getIconName())) {
                device.setName(deviceName);
                sendAction(new UpdateDeviceAction(projectId, device));
                // Marks the device's current icon as sent, so the next pause does not repeat the
                // same update.
                iconName = device.getIconName();
            } else if (!TextUtils.equals(deviceName, device.getName())) {
                device.setName(deviceName);

                AbstractTextMetaField metaField = device.getNameMetaField();
                if (metaField != null) {
                    metaField.setValue(deviceName);
                    sendAction(new UpdateDeviceMetaFieldAction(deviceId, metaField));
                } else {
                    sendAction(new UpdateDeviceAction(projectId, device));
                }
                iconName = device.getIconName();
            }
        }
    }

    /**
     * Looks the device up in the shared UserProfile by the stored ids and returns null when the
     * project is gone or no longer holds the device; every caller skips its work on null.
     */
    private Device findDevice() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        Device device = null;
        if (project != null) {
            if (project.containsDevice(deviceId)) {
                device = project.getDevice(deviceId);
            }
        }

        return device;
    }

    /**
     * The two booleans become the support_resetup and support_delete extras that onCreate reads to
     * show or hide the setup and delete buttons. The meta field check below may send a
     * GetDeviceAction through the calling activity first; the intent is returned either way.
     */
    public static Intent createIntent(AbstractActivity activity, int projectId, int deviceId,
                                      boolean supportResetup, boolean deleteSupport) {
        if (activity.getZenbefenApp().getMetaFieldHelper().isEnabled()) {
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null && project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                // meta fields are not loaded yet, request the full device
                if (device.getMetaFields().length == 0) {
                    activity.sendAction(new GetDeviceAction(deviceId, false));
                }
            }
        }

        Intent intent = new Intent(activity, DeviceActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("support_delete", deleteSupport);
        intent.putExtra("support_resetup", supportResetup);
        return intent;
    }

    /**
     * Any confirmation dialog still attached under the same tag is removed in the same transaction
     * that shows the new one, so repeated taps leave a single dialog; a positive answer comes back
     * through onPositiveClick with that tag.
     */
    private void showDeleteConfirmation() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("confirm_delete_device");

        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        ConfirmDialogFragment.createWithMessage("confirm_delete_device",
                getString(StringIds.alert_confirm_device_removal)).show(ft, "confirm_delete_device");
    }

    /**
     * The app picks the setup screen for this device; a null intent means there is none and the
     * tap does nothing.
     */
    private void openSetupDevice() {
        Intent intent = getZenbefenApp().createIntent(projectId, deviceId);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * An empty stored name is shown as the default device name string, and the cursor is placed
     * after the last character.
     */
    private void bindDevice(Device device) {
        String nameStr = device.getName();
        if (TextUtils.isEmpty(nameStr)) {
            nameStr = getString(StringIds.default_device_name);
        }

        nameEdit.setText(nameStr);
        nameEdit.setSelection(nameEdit.length());

        iconButton.setImageZenbefenUri(device.getIconName());

        // The firmware line falls back to the empty-firmware string when there is no hardware info
        // or its version is empty.
        String fw = null;
        if (device.getHardwareInfo() != null) {
            fw = device.getHardwareInfo().zenbefenVersion;
        }

        if (TextUtils.isEmpty(fw)) {
            firmwareView.setText(StringIds.firmware_info_empty);
        } else {
            firmwareView.setText(fw);
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        nameEdit.setEnabled(true);
    }

    /**
     * Same single-instance dialog pattern as the delete confirmation; the chosen icon comes back
     * through onIconSelected.
     */
    protected void showImagePicker(String imagePath) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("image_picker");

        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        IconPickerDialog newFragment = IconPickerDialog.newInstance(imagePath, "image_picker");
        newFragment.show(ft, "image_picker");
    }

    @Override
    public void onPositiveClick(String tag) {
        if ("confirm_delete_device".equals(tag)) {
            Intent data = new Intent();
            data.putExtra("deviceId", deviceId);
            sendAction(new DeleteDeviceAction(projectId, deviceId));
            setResult(2, data);
            finish();
        }
    }

    /**
     * The top layout takes the widget body background colour, and the firmware text takes the
     * switch button's active label style. The icon view takes the devices meta field name style,
     * or that same label style when the theme has no name style.
     */
    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();

        WidgetSettings widgetSettings = appTheme.widgetSettings;

        int backColor = appTheme.parseColor(widgetSettings.body.getBackgroundColor());

        LinearLayout topLayout = findViewById(ViewIds.layout_top);
        topLayout.setBackgroundColor(backColor);

        TextStyle textStyle = appTheme.getTextStyle(widgetSettings.switchButton.getActiveLabelTextStyle());
        ThemedTextView.applyStyle(firmwareView, appTheme, textStyle);

        TextStyle nameTextStyle = appTheme.getTextStyle(appTheme.devices.getMetafieldNameTextStyle());
        if (nameTextStyle != null) {
            textStyle = nameTextStyle;
        }

        iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.getSize());
        iconView.setTextColor(appTheme.parseColor(textStyle));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A plain back press returns RESULT_OK with the device id and plays the stay and
        // slide_down transition.
        Intent data = new Intent();
        data.putExtra("deviceId", deviceId);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(AnimRes.stay, AnimRes.slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.act_device);

        enableBackNavigation();

        setTitle(StringIds.title_device_info);

        nameEdit = findViewById(ViewIds.edit_name);
        // The watcher is attached before bindDevice runs below, so filling the field there also
        // sets deviceName.
        nameEdit.addTextChangedListener(nameWatcher);

        iconView = findViewById(ViewIds.icon);
        firmwareView = findViewById(ViewIds.firmware);

        iconButton = findViewById(ViewIds.icon_button);
        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Device device = findDevice();
                if (device != null) {
                    showImagePicker(device.getIconName());
                }
            }
        });
        // With device icons hidden by the reporting policy, the picker button is removed and the
        // name field gets the horizontal margin on both sides; requestLayout makes the changed
        // layout params take effect.
        if (getZenbefenApp().getReportingPolicy().isDeviceIconHidden()) {
            iconButton.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) nameEdit.getLayoutParams();

            int margin = getResources().getDimensionPixelSize(DimenRes.margin_db_settings_horizonal);

            params.setMarginStart(margin);
            params.setMarginEnd(margin);

            nameEdit.requestLayout();
        }

        deleteSeparator = findViewById(ViewIds.separator_delete);
        setupSeparator = (Separator) findViewById(ViewIds.separator_setup);

        deleteButton = findViewById(ViewIds.button_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation();
            }
        });

        setupButton = findViewById(ViewIds.button_setup_device);
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetupDevice();
            }
        });

        Intent intent = getIntent();
        boolean firstStart = false;
        // No saved state means a fresh launch: the ids come from the intent extras, and the
        // pending name and icon are taken from the device further down. On recreation the bundle
        // also holds deviceName and deviceIcon.
        if (savedInstanceState == null) {
            savedInstanceState = intent.getExtras();
            firstStart = true;
        }

        // These flags are always read from the intent, which is the same after recreation, never
        // from the saved bundle.
        boolean deleteSupport = intent.getBooleanExtra("support_delete", false);
        boolean resetupSupport = intent.getBooleanExtra("support_resetup", false);

        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId");
            deviceId = savedInstanceState.getInt("deviceId");
            if (!firstStart) {
                deviceName = savedInstanceState.getString("deviceName");
                iconName = savedInstanceState.getString("deviceIcon");
            }
        }

        Device device = findDevice();
        if (device != null) {
            bindDevice(device);

            // On a fresh launch bindDevice has just set deviceName to the shown text, which may be
            // the default name. Resetting it to the stored name, for example an empty one, keeps
            // onPause from saving the default string as a rename.
            if (firstStart) {
                deviceName = device.getName();
                iconName = device.getIconName();
            }

            Project project = UserProfile.INSTANCE.getProjectById(projectId);

            if (project != null && project.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            finish();
        }

        if (!resetupSupport) {
            setupSeparator.setVisibility(View.GONE);
            setupButton.setVisibility(View.GONE);
        }
        if (!deleteSupport) {
            deleteSeparator.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Pending name and icon changes are pushed each time the screen leaves the foreground,
        // including just before it finishes.
        saveDeviceChanges();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
        outState.putString("deviceIcon", iconName);
        outState.putString("deviceName", deviceName);
    }

    /**
     * The name field restores its own text after onCreate and fires the watcher, so the saved
     * edit is put back after it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        deviceName = savedInstanceState.getString("deviceName");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onIconSelected(String path, String userName) {
        Device device = findDevice();
        if (device != null) {
            device.setIconName(path);
            device.setUserIcon(true);
        }

        iconButton.setImageZenbefenUri(path);
    }
}
