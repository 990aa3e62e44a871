/*
 * Scans for BLE peripherals and reports those that advertise a UART service of the requested
 * transport type, or that advertise no service UUIDs at all. startScan chooses the platform scan
 * API, records the listener and schedules a stop after ten seconds. Results from either API are
 * reduced to a device, a name and a UUID list, then filtered in handleScanResult. stopScan, called
 * directly or by the timer, cancels the timer, notifies the listener once and detaches it, then
 * stops the platform scan.
 */
package com.zenbefen.android.communication.bluetooth.ble.connection.gatt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import com.zenbefen.android.communication.bluetooth.profile.BluetoothModule;
import com.zenbefen.android.communication.bluetooth.profile.TransportType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanner {

    public interface ScanListener {

        void onScanStarted();

        void onScanStopped();

        void onDeviceFound(BluetoothDevice device, String name);

        void onScanFailed(int errorCode);

    }

    private final ArrayList<ParcelUuid> serviceUuids = new ArrayList<>();

    private BluetoothAdapter adapter;
    private BluetoothLeScanner leScanner;

    private boolean scanning = false;

    private Runnable stopRunnable;
    private ScanListener scanListener;

    /**
     * Collects the UART service UUID of every known module whose transport type matches; these are
     * the only UUIDs handleScanResult accepts. Without a Bluetooth manager the adapter stays null
     * and every scan start is ignored.
     */
    public BleScanner(Context context, TransportType type) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            adapter = bluetoothManager.getAdapter();
        }

        for (BluetoothModule board : BluetoothModule.values()) {
            if (board.getType() == type) {
                serviceUuids.add(new ParcelUuid(board.getUartUuid()));
            }
        }
    }

    /**
     * The runnable is created once and reused, so removeCallbacks in stopScan cancels the same
     * instance that postDelayed scheduled.
     */
    private Runnable getStopRunnable() {
        if (stopRunnable == null) {
            stopRunnable = new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {
                    stopScan();
                }
            };
        }
        return stopRunnable;
    }

    private boolean isBluetoothOff() {
        return adapter == null || !adapter.isEnabled();
    }

    private void handleScanResult(BluetoothDevice device, String deviceName, List<ParcelUuid> uuids) {
        // A device that lists no service UUIDs is accepted; one that lists some is accepted only
        // if at least one of them is in serviceUuids. For example, with serviceUuids {A}, a record
        // listing {B, A} passes and one listing {B} does not.
        boolean foundSupportedUuids = (uuids == null || uuids.isEmpty());
        if (!foundSupportedUuids) {
            for (ParcelUuid uuid : uuids) {
                if (serviceUuids.contains(uuid)) {
                    foundSupportedUuids = true;
                    break;
                }
            }
        }

        if (foundSupportedUuids && scanListener != null) {
            scanListener.onDeviceFound(device, deviceName);
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Returns without calling the listener when Bluetooth is off or absent, so callers get no
     * onScanStarted in that case.
     */
    public void startScan(final ScanListener scanListener) {
        if (isBluetoothOff()) {
            return;
        }

        this.scanListener = scanListener;

        if (scanListener != null) {
            scanListener.onScanStarted();
        }

        scanning = true;

        //auto stop after 10 sec
        handler.postDelayed(getStopRunnable(), 10 * 1000L);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UUID[] serviceUUIDs = new UUID[0];
            adapter.startLeScan(serviceUUIDs, leScanCallback);
        } else {
            leScanner = adapter.getBluetoothLeScanner();
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .build();
            // No platform filter is set, so every result arrives here and the UUID check is done
            // in handleScanResult.
            List<ScanFilter> scanFilters = new ArrayList<>();
            // The callback is kept in a field and reused because stopScan must pass the same
            // instance that started the scan.
            if (scanCallback == null) {
                scanCallback = new ScanResultCallback();
            }
            leScanner.startScan(scanFilters, scanSettings, scanCallback);
        }
    }

    public void stopScan() {
        scanning = false;

        if (stopRunnable != null) {
            handler.removeCallbacks(stopRunnable);
        }

        // The listener is notified and cleared before the Bluetooth check, so it still gets
        // onScanStopped when the adapter has been switched off. Clearing it also keeps late
        // results from reaching it.
        if (scanListener != null) {
            scanListener.onScanStopped();
            scanListener = null;
        }

        if (isBluetoothOff()) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (adapter != null) {
                adapter.stopLeScan(leScanCallback);
            }
        } else {
            if (adapter != null && leScanner != null) {
                leScanner.stopScan(scanCallback);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the scanner; that thread must have a looper.
     */
    private final Handler handler = new Handler();

    private ScanResultCallback scanCallback;

    private class ScanResultCallback extends ScanCallback {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                ScanRecord scanRecord = result.getScanRecord();
                if (scanRecord != null) {
                    handleScanResult(result.getDevice(), scanRecord.getDeviceName(), scanRecord.getServiceUuids());
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (scanListener != null) {
                scanListener.onScanFailed(errorCode);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord != null) {
                handleScanResult(result.getDevice(), scanRecord.getDeviceName(), scanRecord.getServiceUuids());
            }
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // When the parser cannot read a record, the name and the UUID list are both null, and
            // handleScanResult then accepts the device as one with no service list.
            ScanRecordParser scanRecordParser = ScanRecordParser.parse(scanRecord);
            String deviceName = null;
            ArrayList<ParcelUuid> foundUuids = null;
            if (scanRecordParser != null) {
                deviceName = scanRecordParser.getDeviceName();
                foundUuids = new ArrayList<>();
                List<ParcelUuid> serviceUuids = scanRecordParser.getServiceUuids();
                if (serviceUuids != null) {
                    foundUuids = new ArrayList<>(serviceUuids);
                }
            }
            handleScanResult(device, deviceName, foundUuids);
        }
    };

}
