package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;
import cc.zenbefen.export.activity.DeviceTilesTileActivity;
import cc.zenbefen.export.activity.WiFiScanActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.model.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.device.SetupAccessPoint;
import standin.server.StandInServer;

/**
 * Setting a new device up over WiFi, as a new user does it: "Add new device" on the project
 * screen after log-in, and the app's set-up screen for a device the project holds. The
 * phone's WiFi is Robolectric's shadows; the device in set-up mode is the stand-in of
 * stubs/server/standin/device, answering on loopback, which the phone's WiFi names as the
 * gateway of the device's network (the address the app's provisioning client takes); and the
 * server is the stand-in of stubs/server, where the app's custom-server setting points.
 *
 * The app gives a device the server's TLS port 9443 for a custom server (getServerPort), so the
 * server stand-in listens there; a device answers plain HTTP on port 80, so the device stand-in
 * does.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WiFiProvisioningActivityTest {

    private static final int PROJECT_ID = 1;
    private static final int DEVICE_ID = 7;
    private static final String HOME = "Home";
    private static final String HOME_PASSWORD = "home-secret";
    private static final String DEVICE_NETWORK = "Board-7F3A";

    private AppHost host;
    private StandInServer server;
    private SetupAccessPoint device;
    private App app;
    private WifiManager wifiManager;
    private int homeNetworkId;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start(new InputStreamReader(getClass().getResourceAsStream("provisioning-user.json"),
                StandardCharsets.UTF_8), 9443);
        server = host.server;
        app = host.app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE);

        setUpPhone();

        JsonObject boardInfo = new JsonObject();
        boardInfo.addProperty("board", "ESP32");
        boardInfo.addProperty("vendor", "Model AIoT Labs");
        boardInfo.addProperty("tmpl_id", "TMPL7F3A");
        boardInfo.addProperty("fw_ver", "0.6.1");
        boardInfo.addProperty("hw_ver", "1.0.0");
        boardInfo.addProperty("uid", "7f3a");
        device = SetupAccessPoint.start(InetAddress.getLoopbackAddress(), 80, boardInfo);
        device.addNetwork(HOME, HOME_PASSWORD);
    }

    @After
    public void tearDown() {
        device.close();
        host.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addNewDeviceOnTheProjectScreenSetsUpTheServersNewDeviceAndOpensItsTile() {
        ProjectActivity project = host.logInFromLauncher(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
        host.waitFor("the prompt to add a device", () -> project.findViewById(R.id.action_provisioning).isShown());
        project.findViewById(R.id.action_provisioning).performClick();

        // The server made a new device of the project with a fresh token; its set-up opens.
        host.waitFor("the set-up screen", () -> shadowOf(project).peekNextStartedActivity() != null);
        WiFiProvisioningActivity setup = host.follow(project, WiFiProvisioningActivity.class);
        int deviceId = setup.getIntent().getIntExtra("deviceId", -1);
        String token = setup.getIntent().getStringExtra("deviceToken");
        assertEquals(token, serverDevice(deviceId).get("token").getAsString());

        // The user sets it up as any device; it comes online at the server with that token.
        sendSettingsToTheDevice(setup, HOME_PASSWORD);
        assertEquals(token, device.getLastConfig().get("auth"));
        joinNetwork(HOME, homeNetworkId);
        host.waitFor("the device online at the server", device::isOnline);
        assertEquals("ONLINE", serverDevice(deviceId).get("status").getAsString());
        // Back home, the app asks the server for its devices every 4 s until the new one is online;
        // it is named after its board's tile template and its setup runs to the end.
        runClockUntil(() -> shadowOf(setup).peekNextStartedActivity() != null);
        DeviceSetupActivity deviceSetup = host.follow(setup, DeviceSetupActivity.class);
        assertTrue(AppHost.describe(deviceSetup), AppHost.describe(deviceSetup).contains(
                app.getString(R.string.title_setup_device_start, "Lamp")));
        for (int step = 0; step < 4; step++) {
            next(deviceSetup);
        }
        host.back(deviceSetup, setup);

        // The set-up closes with the device, and the project screen opens the new device's tile.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        host.back(setup, project);
        DeviceTilesTileActivity tile = host.follow(project, DeviceTilesTileActivity.class);
        assertEquals(deviceId, tile.getIntent().getIntExtra("tile_id", -1));
        assertEquals("Lamp", tile.getTitle().toString());
    }

    @Test
    public void setsUpANewDeviceOverWifiAndThroughItsSetupSteps() {
        WiFiProvisioningActivity setup = launchSetup();

        // The network step offers the phone's network; the user picks it from the list anyway.
        assertEquals(HOME, text(setup, R.id.action_select_wifi));
        setup.findViewById(R.id.action_select_wifi).performClick();
        Activity networks = host.follow(setup, WiFiScanActivity.class);
        row(networks, HOME).performClick();
        host.back(networks, setup);
        ((EditText) setup.findViewById(R.id.edit_password)).setText(HOME_PASSWORD);
        setup.findViewById(R.id.action_primary).performClick();
        host.idle();

        // The device step: the user picks the device's own network.
        assertEquals(app.getString(R.string.title_provisioning_device), text(setup, R.id.title));
        assertEquals(app.getString(R.string.prompt_choose_device_helper), text(setup, R.id.message));
        setup.findViewById(R.id.action_primary).performClick();
        Activity devices = host.follow(setup, WiFiScanActivity.class);
        row(devices, DEVICE_NETWORK).performClick();
        host.back(devices, setup);
        assertEquals(app.getString(R.string.title_provisioning_connect, DEVICE_NETWORK), text(setup, R.id.title));

        // The phone joins the device's network; the app reads the board and sends it the settings.
        joinNetwork(DEVICE_NETWORK, networkId(DEVICE_NETWORK));
        host.waitFor("the device's settings", () -> device.getLastConfig() != null);
        Map<String, String> config = device.getLastConfig();
        assertEquals(HOME, config.get("ssid"));
        assertEquals(HOME_PASSWORD, config.get("pass"));
        assertEquals(serverDevice(DEVICE_ID).get("token").getAsString(), config.get("auth"));
        assertEquals(server.getHost(), config.get("host"));
        assertEquals(String.valueOf(server.getPort()), config.get("port_ssl"));

        // The device joins the network and comes online at the server; the phone is back home.
        joinNetwork(HOME, homeNetworkId);
        host.waitFor("the device online at the server", device::isOnline);
        host.waitFor("the device's setup screen", () -> shadowOf(setup).peekNextStartedActivity() != null);
        assertTrue(server.getProfileJson(AppHost.DEMO_EMAIL).contains("\"status\":\"ONLINE\""));
        assertNull("the device's network is forgotten", networkIdOrNull(DEVICE_NETWORK));

        // Step by step through the device's fields: its name and its room, then the review.
        DeviceSetupActivity deviceSetup = host.follow(setup, DeviceSetupActivity.class);
        assertTrue(AppHost.describe(deviceSetup), AppHost.describe(deviceSetup).contains(
                app.getString(R.string.title_setup_device_start, "New board")));

        next(deviceSetup);
        assertEquals("New board", editText(deviceSetup));
        ((EditText) deviceSetup.findViewById(R.id.edit)).setText("Kitchen lamp");
        next(deviceSetup);
        ((EditText) deviceSetup.findViewById(R.id.edit)).setText("Kitchen");
        next(deviceSetup);

        String review = AppHost.describe(deviceSetup);
        assertTrue(review, review.contains(app.getString(R.string.title_review)));
        assertTrue(review, review.contains("Kitchen lamp"));
        assertTrue(review, review.contains("Room"));
        assertTrue(review, review.contains("Kitchen"));

        next(deviceSetup);
        assertTrue(AppHost.describe(deviceSetup), AppHost.describe(deviceSetup).contains(
                app.getString(R.string.title_setup_device_end, "Kitchen lamp")));
        next(deviceSetup);
        next(deviceSetup);
        assertTrue(deviceSetup.isFinishing());
        host.waitFor("the device's fields at the server", () -> server.getProfileJson(AppHost.DEMO_EMAIL).contains("\"Kitchen\""));
        assertTrue(server.getProfileJson(AppHost.DEMO_EMAIL).contains("\"Kitchen lamp\""));

        // Back on the set-up screen, which closes with the device and its board.
        host.back(deviceSetup, setup);
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        Intent result = shadowOf(setup).getResultIntent();
        assertEquals(DEVICE_ID, result.getIntExtra("deviceId", -1));
        BoardInfo board = result.getParcelableExtra("hardwareInfo");
        assertEquals("1.0.0", board.getHardwareVersion());
    }

    @Test
    public void emptyPasswordOfASecuredNetworkIsRefusedOnTheNetworkStep() {
        WiFiProvisioningActivity setup = launchSetup();

        setup.findViewById(R.id.action_primary).performClick();
        host.idle();

        EditText password = setup.findViewById(R.id.edit_password);
        assertEquals(app.getString(R.string.error_password_empty), String.valueOf(password.getError()));
        assertEquals(app.getString(R.string.title_provisioning_network), text(setup, R.id.title));
        assertNull("no device list is opened", shadowOf(setup).peekNextStartedActivity());
    }

    @Test
    public void wrongPasswordLeavesTheDeviceOfflineUntilTheAppGivesUp() {
        WiFiProvisioningActivity setup = launchSetup();
        sendSettingsToTheDevice(setup, "not-the-password");
        assertEquals("not-the-password", device.getLastConfig().get("pass"));

        // back home, the app asks the server for the device every 4 s, 20 times, then gives up
        joinNetwork(HOME, homeNetworkId);
        String notOnline = app.getString(R.string.error_provisioning_not_online);
        runClockUntil(() -> notOnline.equals(text(setup, R.id.title)));
        assertEquals(notOnline, text(setup, R.id.title));
        assertEquals(app.getString(R.string.prompt_device_not_found), text(setup, R.id.message));
        assertFalse(device.isOnline());
        assertFalse(server.getProfileJson(AppHost.DEMO_EMAIL).contains("\"status\":\"ONLINE\""));

        // trying again starts over at the network step
        setup.findViewById(R.id.action_primary).performClick();
        host.idle();
        assertEquals(app.getString(R.string.title_provisioning_network), text(setup, R.id.title));
    }

    @Test
    public void deviceNetworkJoinedWithoutWordFromAndroidIsFoundByTheLaterCheck() {
        WiFiProvisioningActivity setup = launchSetup();
        pickTheDevice(setup, HOME_PASSWORD);

        // The phone joins 25 s on, after the app's retry, and Android never reports it; the app's
        // own check at 30 s finds the device's network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        setConnectionInfo(DEVICE_NETWORK, networkId(DEVICE_NETWORK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.waitFor("the device's settings", () -> device.getLastConfig() != null);
        assertEquals(HOME_PASSWORD, device.getLastConfig().get("pass"));
    }

    @Test
    public void networkOutOfTheDevicesReachEndsInTheWifiError() {
        // the phone is on a network that the device cannot find
        WifiConfiguration office = new WifiConfiguration();
        office.SSID = "\"Office\"";
        setConnectionInfo("Office", wifiManager.addNetwork(office));
        WiFiProvisioningActivity setup = launchSetup();
        assertEquals("Office", text(setup, R.id.action_select_wifi));

        sendSettingsToTheDevice(setup, "office-secret");
        host.waitFor("the error", () -> app.getString(R.string.error_provisioning_connect_wifi_failed).equals(text(setup, R.id.title)));
        assertEquals(app.getString(R.string.prompt_wifi_not_found), text(setup, R.id.message));
        assertNull("the device's network is forgotten", networkIdOrNull(DEVICE_NETWORK));
        assertFalse(device.isOnline());
    }

    //---------------------------------------------------------------------------------------------

    private WiFiProvisioningActivity launchSetup() {
        host.logIn(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
        // The device has no token: the app asks the server for one once the profile is in.
        host.waitFor("the device's token", () -> UserProfile.INSTANCE.getDevice(PROJECT_ID, DEVICE_ID).getToken() != null);
        Intent intent = new Intent(app, WiFiProvisioningActivity.class);
        intent.putExtra("projectId", PROJECT_ID);
        intent.putExtra("deviceId", DEVICE_ID);
        return host.launch(WiFiProvisioningActivity.class, intent);
    }

    /** The device of the given id as the server holds it. */
    private JsonObject serverDevice(int deviceId) {
        JsonObject profile = JsonParser.parseString(server.getProfileJson(AppHost.DEMO_EMAIL)).getAsJsonObject();
        for (JsonElement element : profile.getAsJsonArray("projects").get(0).getAsJsonObject().getAsJsonArray("devices")) {
            if (element.getAsJsonObject().get("id").getAsInt() == deviceId) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + deviceId + " at the server");
    }

    /**
     * From the network step with the phone's own network: the password, the device from the
     * list, the phone on the device's network, until the device has had its settings.
     */
    private void sendSettingsToTheDevice(WiFiProvisioningActivity setup, String password) {
        pickTheDevice(setup, password);
        joinNetwork(DEVICE_NETWORK, networkId(DEVICE_NETWORK));
        host.waitFor("the device's settings", () -> device.getLastConfig() != null);
    }

    /** From the network step with the phone's own network: the password, the device from the list. */
    private void pickTheDevice(WiFiProvisioningActivity setup, String password) {
        ((EditText) setup.findViewById(R.id.edit_password)).setText(password);
        setup.findViewById(R.id.action_primary).performClick();
        host.idle();
        setup.findViewById(R.id.action_primary).performClick();
        Activity devices = host.follow(setup, WiFiScanActivity.class);
        row(devices, DEVICE_NETWORK).performClick();
        host.back(devices, setup);
    }

    /** The phone: on its home network, which it knows, with the device's network in range. */
    private void setUpPhone() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scanResult(DEVICE_NETWORK, "02:00:00:00:00:03", "[ESS]", -40, 2412),
                scanResult(HOME, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));

        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"" + HOME + "\"";
        homeNetworkId = wifiManager.addNetwork(home);

        // the gateway of the networks the phone joins: this machine's loopback address
        byte[] loopback = InetAddress.getLoopbackAddress().getAddress();
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = (loopback[0] & 0xff) | (loopback[1] & 0xff) << 8 | (loopback[2] & 0xff) << 16 | (loopback[3] & 0xff) << 24;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);

        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivityManager).setActiveNetworkInfo(wifi);
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivityManager).setNetworkCapabilities(network, capabilities);

        setConnectionInfo(HOME, homeNetworkId);
    }

    private void setConnectionInfo(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /** The phone is on the given network, and Android says so. */
    private void joinNetwork(String ssid, int networkId) {
        setConnectionInfo(ssid, networkId);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        host.idle();
    }

    private Integer networkIdOrNull(String ssid) {
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(configuration.SSID)) {
                return configuration.networkId;
            }
        }
        return null;
    }

    private int networkId(String ssid) {
        Integer id = networkIdOrNull(ssid);
        assertNotNull("the phone knows no network " + ssid, id);
        return id;
    }

    private static ScanResult scanResult(String ssid, String bssid, String capabilities, int level, int frequency) {
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, level, frequency);
    }

    private void next(DeviceSetupActivity deviceSetup) {
        deviceSetup.findViewById(R.id.action_continue).performClick();
        host.idle();
    }

    private static String editText(Activity activity) {
        return ((EditText) activity.findViewById(R.id.edit)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(Activity list, String ssid) {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (shows(child, ssid)) {
                return child;
            }
        }
        fail("no network " + ssid + " in " + AppHost.describe(list));
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets the app's clock run, second by second for at most two minutes, until the condition
     * holds; the answers of the server and the device, which come on other threads, arrive.
     */
    private void runClockUntil(BooleanSupplier condition) {
        for (int second = 0; second < 120 && !condition.getAsBoolean(); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int i = 0; i < 5; i++) {
                host.idle();
                sleep(10);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
