/*
 * Picks a Wi-Fi scanner by Android version and keeps a running list of nearby access points built
 * from scan broadcasts. A caller adds the scan-results action to its receiver filter, starts with
 * requestScan, and passes each received intent to handleScanResults. handleScanResults merges the
 * new results, drops stale ones and posts the next scan on a Handler. The subclasses only supply
 * timing and whether location access is granted, while all merging and pruning lives in the shared
 * base class; cancelScan stops the posted rescans.
 */
package com.zenbefen.android.network;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.util.LocationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

public final class WifiScannerFactory {

    /**
     * Android 9 and up gets a 30 s cadence, Android 6 to 8 keeps the 10 s legacy timing but needs
     * location permission, and older versions skip the permission check. The WifiManager comes
     * from the application context, while the Api23 and Api28 scanners keep the given context for
     * the permission check.
     */
    public static BaseWifiScanner create(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new Api28WifiScanner(wifiManager, context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new Api23WifiScanner(wifiManager, context);
        } else {
            return new LegacyWifiScanner(wifiManager);
        }
    }

    public static abstract class BaseWifiScanner {

        static {
            AppLogger.getFactory().getLogger("WiFiScanner");
        }

        /**
         * Accumulated access points; an entry matched by BSSID in a later batch is updated in
         * place rather than appended again.
         */
        private final ArrayList<ScanResult> results = new ArrayList<>();
        /**
         * Wall-clock time each BSSID was last reported, used to prune results older than
         * getMaxAgeMillis.
         */
        private final HashMap<String, DateTime> lastSeen = new HashMap<>();
        private WifiManager wifiManager;
        private Handler handler;
        private Runnable scanTask;
        private long scanStartMillis = 0;

        BaseWifiScanner(WifiManager wifiManager) {
            this.wifiManager = wifiManager;
            // The no-argument Handler binds to the calling thread's Looper, so the scanner must be
            // created on a thread that has one, and the posted rescans run on that thread.
            this.handler = new Handler();
        }

        private DateTime toDateTime(ScanResult scanResult) {
            // ScanResult.timestamp is in microseconds since boot, so dividing by 1000 puts it on
            // the elapsedRealtime clock; e.g. now 500000 ms and timestamp 497000000 µs gives an
            // age of 3000 ms, turned into a DateTime three seconds before now.
            long timeStampAgeMillis = (SystemClock.elapsedRealtime() - (scanResult.timestamp / 1000));
            return DateTime.now().minus(timeStampAgeMillis);
        }

        private void scheduleScan() {
            if (scanTask == null) {
                scanTask = new Runnable() {
                    @Override
                    public void run() {
                        if (wifiManager != null) {
                            wifiManager.startScan();
                        }
                    }
                };
            }
            // Removing first keeps a single pending scan, so repeated result broadcasts do not
            // stack up extra scans.
            handler.removeCallbacks(scanTask);
            handler.postDelayed(scanTask, getScanInterval());
        }

        /**
         * The caller's receiver must include this action, or handleScanResults never sees a
         * matching intent.
         */
        public void addScanResultAction(IntentFilter receiverFilter) {
            receiverFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        }

        public ArrayList<ScanResult> getResults() {
            // Returns a new list so callers cannot change the internal one, though the ScanResult
            // objects are shared and their level can still change on later merges.
            return new ArrayList<>(results);
        }

        public WifiManager getWifiManager() {
            return wifiManager;
        }

        public boolean handleScanResults(Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Without location access nothing is merged and no further scan is posted from
                // here.
                if (!isLocationEnabled()) {
                    return false;
                }
                List<ScanResult> newResults = new LinkedList<>(wifiManager.getScanResults());
                Iterator<ScanResult> it = newResults.iterator();
                while (it.hasNext()) {
                    ScanResult it_scanResult = it.next();
                    // Networks with an empty SSID are dropped from the batch.
                    if (TextUtils.isEmpty(it_scanResult.SSID)) {
                        it.remove();
                    } else {
                        DateTime scanDateTime = toDateTime(it_scanResult);
                        final String bssId = it_scanResult.BSSID;
                        lastSeen.put(bssId, scanDateTime);
                        // A BSSID already in results only has its signal level refreshed and is
                        // removed from the batch, so only new access points are appended below;
                        // the break matters because the iterator cannot remove the same element
                        // twice.
                        for (ScanResult res : results) {
                            if (TextUtils.equals(bssId, res.BSSID)) {
                                res.level = it_scanResult.level;
                                it.remove();
                                break;
                            }
                        }
                    }
                }
                results.addAll(newResults);
                // The first handled batch only starts the clock; pruning begins once more than
                // maxAge has passed since then, e.g. after 20 s on the legacy timing.
                if (scanStartMillis == 0) {
                    scanStartMillis = SystemClock.uptimeMillis();
                } else {
                    int maxAge = getMaxAgeMillis();
                    if ((SystemClock.uptimeMillis() - scanStartMillis) > maxAge && !lastSeen.isEmpty()) {
                        DateTime currentTime = DateTime.now();
                        Iterator<ScanResult> iterator = results.iterator();
                        while (iterator.hasNext()) {
                            ScanResult s = iterator.next();
                            // Entries without a lastSeen time are kept; one last seen 25 s ago
                            // with a 20 s max age is removed from both collections.
                            DateTime entry = lastSeen.get(s.BSSID);
                            if (entry != null) {
                                long diff = currentTime.getMillis() - entry.getMillis();
                                if (diff > maxAge) {
                                    lastSeen.remove(s.BSSID);
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
                scheduleScan();
                return true;
            }
            return false;
        }

        /**
         * Turns Wi-Fi on if it is off, then returns whether the system accepted the scan request.
         */
        public boolean requestScan() {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            return wifiManager.startScan();
        }

        public void cancelScan() {
            // scanTask is created on the first schedule, so before any handled results there is
            // nothing to remove.
            if (scanTask != null) {
                handler.removeCallbacks(scanTask);
            }
        }

        /**
         * getScanInterval is the delay before each posted rescan, getMaxAgeMillis bounds how long
         * an access point stays without being seen again, and isLocationEnabled gates all
         * processing in handleScanResults.
         */
        abstract int getScanInterval();

        public abstract int getThrottleMillis();

        abstract int getMaxAgeMillis();

        abstract boolean isLocationEnabled();
    }

    private static class LegacyWifiScanner extends BaseWifiScanner {

        LegacyWifiScanner(WifiManager wifiManager) {
            super(wifiManager);
        }

        @Override
        int getScanInterval() {
            // 10000 × 3 / 2 gives 15000 ms between scans, with results kept for 2 × 10000 = 20000
            // ms.
            return (getThrottleMillis() * 3) / 2;
        }

        @Override
        public int getThrottleMillis() {
            return 10000;
        }

        @Override
        int getMaxAgeMillis() {
            return 2 * getThrottleMillis();
        }

        @Override
        boolean isLocationEnabled() {
            // Versions before Android 6 have no permission check here, so results are always
            // processed.
            return true;
        }
    }

    private static class Api23WifiScanner extends LegacyWifiScanner {

        private Context context;

        Api23WifiScanner(WifiManager wifiManager, Context context) {
            super(wifiManager);
            this.context = context;
        }

        @Override
        boolean isLocationEnabled() {
            // Results are processed only while LocationUtil reports the location permission as
            // held.
            return LocationUtil.hasLocationPermission(context);
        }

    }

    private static final class Api28WifiScanner extends Api23WifiScanner {

        Api28WifiScanner(WifiManager wifiManager, Context context) {
            super(wifiManager, context);
        }

        /**
         * Android 9 and up use 30000 ms for both interval and throttle, so results live for 60000
         * ms.
         */
        @Override
        int getScanInterval() {
            return 30000; //30 seconds
        }

        @Override
        public int getThrottleMillis() {
            return 30000;
        }

        @Override
        int getMaxAgeMillis() {
            return 2 * getThrottleMillis();
        }
    }
}
