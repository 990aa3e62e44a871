/*
 * Turns scan results into small records holding the SSID, a signal level from 0 to 9, the
 * frequency and the capabilities. fromScanResults keeps the first result for each BSSID, drops
 * results with a null or empty BSSID, and preserves the input order. One SSID seen from several
 * access points stays as separate entries. is5GHz counts any frequency above 2500 MHz as 5 GHz,
 * and isOpen passes the capabilities to OsUtil.
 */
package cc.zenbefen.export.widget.wifiscan;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zenbefen.android.util.OsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

final class WifiNetwork {

    final String ssid;
    final int signalLevel;

    private final int frequency;
    private final String capabilities;

    private WifiNetwork(ScanResult scanResult) {
        this.ssid = scanResult.SSID;
        String bssid = scanResult.BSSID;
        this.frequency = scanResult.frequency;
        this.capabilities = scanResult.capabilities;
        // With 10 levels the result runs from 0 to 9, which matches the thresholds in
        // WifiItemViewHolder.getSignalIcon.
        this.signalLevel = WifiManager.calculateSignalLevel(scanResult.level, 10);
    }

    static ArrayList<WifiNetwork> fromScanResults(List<ScanResult> scanResults) {
        ArrayList<WifiNetwork> networks = new ArrayList<>(scanResults.size());
        HashSet<String> seenBssids = new HashSet<>();

        for (ScanResult scanResult : scanResults) {
            String bssid = scanResult.BSSID;
            if (!seenBssids.contains(bssid) && !TextUtils.isEmpty(bssid)) {
                seenBssids.add(bssid);
                networks.add(new WifiNetwork(scanResult));
            }
        }

        return networks;
    }

    boolean is5GHz() {
        return this.frequency > 2500;
    }

    boolean isOpen() {
        return OsUtil.isOpenNetwork(this.capabilities);
    }
}
