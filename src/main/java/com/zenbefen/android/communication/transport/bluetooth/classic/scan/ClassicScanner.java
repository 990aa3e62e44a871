/*
 * Turns the default adapter's discovery broadcasts into calls on one listener: found devices, scan
 * start and scan end. A caller registers the receiver with a context, starts and stops scans, and
 * unregisters with the same context later. The registered flag makes repeated register or
 * unregister calls do nothing.
 */
package com.zenbefen.android.communication.transport.bluetooth.classic.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Finds classic Bluetooth devices through the adapter's discovery. Results arrive as system
 * broadcasts, so the receiver must be registered (registerReceiver) for as long as a scan runs.
 */
public class ClassicScanner {

    public interface ScanListener {

        void onScanStarted();

        void onScanStopped();

        /**
         * The rssi is Short.MIN_VALUE when the broadcast has none. The name may be null when
         * neither the extra nor the device has one.
         */
        void onDeviceFound(BluetoothDevice device, String name, short rssi);

    }

    private final ScanListener scanListener;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A found broadcast without a device is dropped, and the listener is not called.
                if (device == null) {
                    return;
                }
                // The name extra may be missing; the device's own cached name is used then.
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                if (name == null) {
                    name = device.getName();
                }
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                scanListener.onDeviceFound(device, name, rssi);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                scanListener.onScanStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanListener.onScanStopped();
            }
        }
    };

    /**
     * Guards both directions: registering twice is skipped, and unregistering a receiver that is
     * not registered would throw IllegalArgumentException.
     */
    private boolean registered;

    public ClassicScanner(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void registerReceiver(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(discoveryReceiver, filter);
        registered = true;
    }

    public void unregisterReceiver(Context context) {
        if (!registered) {
            return;
        }
        // This must use the same context that registered the receiver.
        context.unregisterReceiver(discoveryReceiver);
        registered = false;
    }

    /**
     * Starts discovery; found devices and the start and end of the scan come through the
     * receiver. Does nothing while Bluetooth is off.
     */
    @SuppressLint("MissingPermission")
    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter, so this also returns quietly; onScanStarted
        // then never fires.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        adapter.startDiscovery();
    }

    @SuppressLint("MissingPermission")
    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        // A cancelled discovery still sends ACTION_DISCOVERY_FINISHED, so onScanStopped runs as
        // long as the receiver is registered.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }
}
