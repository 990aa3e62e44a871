/*
 * Lists Bluetooth devices found by a BleScanner in a bottom-sheet wheel and reports the confirmed
 * one to an activity implementing BluetoothDeviceListener. The transport type given to newInstance
 * is stored by enum name in the arguments. onCreateDialog restores it, using BLE_RAW when none is
 * stored, and builds the scanner with it, and onSaveInstanceState saves it again. Scanning starts
 * in onResume and stops in onPause, while scanner callbacks switch the progress bar and empty text
 * made in createWheelView and push devices into the DevicePicker adapter. Refresh, from the
 * toolbar or the empty text, restarts scanning.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import com.zenbefen.android.PinnedMenuIds;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.communication.bluetooth.ble.connection.gatt.BleScanner;
import com.zenbefen.android.communication.bluetooth.profile.TransportType;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.widget.picker.DevicePicker;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.wheel.WheelAdapter;

/**
 * BluetoothScanDialog dialog. Provide ability to search bluetooth device
 *
 */
public class BluetoothScanDialog extends WheelBottomSheetFragment<BluetoothDevice> {

    public interface BluetoothDeviceListener {
        void onDeviceSelected(BluetoothDevice device);
    }

    /**
     * The callbacks assume the views from createWheelView exist, which holds once onResume starts
     * the scan.
     */
    private final BleScanner.ScanListener scanCallback = new BleScanner.ScanListener() {
        @Override
        public void onScanStarted() {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onScanStopped() {
            progressBar.setVisibility(View.INVISIBLE);
            // The empty message appears only when a finished scan left the list empty.
            if (wheelAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, String serviceUuid) {
            ((DevicePicker) wheelAdapter).updateDevice(device, serviceUuid);
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A scan in progress is stopped first, so refresh always begins a new scan with
            // scanCallback.
            if (scanner.isScanning()) {
                scanner.stopScan();
            }
            scanner.startScan(scanCallback);
        }
    };

    private TextView emptyView;
    private ProgressBar progressBar;

    private BleScanner scanner;

    private TransportType scanType;

    public BluetoothScanDialog() {
    }

    public static BluetoothScanDialog newInstance(TransportType transportType) {
        BluetoothScanDialog bluetoothScanDialog = new BluetoothScanDialog();
        Bundle args = new Bundle(1);
        // The enum is stored by its constant name so it fits a Bundle as a string and can be
        // turned back with valueOf.
        args.putString("type", transportType.name());
        bluetoothScanDialog.setArguments(args);
        return bluetoothScanDialog;
    }

    @Override
    protected void styleView(View view, AppTheme theme) {
        super.styleView(view, theme);

        ThemedTextView.applyStyle(emptyView, theme, theme.getTextStyle(theme.widgetSettings.body.getLabelTextStyle()));

        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        int themeColor = theme.parseColor(theme.getTextStyle(theme.header.getTextStyle()).getColor());
        // mutate() gives this menu item its own drawable state, so the tint does not reach other
        // users of the same icon.
        Drawable refreshDrawable = ((ActionMenuItemView) toolbar.findViewById(ViewIds.action_refresh)).getItemData().getIcon().mutate();
        refreshDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

        ProjectStyle projectStyle = theme.projectStyle;
        progressBar.getIndeterminateDrawable().setColorFilter(theme.parseColor(projectStyle.getLoaderIndicatorColor(),
                projectStyle.getLoaderIndicatorAlpha()), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        toolbar.inflateMenu(PinnedMenuIds.bluetooth_scan);
        ((ActionMenuItemView) toolbar.findViewById(ViewIds.action_refresh)).setOnClickListener(refreshClickListener);
        ((ActionMenuItemView) toolbar.findViewById(ViewIds.action_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close action also confirms: the device on the wheel's current row is
                // reported, then the sheet is dismissed even when no item is there.
                int pos = wheel.getSelection();
                BluetoothDevice item = wheelAdapter.getItem(pos);
                if (item != null) {
                    onItemSelected(item, pos);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @NonNull
    @Override
    protected WheelAdapter<BluetoothDevice> createAdapter(Context context) {
        wheelAdapter = new DevicePicker();
        return wheelAdapter;
    }

    @Override
    protected View createWheelView(LayoutInflater inflater) {
        View rView = inflater.inflate(LayoutIds.fr_bluetooth_scan, null);
        wheel = rView.findViewById(ViewIds.wheel);

        Context context = inflater.getContext();
        // createAdapter reassigns wheelAdapter on each call, so after the next line the field and
        // the wheel share one adapter, which the callbacks fill.
        wheelAdapter = createAdapter(context);
        wheel.setAdapter(createAdapter(context));

        emptyView = rView.findViewById(ViewIds.text_empty_scan);
        // No text is set here, so the empty view keeps the text from the layout; it becomes
        // visible only through onScanStopped.
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(refreshClickListener);

        progressBar = rView.findViewById(ViewIds.progress);

        return rView;
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.title_connect_ble);
    }

    @Override
    protected void onItemSelected(BluetoothDevice device, int position) {
        if (getActivity() instanceof BluetoothDeviceListener) {
            ((BluetoothDeviceListener) getActivity()).onDeviceSelected(device);
        }
    }

    @Override
    protected int getInitialSelection(WheelAdapter<BluetoothDevice> wheelAdapter) {
        return 0;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState == null) {
            // Without arguments or saved state, for example after using the no-argument
            // constructor directly, the scan falls back to BLE_RAW.
            scanType = TransportType.BLE_RAW;
        } else {
            // A missing key yields the BLE_RAW default, while a stored name that is not a
            // TransportType constant makes valueOf throw IllegalArgumentException.
            scanType = TransportType.valueOf(savedInstanceState.getString("type",
                    TransportType.BLE_RAW.name()));
        }

        // Built from the type just resolved and before the superclass creates the dialog, so
        // onResume has a scanner to start.
        scanner = new BleScanner(getContext(), scanType);

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Found devices are dropped with the view, and the scanner is released.
        wheelAdapter.clear();
        scanner = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning runs only between onResume and onPause.
        scanner.stopScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.startScan(scanCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the transport type is saved; the device list is rebuilt by scanning again after
        // recreation.
        outState.putString("type", scanType.name());
    }
}
