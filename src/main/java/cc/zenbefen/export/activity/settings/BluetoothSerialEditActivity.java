/*
 * Edits a Bluetooth serial widget by letting the user pick a classic Bluetooth device and connect
 * the project's Bluetooth transport to it. connectDevice checks the adapter, the location
 * permission and location services, then opens the scan dialog. onDeviceSelected stores the device
 * address as the widget name and sends an ActivateAction. Replies come back through onServerError,
 * which switches the ConnectBlock and the error text. A receiver registered in onResume and
 * unregistered in onPause shows or hides the Bluetooth-off error, whose tag on errorText gates
 * both the settings shortcut and connectDevice.
 */
package cc.zenbefen.export.activity.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.activity.AbstractWidgetSettingsActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.bluetooth.BluetoothCommunicator;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.picker.BluetoothClassicScanDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.DeviceNames;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ConnectBlock;
import com.zenbefen.android.widget.span.TypefaceSpan;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

import app.ui.ids.LayoutRes;
import app.ui.ids.StringRes;
import app.ui.ids.ViewIds;

public final class BluetoothSerialEditActivity extends AbstractWidgetSettingsActivity<BluetoothSerial> implements
        BluetoothClassicScanDialog.BluetoothClassicDeviceListener,
        ConfirmDialogFragment.PositiveListener {

    /**
     * Dispatches by view id. The error text is clickable too, but openBluetoothSettings acts only
     * when it carries the Bluetooth-off tag.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.text_error) {
                openBluetoothSettings();
            } else if (id == ViewIds.button_bluetooth_disconnect) {
                clearConnection();
            } else if (id == ViewIds.button_bluetooth_connect) {
                connectDevice();
            }
        }
    };

    /**
     * A missing EXTRA_STATE defaults to STATE_OFF, so it is treated as off. Any state other than
     * STATE_ON or STATE_TURNING_ON, such as STATE_TURNING_OFF, shows the off error.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_TURNING_ON) {
                    showBluetoothOffError();
                } else {
                    hideError();
                }
            }
        }
    };

    /**
     * Set only in onDeviceSelected. onServerError reads it to decide whether code 3002 means
     * connected, so after a reload with a stored address it stays null.
     */
    private BluetoothDevice selectedDevice;
    /**
     * Null until onServiceBound finds the project, and again after onDestroy. Every method that
     * uses it checks for null first.
     */
    private BluetoothCommunicator connection;

    private ConnectBlock connectBlock;
    private TextView connectedText;
    private TextView errorText;

    /**
     * Set by a granted permission result and consumed once by the next onResume, which resets it.
     */
    private boolean permissionGranted = false;

    /**
     * Only the project id and widget id go into the intent, under the keys "projId" and "id", not
     * the widget object.
     */
    public static Intent createEditIntent(Context context, int projectId, BluetoothSerial bluetoothSerial) {
        Intent intent = new Intent(context, BluetoothSerialEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", bluetoothSerial.getId());
        return intent;
    }

    /**
     * Checks whether the GPS or network location provider is enabled.
     *
     * @return is location enabled or not
     */
    private boolean isLocationEnabled() {
        // A null LocationManager counts as disabled, which on API 23+ leads to the enable-location
        // dialog instead of a scan.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Clears the selected device when user disconnects.
     */
    private void clearConnection() {
        // Only the stored name is cleared here. When applySettings later sees the empty name, it
        // stops a running connection.
        if (widget != null) {
            widget.setName(null);
        }
        connectBlock.showState(0);
    }

    /**
     * Called when user clicks error action and bluetooth was turned off.
     */
    private void openBluetoothSettings() {
        // The tag is non-null only after showBluetoothOffError. Connect and code errors set it to
        // null, so clicking them does nothing.
        Integer tag = (Integer) errorText.getTag();
        if (tag != null && tag == StringRes.error_bluetooth_off) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    /**
     * Offers user to enable location services.
     */
    private void showLocationEnableDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("location");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Removing an earlier dialog in the same transaction that shows the new one keeps at most
        // one dialog under this fragment tag.
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        // "ble_loc" must equal the tag checked in onPositiveClick, which opens location settings.
        DialogFragment dialogFragment = ConfirmDialogFragment.createWithMessage("ble_loc", getString(StringRes.alert_ble_enable_location_message));
        dialogFragment.show(fragmentTransaction, "location");
    }

    /**
     * Asks user to grant the location permission needed for scanning.
     */
    private void showLocationPermissionDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("ble_loc_perm");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        // "ble_loc_perm" must equal the tag checked in onPositiveClick, which requests both
        // location permissions.
        DialogFragment dialogFragment = ConfirmDialogFragment.createWithPositive("ble_loc_perm",
                getString(StringRes.prompt_ble_location_permission), StringRes.action_grant_permission);
        dialogFragment.show(fragmentTransaction, "ble_loc_perm");
    }

    /**
     * Shows bluetooth scan dialog.
     */
    private void showBluetoothScanDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("bluetooth_scan");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        // The chosen device reaches onDeviceSelected, because this activity implements
        // BluetoothClassicDeviceListener.
        DialogFragment dialogFragment = new BluetoothClassicScanDialog();
        dialogFragment.show(fragmentTransaction, "bluetooth_scan");
    }

    /**
     * Shows connected device. Configured it using widget theme.
     */
    private void showConnectedDevice(String deviceName) {
        AppTheme appTheme = getAppTheme();
        // Both styles come from the twitter section of the widget settings theme, so this text
        // looks like the Twitter connected prompt.
        TextStyle nameTextStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getUserNameTextStyle());
        TextStyle promptTextStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getConnectedTextStyle());

        ThemedTextView.applyStyle(connectedText, appTheme, promptTextStyle);

        // With an uppercase name style, a device named "hc-05" becomes "#HC-05"; otherwise it
        // stays "#hc-05".
        String shownName = (nameTextStyle.isUppercase() ? "#" + deviceName.toUpperCase() : "#" + deviceName);
        String fullString = getString(StringRes.prompt_twitter_connected, shownName);

        SpannableStringBuilder builder = new SpannableStringBuilder(fullString);

        // The spans cover the first occurrence of the shown name inside the formatted prompt.
        int start = fullString.indexOf(shownName);
        int end = start + shownName.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(appTheme.parseColor(nameTextStyle));
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        if (promptTextStyle.getSize() != nameTextStyle.getSize()) {
            // For example, a name size of 18 over a prompt size of 12 gives a scale of 1.5 for the
            // name span only.
            float scale = (nameTextStyle.getSize() * 1.0f) / promptTextStyle.getSize();
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(scale);
            builder.setSpan(relativeSizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // A typeface span is added only when the name style names a font that differs from the
        // prompt font.
        if (nameTextStyle.getFontName() != null && !TextUtils.equals(promptTextStyle.getFontName(), nameTextStyle.getFontName())) {
            Typeface typeface = ThemesManager.getInstance().loadTypeface(this, nameTextStyle.getFont(appTheme));
            TypefaceSpan typefaceSpan = new TypefaceSpan(typeface);
            builder.setSpan(typefaceSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        connectedText.setText(builder);
    }

    /**
     * Indicates connection in progress.
     */
    private void showConnecting() {
        // Stays in the in-progress state until onServerError or an error path calls showState.
        connectBlock.setState(1, false);
    }

    /**
     * Called in case connection error
     */
    private void showConnectError() {
        errorText.setText(StringRes.error_bluetooth_connect);
        errorText.setVisibility(View.VISIBLE);
        // A null tag leaves connectDevice free to retry and keeps the error text from opening
        // Bluetooth settings.
        errorText.setTag(null);
        connectBlock.showState(0);
    }

    /**
     * @param code the error code
     */
    private void showErrorCode(short code) {
        // Codes -1 and 3003 get the plain connect message. Any other code is looked up through
        // ErrorMessages for this project and wrapped in the format string.
        if (code == -1 || code == 3003) {
            errorText.setText(StringRes.error_bluetooth_connect);
        } else {
            errorText.setText(getString(StringRes.format_ble_error,
                    ErrorMessages.getErrorTextForCode(getZenbefenApp(), projectId, code)));
        }

        errorText.setVisibility(View.VISIBLE);
        errorText.setTag(null);

        // Unlike showConnectError, this also drops the stored address, so applySettings will stop
        // the connection rather than reactivate it.
        if (widget != null) {
            widget.setName(null);
        }
        connectBlock.showState(0);
    }

    /**
     * Called when bluetooth adapter was turned off.
     */
    private void showBluetoothOffError() {
        connectBlock.showState(0);
        errorText.setText(StringRes.error_bluetooth_off);
        errorText.setVisibility(View.VISIBLE);
        // This tag value is what openBluetoothSettings and connectDevice look for.
        errorText.setTag(StringRes.error_bluetooth_off);
    }

    /**
     * Hides error text.
     */
    private void hideError() {
        // The block resets only when no device is stored, so a saved connection keeps showing as
        // connected once Bluetooth comes back.
        if (widget == null || TextUtils.isEmpty(widget.getName())) {
            connectBlock.showState(0);
        }
        errorText.setVisibility(View.GONE);
        errorText.setTag(null);
    }

    @Override
    protected void onServiceBound(CommunicationService.CommunicationBinder binder) {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        // With no matching project, connection stays null, and onDeviceSelected then shows the
        // Bluetooth-off error.
        if (project == null) {
            return;
        }
        connection = binder.getBluetoothTransport(project);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.act_export_edit_bluetooth;
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.BLUETOOTH_SERIAL;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        connectBlock = findViewById(ViewIds.layout_connect);
        // Connect and disconnect both live inside the ConnectBlock and share clickListener with
        // the error text.
        ThemedButton connectButton = connectBlock.findViewById(ViewIds.button_bluetooth_connect);
        connectButton.setText(StringRes.action_connect_bluetooth);
        connectButton.setOnClickListener(clickListener);
        connectBlock.findViewById(ViewIds.button_bluetooth_disconnect).setOnClickListener(clickListener);

        connectedText = findViewById(ViewIds.connected_text);

        errorText = findViewById(ViewIds.text_error);
        errorText.setOnClickListener(clickListener);

        ((TextView) findViewById(ViewIds.block_title)).setText(StringRes.prompt_title_bluetooth_device);
    }

    /**
     * Selects bluetooth device for the connection.
     *
     * @param device BluetoothDevice the device to be selected
     */
    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        // Without a bound connection or a loaded widget, the off error is shown even if the
        // adapter is on.
        if (connection != null && widget != null) {
            // The MAC address is stored as the widget name. onWidgetLoaded turns it back into a
            // device through getRemoteDevice.
            widget.setName(device.getAddress());
            selectedDevice = device;
            showConnecting();
            // The outcome arrives later in onServerError as a command 2 reply for this transport.
            connection.handleAction(new ActivateAction(projectId));
        } else {
            showBluetoothOffError();
        }
    }

    @Override
    protected void applySettings(BluetoothSerial bluetoothSerial) {
        // Nothing happens before the service is bound, so the name saved on the widget is the only
        // effect.
        if (connection != null) {
            // An empty name with a running connection calls stopProcessing. A non-empty name
            // activates the connection only if it is not running.
            if (TextUtils.isEmpty(bluetoothSerial.getName())) {
                if (connection.running) {
                    connection.stopProcessing();
                }
            } else {
                if (!connection.running) {
                    connection.handleAction(new ActivateAction(projectId));
                }
            }
        }
    }

    @Override
    public void onServerError(int transportId, int command, int error) {
        // Replies that arrive before binding or after onDestroy are ignored.
        if (connection == null) return;

        // Only command 2 replies for this communicator's transport id are handled. Code 3002 counts as
        // connected when a device was picked in this session.
        if (command == 2 && transportId == connection.getTransportId()) {
            if (error == 3002) {
                if (selectedDevice != null) {
                    connectBlock.showState(2);
                    showConnectedDevice(DeviceNames.getName(selectedDevice));
                } else {
                    errorText.setVisibility(View.GONE);
                    showConnectError();
                }
            } else if (error == 3003
                    || error == 2002
                    || error == 3004
                    || error == 3100) {
                showConnectError();
            } else {
                // Any code other than 3002, 3003, 2002, 3004 and 3100 goes to showErrorCode as a
                // short, which also clears the stored address.
                showErrorCode((short) error);
            }
        }
    }

    @Override
    public void onPositiveClick(String tag) {
        if (TextUtils.equals(tag, "ble_loc")) {
            Intent locationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Request code 200 is matched in onActivityResult, which starts the scan if location
            // is now on.
            startActivityForResult(locationIntent, 200);
        } else if (TextUtils.equals(tag, "ble_loc_perm")) {
            // Request code 100 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        }
    }

    /**
     * Shows bluetooth connect dialog.
     */
    public void connectDevice() {
        // A tagged, visible error means Bluetooth is off, so connecting is refused until hideError
        // clears the tag.
        if (errorText.getVisibility() == View.VISIBLE
                && errorText.getTag() != null) {
            return;
        }

        // No bluetooth adapter on this device
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            showAlertDialog(StringRes.message_bluetooth_not_supported);
            return;
        }

        // Scanning needs the location permission
        boolean coarseLocationDenied
                = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        // In both branches the method returns without scanning. After a grant, the next onResume
        // continues through checkLocationThenScan.
        if (coarseLocationDenied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showLocationPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            }
            return;
        }

        checkLocationThenScan();
    }

    /**
     * Shared by connectDevice and onResume, so the location check runs whether or not a permission
     * prompt came first.
     */
    private void checkLocationThenScan() {
        // Location services check on API 23+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isLocationEnabled()) {
                showLocationEnableDialog();
                return;
            }
        }

        showBluetoothScanDialog();
    }

    @Override
    protected void onWidgetLoaded(BluetoothSerial bluetoothSerial) {
        super.onWidgetLoaded(bluetoothSerial);

        // An empty name means no device is stored, so the block shows the not-connected state.
        if (TextUtils.isEmpty(bluetoothSerial.getName())) {
            connectBlock.showState(0);
        } else {
            // Without Bluetooth permission or an adapter, a stored address is still shown as not
            // connected.
            if (OsUtil.hasBluetoothPermission(this)
                    && BluetoothAdapter.getDefaultAdapter() != null) {
                // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
                // MAC address, so such a string gets no device.
                BluetoothDevice device = BluetoothAdapter.checkBluetoothAddress(bluetoothSerial.getName())
                        ? BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothSerial.getName()) : null;
                if (device != null) {
                    showConnectedDevice(DeviceNames.getName(device));
                    connectBlock.showState(2);
                } else {
                    // If the stored name cannot be resolved to a device, the raw string itself is
                    // shown as the connected name.
                    showConnectedDevice(bluetoothSerial.getName());
                    connectBlock.showState(2);
                }
            } else {
                connectBlock.showState(0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; the scan starts only if location is actually enabled after
        // returning from settings.
        if (requestCode == 200) {
            if (isLocationEnabled()) {
                showBluetoothScanDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the connection makes later onServerError, applySettings and onDeviceSelected
        // calls skip it.
        connection = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Only the first result is checked, which is ACCESS_FINE_LOCATION in both request
            // calls.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver reports only changes after registration, so the current adapter state is
        // applied here first.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()
                && (adapter.getState() == BluetoothAdapter.STATE_ON
                || adapter.getState() == BluetoothAdapter.STATE_TURNING_ON)) {
            hideError();
        } else {
            showBluetoothOffError();
        }

        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on every resume and unregistered in onPause; the two calls must stay paired.
        registerReceiver(stateReceiver, intentFilter);

        // Runs the scan flow once per granted permission result, then clears the flag.
        if (permissionGranted) {
            checkLocationThenScan();
            permissionGranted = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stateReceiver);
    }
}
