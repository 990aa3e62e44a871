/*
 * Lets the user pick, connect and disconnect a Bluetooth LE device for a Bluetooth widget, and
 * shows the connection state in a connect block and an error line. A connect tap runs through
 * Bluetooth support, location permission and location-setting checks, then opens a scan dialog;
 * the chosen device is passed to the BLE connection taken from the bound communication service.
 * Results come back through onServerError and, for DfRobot connections, GATT state callbacks
 * posted to the main thread. The widget's name holds the connected device address and is cleared
 * on disconnect or BLE errors. The errorText tag marks the Bluetooth-off state, which blocks
 * connect taps.
 */
package cc.zenbefen.export.activity.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.activity.AbstractWidgetSettingsActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.ble.AbstractBleCommunication;
import com.zenbefen.android.communication.ble.LightBlueBeanCommunication;
import com.zenbefen.android.communication.ble.DfRobotConnection;
import com.zenbefen.android.communication.bluetooth.ble.connection.gatt.GattClient;
import com.zenbefen.android.communication.bluetooth.ble.connection.gatt.GattListener;
import com.zenbefen.android.communication.bluetooth.profile.TransportType;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.picker.BluetoothScanDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.DeviceNames;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.widget.ConnectBlock;
import com.zenbefen.android.widget.themed.ThemedTextView;

import app.ui.ids.LayoutRes;
import app.ui.ids.StringRes;
import app.ui.ids.ViewIds;

public final class BluetoothEditActivity extends AbstractWidgetSettingsActivity<Bluetooth>
        implements BluetoothScanDialog.BluetoothDeviceListener, ConfirmDialogFragment.PositiveListener {
    private ConnectBlock connectBlock;
    private TextView connectedText;
    private TextView errorText;
    /**
     * Obtained from the service binder in onServiceBound and set to null in onDestroy; every use
     * checks for null first.
     */
    private AbstractBleCommunication bleConnection;
    /**
     * Created in onCreate with the no-argument constructor, so it posts to the main thread; its
     * queue is cleared in onPause.
     */
    private Handler handler;

    /**
     * Only the widget id is stored in the intent, not the widget, so bluetooth must be non-null
     * for getId.
     */
    public static Intent createStartIntent(Context context, int projectId, Bluetooth bluetooth) {
        Intent intent = new Intent(context, BluetoothEditActivity.class);
        intent.putExtra ("projId", projectId);
        intent.putExtra("id", bluetooth.getId());
        return intent;
    }

    //-------------- Service
    @Override
    protected void onServiceBound(CommunicationService.CommunicationBinder binder) {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        // Without a project, bleConnection stays null and later connect, selection and error
        // handlers return early.
        if (project == null) {
            return;
        }
        bleConnection = binder.getBleTransport(project);
        // Only DfRobotConnection takes a GattListener here; other transports get no GATT state
        // callbacks in this screen.
        if (bleConnection instanceof DfRobotConnection) {
            ((DfRobotConnection) bleConnection).addGattListener(bleCallback);
        }
        updateConnectedState();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.act_export_edit_bluetooth;
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.BLUETOOTH;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        connectBlock = findViewById(ViewIds.layout_connect);
        // Both buttons share clickListener, which dispatches by view id.
        connectBlock.findViewById(ViewIds.button_bluetooth_connect).setOnClickListener(clickListener);
        connectBlock.findViewById(ViewIds.button_bluetooth_disconnect).setOnClickListener(clickListener);
        TextView titleText = findViewById(ViewIds.block_title);
        titleText.setText(StringRes.prompt_title_bluetooth_device);
        connectedText = findViewById(ViewIds.connected_text);
        errorText = findViewById(ViewIds.text_error);
        // The error line is clickable, but openBluetoothSettings acts only while the tag marks
        // Bluetooth as off.
        errorText.setOnClickListener(clickListener);
    }

    @Override
    protected void applySettings(Bluetooth bluetooth) {
    }

    @Override
    protected void onWidgetLoaded(Bluetooth widget) {
        super.onWidgetLoaded(widget);

        // An empty name means no device is saved for this widget; the name is set to the device
        // address only when onServerError sees code 3002.
        if (TextUtils.isEmpty(widget.getName())) {
            connectBlock.showState(0);
        } else {
            updateConnectedState();
        }
    }

    private void updateConnectedState() {
        // onServiceBound and onWidgetLoaded can finish in either order and both call this, so
        // whichever runs second, with both values present, does the update.
        if (bleConnection != null && widget != null && !TextUtils.isEmpty(widget.getName())) {
            BluetoothDevice bluetoothDevice = bleConnection.getBluetoothDevice();
            // A name is saved but the connection holds no device, so the block falls back to state
            // 0.
            if (bluetoothDevice == null) {
                connectBlock.showState(0);
            } else {
                connectBlock.showState(2);
                showConnectedText(DeviceNames.getName(bluetoothDevice));
            }
        }
    }

    public void onConnectClicked() {
        // The tag is non-null only after showBluetoothOffError, so taps are ignored while
        // Bluetooth is off; connect errors set the tag to null so a retry is allowed.
        if (errorText.getVisibility() == View.VISIBLE && errorText.getTag() != null) {
            return;
        }

        //check BLE support for device
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth.
        if (bluetoothAdapter == null) {
            showAlertDialog(StringRes.message_ble_not_supported);
            return;
        }

        boolean fineDenied = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean coarseDenied = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        // The flow stops only when both location permissions are denied; holding either one is
        // enough to go on.
        if (fineDenied && coarseDenied) {
            boolean showCoarse = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            boolean showFine = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);

            // After an earlier denial the rationale flag is true, so an explanation dialog is
            // shown first; its positive button, tag "ble_loc_perm", makes the same request in
            // onPositiveClick.
            if (showCoarse || showFine) {
                showLocationPermissionDialog();
            } else {
                // Request code 100 is matched in onRequestPermissionsResult, which only sets
                // permissionGranted; the scan then starts from onResume.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, 100);
            }
            return;
        }

        checkLocationAndScan();
    }

    @Override
    public void onDeviceSelected(BluetoothDevice bluetoothDevice) {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (bleConnection == null || project == null) {
            return;
        }
        if (widget == null) {
            return;
        }

        // When a device is already attached, this runs the same stopProcessing call that
        // disconnectDevice uses before connecting to the new address.
        if (bleConnection.getBluetoothDevice() != null) {
            bleConnection.stopProcessing();
        }
        // The widget name is not set here; it is written only when onServerError reports code
        // 3002, and until then the block shows the connecting state.
        bleConnection.connect(project, bluetoothDevice.getAddress(), widget.getTargetId());
        showConnectingState();
    }

    @Override
    public void onServerError(int transportId, int error, int errorCode) {
        if (bleConnection == null) {
            return;
        }
        // Error type 1 with this connection's transport id filters out reports for other
        // transports.
        if (error == 1 && transportId == bleConnection.getTransportId()) {
            // 3002 means the device is connected
            if (errorCode == 3002) {
                // The device address becomes the widget name, which onWidgetLoaded and
                // updateConnectedState later test to restore the connected view.
                BluetoothDevice bluetoothDevice = bleConnection.getBluetoothDevice();
                if (bluetoothDevice != null) {
                    if (widget != null) {
                        widget.setName(bluetoothDevice.getAddress());
                    }
                    connectBlock.showState(2);
                    showConnectedText(DeviceNames.getName(bluetoothDevice));
                    errorText.setVisibility(View.GONE);
                } else {
                    showConnectError();
                }
            } else if (errorCode == 3003
                    || errorCode == 2002
                    || errorCode == 3004
                    || errorCode == 3100) {
                showConnectError();
            } else {
                // The cast keeps the low 16 bits, so a code of 70000 reaches showBleError as 4464.
                showBleError((short) errorCode);
            }
        }
    }

    @Override
    public void onPositiveClick(String tag) {
        // The tags match those passed to ConfirmDialogFragment in showLocationEnableDialog and
        // showLocationPermissionDialog.
        if (TextUtils.equals(tag, "ble_loc")) {
            // Request code 200 is handled in onActivityResult, which checks location again and
            // opens the scan dialog if it is now on.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 200);
        } else if (TextUtils.equals(tag, "ble_loc_perm")) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, 100);
        }
    }

    private void checkLocationAndScan() {
        // The location-setting check applies only from API 23; older versions go straight to the
        // scan dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isLocationEnabled()) {
                showLocationEnableDialog();
                return;
            }
        }

        showScanDialog();
    }

    /**
     * Checks system location setting.
     *
     * @return true in case 'Location' settings is on
     */
    private boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }

        // Either the GPS or the network provider being enabled counts as location on.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Clearing the name means reopening the screen shows no saved device, since onWidgetLoaded
     * tests an empty name.
     */
    private void disconnectDevice() {
        if (bleConnection != null) {
            bleConnection.stopProcessing();
        }

        if (widget != null) {
            widget.setName(null);
        }

        connectBlock.showState(0);
    }

    private void openBluetoothSettings() {
        // The tag is either null or the id set by showBluetoothOffError, so the cast holds; a tap
        // in any other state does nothing.
        Integer tag = (Integer) errorText.getTag();
        if (tag != null && tag == StringRes.error_bluetooth_off) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    private void showLocationEnableDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Any earlier dialog under the same fragment tag is removed in the same transaction, so
        // only one copy is shown. The fragment tag "location" differs from the confirm tag
        // "ble_loc" that onPositiveClick checks.
        Fragment dialogFragment = fragmentManager.findFragmentByTag("location");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (dialogFragment != null) {
            ft.remove(dialogFragment);
        }

        ConfirmDialogFragment alertDialog = ConfirmDialogFragment.createWithMessage(
                "ble_loc", getString(StringRes.alert_ble_enable_location_message)
        );
        alertDialog.show(ft, "location");
    }

    private void showLocationPermissionDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialogFragment = fragmentManager.findFragmentByTag("ble_loc_perm");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (dialogFragment != null) {
            ft.remove(dialogFragment);
        }

        ConfirmDialogFragment alertDialog = ConfirmDialogFragment.createWithPositive(
                "ble_loc_perm", getString(StringRes.prompt_ble_location_permission),
                StringRes.action_grant_permission
        );
        alertDialog.show(ft, "ble_loc_perm");
    }

    private void showScanDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialogFragment = fragmentManager.findFragmentByTag("bluetooth_scan");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (dialogFragment != null) {
            ft.remove(dialogFragment);
        }

        // Raw BLE scanning is the default; projects containing a LightBlue Bean scan with the
        // LightBlue Bean transport type instead.
        TransportType scanType = TransportType.BLE_RAW;
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null && LightBlueBeanCommunication.hasLightBlueBean(project)) {
            scanType = TransportType.BLE_LIGHTBLUEBIN;
        }
        BluetoothScanDialog scanDialog = BluetoothScanDialog.newInstance(scanType);
        scanDialog.show(ft, "bluetooth_scan");
    }

    private void showConnectedText(String name) {
        AppTheme appTheme = getAppTheme();
        // Both text styles are read from the theme's twitter widget settings.
        TextStyle nameStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getUserNameTextStyle());
        TextStyle connectedStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getConnectedTextStyle());

        ThemedTextView.applyStyle(connectedText, appTheme, connectedStyle);

        if (nameStyle.isUppercase()) {
            // A "#" prefix is added; with an uppercase style a name "Bean" becomes "#BEAN".
            name = "#" + name.toUpperCase();
        } else {
            name = "#" + name;
        }

        String connectedString = getString(StringRes.prompt_twitter_connected, name);
        SpannableStringBuilder builder = new SpannableStringBuilder(connectedString);
        // The spans cover the first match of the name, from nameIndex up to lastIndex; a name of 5
        // characters starting at index 13 gives the range 13 to 18.
        int nameIndex = connectedString.indexOf(name);
        int lastIndex = nameIndex + name.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(appTheme.parseColor(nameStyle));
        builder.setSpan(colorSpan, nameIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (connectedStyle.getSize() != nameStyle.getSize()) {
            // A name size of 18 against a connected-text size of 12 gives a relative size of 1.5,
            // scaling the name against the base text.
            float relSize = nameStyle.getSize() * 1.0f / connectedStyle.getSize();
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(relSize);
            builder.setSpan(relativeSizeSpan, nameIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // A typeface span is added only when the name style names a font that differs from the
        // connected style's font.
        if (nameStyle.getFontName() != null && !TextUtils.equals(connectedStyle.getFontName(), nameStyle.getFontName())) {
            Typeface typeface = ThemesManager.getInstance().loadTypeface(this, nameStyle.getFont(appTheme));
            com.zenbefen.android.widget.span.TypefaceSpan typefaceSpan = new com.zenbefen.android.widget.span.TypefaceSpan(typeface);
            builder.setSpan(typefaceSpan, nameIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        connectedText.setText(builder);
    }

    /**
     * Any state other than DISCONNECTED, CONNECTED or FAILED is ignored. DISCONNECTED also calls
     * stopProcessing; FAILED only shows the error.
     */
    protected void handleBleState(int state) {
        // The block reaches state 2 only in onServerError and updateConnectedState, so a GATT
        // CONNECTED still shows the connecting state below.
        if (state == GattClient.DISCONNECTED) {
            showConnectError();
            if (bleConnection != null) {
                bleConnection.stopProcessing();
            }
        } else if (state == GattClient.CONNECTED) {
            showConnectingState();
        } else if (state == GattClient.FAILED) {
            showConnectError();
        }
    }

    private void showConnectingState() {
        connectBlock.setState(1, false);
    }

    private void showConnectError() {
        // Setting the tag to null keeps connect taps allowed and makes taps on the error line do
        // nothing.
        errorText.setText(StringRes.error_bluetooth_connect);
        errorText.setVisibility(View.VISIBLE);
        errorText.setTag(null);
        connectBlock.showState(0);
    }

    private void showBleError(short errorCode) {
        // Codes -1 and 3003 get the generic connect message; any other code is formatted with text
        // looked up for this project.
        if (errorCode == -1 || errorCode == 3003) {
            errorText.setText(StringRes.error_bluetooth_connect);
        } else {
            errorText.setText(getString(StringRes.format_ble_error, ErrorMessages.getErrorTextForCode(getZenbefenApp(), projectId, errorCode)));
        }
        errorText.setVisibility(View.VISIBLE);
        errorText.setTag(null);

        // Unlike showConnectError, the saved device name is cleared here as well.
        if (widget != null) {
            widget.setName(null);
        }
        connectBlock.showState(0);
    }

    private void showBluetoothOffError() {
        connectBlock.showState(0);
        // The connect button is dimmed, and the tag set below makes onConnectClicked ignore taps.
        connectBlock.findViewById(ViewIds.button_bluetooth_connect).setAlpha(0.5f);
        errorText.setText(StringRes.error_bluetooth_off);
        errorText.setVisibility(View.VISIBLE);
        errorText.setTag(StringRes.error_bluetooth_off);
    }

    private void hideError() {
        connectBlock.showState(0);
        // The button's full opacity comes back and the tag is cleared, so connect taps work again.
        connectBlock.findViewById(ViewIds.button_bluetooth_connect).setAlpha(1f);
        errorText.setVisibility(View.GONE);
        errorText.setTag(null);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.text_error) {
                openBluetoothSettings();
            } else if (id == ViewIds.button_bluetooth_disconnect) {
                disconnectDevice();
            } else if (id == ViewIds.button_bluetooth_connect) {
                onConnectClicked();
            }
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra defaults to STATE_OFF, which shows the Bluetooth-off error.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                // TURNING_ON counts as on, the same rule onResume uses.
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
                    hideError();
                } else {
                    showBluetoothOffError();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200, from the location settings screen, is handled here.
        switch (requestCode) {
            case 200: {
                boolean locationEnabled = isLocationEnabled();
                if (locationEnabled) {
                    showScanDialog();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null makes later handlers that check it return early.
        bleConnection = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with registerReceiver in onResume, so each register has one matching
        // unregister.
        unregisterReceiver(stateReceiver);
        // The listener is added again in onResume, so GATT state updates reach this screen only
        // while it is in the foreground.
        if (bleConnection != null && bleConnection instanceof DfRobotConnection) {
            ((DfRobotConnection) bleConnection).removeGattListener(bleCallback);
        }
        // Dropping pending posts keeps queued handleBleState calls from running after pause.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Set by onRequestPermissionsResult and read and reset in onResume, which opens the location
     * check and scan after the permission dialog closes.
     */
    private boolean permissionGranted = false;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // With one result it must be granted; with two, both must be granted.
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
            } else if (grantResults.length == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // && binds tighter than ||, so this reads: no adapter, or not enabled, or a state that is
        // neither ON nor TURNING_ON.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()
                || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON
                && bluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON) {
            showBluetoothOffError();
        } else {
            hideError();
        }

        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // The flag is reset after use so a later resume does not open the scan again.
        if (permissionGranted) {
            checkLocationAndScan();
            permissionGranted = false;
        }

        // This adds back the listener removed in onPause; on the first resume bleConnection may
        // still be null, and onServiceBound adds it once the service is bound.
        if (bleConnection != null && bleConnection instanceof DfRobotConnection) {
            ((DfRobotConnection) bleConnection).addGattListener(bleCallback);
        }
    }

    private final GattListener bleCallback = new GattListener() {

        @Override
        public void onStateChanged(final int state) {
            // Posting through handler runs handleBleState on the main thread, which created the
            // handler in onCreate, so the views can be updated there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleBleState(state);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onCharacteristicWritten(BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        }
    };

}
