/*
 * Runs a Bluetooth Classic discovery while a bottom-sheet wheel is visible and lists the found
 * devices; confirming through the close action reports the device under the wheel to an activity
 * implementing BluetoothClassicDeviceListener. The scanner is built in onCreateDialog. Its
 * receiver is registered and discovery started in onResume, and both are undone in onPause, so
 * discovery runs only while the sheet is resumed. Scanner callbacks toggle the progress bar and
 * empty-state text made in createWheelView and push devices into the DevicePicker adapter.
 * Refresh, from the toolbar or the empty text, restarts discovery.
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
import com.zenbefen.android.communication.transport.bluetooth.classic.scan.ClassicScanner;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.widget.picker.DevicePicker;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.wheel.WheelAdapter;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

/**
 * BluetoothClassicScanDialog dialog. Provide ability to search bluetooth device
 *
 */
public class BluetoothClassicScanDialog extends WheelBottomSheetFragment<BluetoothDevice> {

    public interface BluetoothClassicDeviceListener {
        void onDeviceSelected(BluetoothDevice device);
    }

    /**
     * The callbacks use progressBar, emptyView and wheelAdapter, so they rely on createWheelView
     * having run before onResume starts discovery.
     */
    private ClassicScanner.ScanListener scanCallback = new ClassicScanner.ScanListener() {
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
        public void onDeviceFound(BluetoothDevice device, String name, short rssi) {
            ((DevicePicker) wheelAdapter).updateDevice(device, name);
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stopping first makes the refresh begin a new discovery even when one is already
            // running.
            scanner.stopScan();
            scanner.startScan();
        }
    };

    private TextView emptyView;
    private ProgressBar progressBar;

    private ClassicScanner scanner;

    public BluetoothClassicScanDialog() {
    }

    @Override
    protected void styleView(View view, AppTheme theme) {
        super.styleView(view, theme);

        ThemedTextView.applyStyle(emptyView, theme, theme.getTextStyle(theme.widgetSettings.body.getLabelTextStyle()));

        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        int themeColor = theme.parseColor(theme.getTextStyle(theme.header.getTextStyle()).getColor());
        // mutate() gives this menu item its own drawable state, so the tint set here does not
        // reach other users of the same icon resource.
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
                // reported before the sheet is dismissed, and when getItem returns null only the
                // dismissal happens.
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
        wheel = (WheelRecyclerView) rView.findViewById(ViewIds.wheel);

        Context context = inflater.getContext();
        // createAdapter also assigns wheelAdapter, so after the second call on the next line the
        // field holds the adapter that is attached to the wheel, which is the one the scan
        // callbacks update.
        wheelAdapter = createAdapter(context);
        wheel.setAdapter(createAdapter(context));

        emptyView = rView.findViewById(ViewIds.text_empty_scan);
        emptyView.setText(StringIds.prompt_bluetooth_scan_empty);
        // Hidden at first; onScanStopped shows it when a scan ends with no rows, and tapping it
        // restarts the scan.
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(refreshClickListener);

        progressBar = rView.findViewById(ViewIds.progress);

        return rView;
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.title_connect_bluetooth);
    }

    @Override
    protected void onItemSelected(BluetoothDevice device, int position) {
        if (getActivity() instanceof BluetoothClassicDeviceListener) {
            ((BluetoothClassicDeviceListener) getActivity()).onDeviceSelected(device);
        }
    }

    @Override
    protected int getInitialSelection(WheelAdapter<BluetoothDevice> wheelAdapter) {
        return 0;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built before the superclass creates the dialog, so the scanner exists by the time
        // onResume registers and starts it.
        scanner = new ClassicScanner(scanCallback);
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
        // Discovery stops and the receiver is unregistered in the reverse order of onResume.
        scanner.stopScan();
        scanner.unregisterReceiver(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered with this context before discovery starts, mirroring onPause.
        scanner.registerReceiver(getContext());
        scanner.startScan();
        // With no rows yet, the spinner is shown and the empty text hidden at once, before any
        // scan callback arrives.
        if (wheelAdapter.getItemCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

}
