/*
 * Tests the WiFi network list screen against four shadowed scan results set in setUp: two 2.4 GHz
 * networks, one 5 GHz network and one with an empty SSID. Each test launches the screen through
 * one of its two intent builders, reads the RecyclerView's row texts through the rows, row and
 * text helpers, taps rows, and checks whether the screen finishes and the "ssid" and "open" extras
 * of its result. Location and WiFi permissions are granted before any screen is launched.
 */
package cc.zenbefen.export.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The WiFi network list of the device set-up, over Robolectric's WiFi shadows standing in for
 * the phone's WiFi: a scan lists the networks in sections, and the user picks one.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WiFiScanActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // This host is started without a user file.
        host = AppHost.start();
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        // The scan results must be set on the shadow of this same WifiManager that the app gets
        // from getSystemService.
        WifiManager wifiManager = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        // The arguments are SSID, BSSID, capabilities, level in dBm and frequency in MHz. 2412 and
        // 2437 fall in the 2.4 GHz band and 5180 in the 5 GHz band. A bare "[ESS]" carries no
        // security tag. For example, Board-7F3A at -40 is expected above Home at -50, and the
        // nameless entry at -30 is expected not to be listed even though it is the strongest.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                network("Board-7F3A", "02:00:00:00:00:03", "[ESS]", -40, 2412),
                network("Home", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                network("Office 5G", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -45, 5180),
                network("", "02:00:00:00:00:04", "[ESS]", -30, 2412)));
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void scanListsTheNetworksByBandAndPicksOne() {
        // The second string is the message tied to picking a 5 GHz network.
        Activity scan = host.launch(WiFiScanActivity.class, WiFiScanActivity.createIntent(host.app,
                host.app.getString(R.string.title_wifi_network), host.app.getString(R.string.error_selection_5ghz)));

        // 2.4 GHz networks first, strongest first; the 5 GHz one apart; the nameless one not at all
        assertEquals(Arrays.asList(host.app.getString(R.string.title_2_4_ghz_networks), "Board-7F3A", "Home",
                host.app.getString(R.string.title_5_ghz_networks), "Office 5G"), rows(scan));

        // a 5 GHz network cannot be picked
        row(scan, "Office 5G").performClick();
        // idle runs the work queued by the click, so the finishing check sees its effect.
        host.idle();
        assertFalse(scan.isFinishing());

        row(scan, "Home").performClick();
        host.idle();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("Home", result.getStringExtra("ssid"));
        // The default of true makes a false result prove that the extra was actually written as
        // false for the WPA2 network.
        assertFalse(result.getBooleanExtra("open", true));
    }

    @Test
    public void deviceListKeepsOpenNetworksAndLeadsWithTheDevicesNames() {
        // The icons map is passed empty.
        HashMap<String, String> icons = new HashMap<>();
        Activity scan = host.launch(WiFiScanActivity.class, WiFiScanActivity.createIconsIntent(host.app,
                host.app.getString(R.string.title_wifi_device), new String[]{"Board-7F3A"}, icons));

        // With one device name given, only that network is listed, under the device header; Home
        // and the 5 GHz network are absent.
        assertEquals(Arrays.asList(host.app.getString(R.string.title_device_networks), "Board-7F3A"), rows(scan));

        row(scan, "Board-7F3A").performClick();
        host.idle();
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("Board-7F3A", result.getStringExtra("ssid"));
        // Here the default is false, so true proves the extra was set for the "[ESS]" network.
        assertTrue(result.getBooleanExtra("open", false));
    }

    //---------------------------------------------------------------------------------------------

    private static ScanResult network(String ssid, String bssid, String capabilities, int level, int frequency) {
        // Builds a ScanResult through Robolectric without any radio.
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, level, frequency);
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler);
    }

    /** The texts of the list's rows, headers and networks, in order. */
    private static List<String> rows(Activity activity) {
        // getChildCount counts only the row views currently laid out, not every adapter item, so
        // the list must fit on screen for rows to see all entries.
        List<String> texts = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i)));
        }
        return texts;
    }

    private static View row(Activity activity, String ssid) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ssid.equals(text(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        // fail throws an AssertionError that lists the rows found, so the following return is
        // never reached.
        fail("no row " + ssid + " in " + rows(activity));
        return null;
    }

    /** The first text shown in the view. */
    private static String text(View view) {
        // Depth-first search: a TextView counts only if it is visible and non-empty. An empty or
        // hidden TextView returns null, because it is not a ViewGroup, and the search goes on to
        // its next sibling. For example, a row holding a hidden label and then "Home" yields
        // "Home".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = text(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        // Null when no visible, non-empty text exists anywhere under the view.
        return null;
    }
}
