/*
 * Drives Wi-Fi provisioning of a hardware board from the phone. It records the phone's current
 * base network, joins the board's own access point, fetches board info and posts Wi-Fi and server
 * settings to the board's gateway over HTTP. It then returns to a normal network and polls the
 * server until the device reports online. Subclasses supply the step predicates
 * (isConnectedToBaseWifi, isSendingConfig, isDeviceWaitMode, isProvisioningEnabled) and the UI
 * hooks; this class reacts to Wi-Fi broadcasts, connector events, HTTP callbacks and server
 * responses. One Handler carries both the delayed polling/timeout Runnables and the messages
 * posted by the Retrofit callbacks. onPause cancels every task and call, and onResume re-arms only
 * a pending Wi-Fi check.
 */
package com.zenbefen.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.http.ProvisioningClient;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.communication.transport.http.response.ConfigResponse;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.MessageDialogFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDeviceAction;
import com.zenbefen.android.model.protocol.action.device.GetDeviceReferenceMetaFieldAction;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.protocol.response.DeviceResponse;
import com.zenbefen.android.model.protocol.response.DeviceStatusChangedResponse;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.network.ConnectionListener;
import com.zenbefen.android.network.NetworkFactory;
import com.zenbefen.android.network.NetworkUtils;
import com.zenbefen.android.network.WifiConnector;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.util.ServerUtil;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class WifiProvisioningActivity extends AbstractActivity implements ConfirmDialogFragment.PositiveListener {

    protected final Logger logger = AppLogger.getFactory().getLogger("WiFiProvisioning");

    /**
     * Request code for the system location settings screen opened from onPositiveClick;
     * onActivityResult matches on it.
     */
    private static final int REQUEST_CHECK_SETTINGS = 200;
    /**
     * Shares the value 100 with MESSAGE_BOARD_INFO, but the two travel on separate channels
     * (permission results versus Handler messages), so they never meet.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 100;

    /** Messages ***/
    protected static final int MESSAGE_BOARD_INFO = 100;
    /**
     * Carries the board's HTTP status in arg1, or -1 when the request failed without a response.
     */
    protected static final int MESSAGE_BOARD_CONFIG = 101;
    // provisioning elements
    protected int projectId = -1;
    /**
     * Overwritten in onCreate from saved state or the intent, where a missing value becomes -1 and
     * the activity finishes at once.
     */
    protected int deviceId = 0;
    /**
     * Sent to the board with the Wi-Fi config; when neither the intent nor saved state has one,
     * onCreate takes the token of the stored device.
     */
    protected String deviceToken;
    /**
     * Last board info that passed isSupportedBoard; saved under "hardwareInfo", used to pick a
     * tile template and returned to the caller on success.
     */
    protected BoardInfo boardInfo;
    /**
     * SSID as WifiInfo reports it, usually wrapped in quotes, which is why it is compared directly
     * with WifiConfiguration.SSID values.
     */
    protected String baseSsid;
    /**
     * Board access point name without quotes; connectToHardwareSsid adds the quotes, and the
     * connection checks match it by containment or after stripQuotes.
     */
    protected String hardwareSsid;
    /**
     * Network the board is told to join; readCurrentWifi leaves it null when the base SSID is
     * unreadable or the base network is on 5 GHz.
     */
    protected String wifiSsid;
    protected String wifiPassword;
    /**
     * Set once the device list shows the device online; finishWithResult then returns RESULT_OK
     * with the board info.
     */
    protected boolean success = false;
    /**
     * Device connect time captured at first launch when re-provisioning; a later connect time in
     * the device list proves the board really reconnected.
     */
    private long deviceConnectTime = 0L;


    // flow
    protected boolean responseReceived = false;
    /**
     * Start of the current attempt to join the board network; ssidCheckTask gives up 60 s after
     * it.
     */
    private long connectStartTime;
    /**
     * Zero means no Wi-Fi check is pending; otherwise onResume uses it to re-arm wifiCheckTask
     * with whatever remains of its 60 s window.
     */
    private long wifiCheckStartTime = 0L;
    /**
     * Guards against a second config request while one is in flight; cleared by the config message
     * and by onBoardInfoReceived.
     */
    protected boolean configRequested = false;
    protected boolean boardInfoRequested = false;

    /**
     * Retry counters, all zeroed by resetState.
     */
    private int boardInfoRetries = 0;
    private int configRetries = 0;
    private int deviceCheckAttempts = 0;
    protected WifiManager wifiManager;
    protected ConnectivityManager connectivityManager;
    protected boolean deviceProvisioned = false;
    protected boolean provisioning = false;
    /**
     * Network id of the base network from readCurrentWifi; -1 lets any configured network with the
     * base SSID be chosen.
     */
    protected int networkId = -1;
    protected boolean wifiSsidOpen = false;

    /**
     * Outstanding HTTP calls kept so cancelPendingTasks and the disconnect paths can cancel them.
     */
    private Call<BoardInfo> boardInfoCall;
    private Call<ConfigResponse> configCall;
    private Call<Boolean> statusCall;
    private ProvisioningClient provisioningClient;
    /**
     * Connector used for bound mode on newer Android versions; its listener in onCreate feeds
     * onSsidConfirmed and the lost-network handling.
     */
    private WifiConnector networkMonitor;
    /**
     * Created in onCreate; every Runnable below and both callback messages run through it.
     */
    private Handler handler;

    /**
     * Posted 2 s after the phone is seen on the board network and again for each board info retry.
     */
    private final Runnable boardInfoTask = new Runnable() {
        @Override
        public void run() {
            requestBoardInfo();
        }
    };

    /**
     * Posted 5 s after restartWifiStep or a lost connection; while the app is in the background it
     * does nothing and is not rescheduled.
     */
    private final Runnable onlineCheckTask = new Runnable() {
        @Override
        public void run() {
            if (getZenbefenApp().isForeground()) {
                resetProvisioning();
            }
        }
    };

    /**
     * Polls every second after the board took its config, waiting for the phone to settle on a
     * normal network. A null WifiInfo or SSID keeps polling until 60 s pass, then falls through to
     * checkInternetConnection; COMPLETED goes there at once; any other supplicant state ends in an
     * error after 60 s. Example: started at t=0 and still SCANNING at t=61 s, it shows the
     * internet-failed error.
     */
    private final Runnable wifiCheckTask = new Runnable() {
        @Override
        public void run() {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                if ((System.currentTimeMillis() - wifiCheckStartTime) > 60000) {
                    checkInternetConnection();
                } else {
                    handler.postDelayed(wifiCheckTask, 1000);
                }
            } else if (wifiInfo.getSSID() == null) {
                if ((System.currentTimeMillis() - wifiCheckStartTime) > 60000) {
                    checkInternetConnection();
                } else {
                    handler.postDelayed(wifiCheckTask, 1000);
                }
            } else if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                checkInternetConnection();
            } else {
                if ((System.currentTimeMillis() - wifiCheckStartTime) > 60000) {
                    showError(getString(StringIds.error_provisioning_internet_failed), getString(StringIds.prompt_provisioning_internet_failed));
                } else {
                    handler.postDelayed(wifiCheckTask, 1000);
                }
            }
        }
    };

    /**
     * Confirms the phone landed on the board network. It first runs 30 s after enableNetwork, then
     * retries each second until 60 s after connectStartTime while the SSID is unreadable. A
     * readable SSID that differs fails at once with no retry.
     */
    private final Runnable ssidCheckTask = new Runnable() {
        @Override
        public void run() {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                if ((System.currentTimeMillis() - connectStartTime) > 60000) {
                    showError(getString(StringIds.error_provisioning_connect_failed), getString(StringIds.prompt_device_check));
                } else {
                    handler.postDelayed(ssidCheckTask, 1000);
                }
                return;
            }

            String ssid = wifiInfo.getSSID();
            if (ssid == null) {
                if ((System.currentTimeMillis() - connectStartTime) > 60000) {
                    showError(getString(StringIds.error_provisioning_connect_failed), getString(StringIds.prompt_device_check));
                } else {
                    // not ready
                    handler.postDelayed(ssidCheckTask, 1000);
                }
            } else {
                // stripQuotes removes the quotes WifiInfo puts around the name so it can be
                // compared with the unquoted hardwareSsid.
                if (!stripQuotes(ssid).equals(hardwareSsid)) {
                    showError(getString(StringIds.error_provisioning_connect_failed), getString(StringIds.prompt_device_check));
                } else {
                    // SSID matches, starting communicating with device
                    onSsidConfirmed();
                }
            }
        }
    };

    /**
     * Each run tries the base network again, or checks mobile data when no base network is known.
     */
    private final Runnable networkRecheckTask = new Runnable() {
        @Override
        public void run() {
            reconnectBaseNetwork();
        }
    };

    /**
     * Caps device polling at 20 requests in total, since requestDeviceList counts every request
     * from any caller. With the 4 s spacing of scheduleDeviceCheck, that is roughly 80 s of
     * polling before the not-online error.
     */
    private final Runnable deviceCheckTask = new Runnable() {
        @Override
        public void run() {
            if (deviceCheckAttempts < 20) {
                requestDeviceList();
            } else {
                showError(getString(StringIds.error_provisioning_not_online), getString(StringIds.prompt_device_not_found));
            }
        }
    };

    //----------------------------------------------------------

    protected abstract boolean isSendingConfig();

    /**
     * Step predicate: when true, Wi-Fi connects are matched against hardwareSsid to start board
     * provisioning, and it also gates board info messages and the connect timeout.
     */
    protected abstract boolean isConnectedToBaseWifi();

    /**
     * Gates server response handling, device-check scheduling and service reconnects on server
     * errors.
     */
    protected abstract boolean isProvisioningEnabled();

    /**
     * Step in which any Wi-Fi connect or connector loss restarts polling the server for the
     * device.
     */
    protected abstract boolean isDeviceWaitMode();

    /**
     * Deliberately empty, so the base connect progress UI is not shown here.
     */
    @Override
    protected void showConnectProgress() {

    }

    protected abstract void showWifiConnecting();

    protected abstract void startBoardProvisioning();

    protected abstract void clearProvisionState();

    protected abstract void showErrorDialog(String title, String message);

    protected abstract void finishProvisioning();

    /**
     * Called by connectWifi only after the location permission and location-enabled checks have
     * passed.
     */
    protected abstract void proceedWithConnection(String connectSsid, boolean skipStep);

    /**
     * Called after the user returns from location settings with a provider turned on.
     */
    protected abstract void onLocationEnabled();

    //----------------------------------------------------------

    protected static String stripQuotes(String string) {
        // Null becomes "" so callers can call equals without a check; every quote is removed, e.g.
        // "\"Home\"" becomes Home.
        return string == null ? "" : string.replace("\"", "");
    }

    /**
     * DhcpInfo stores the address with the first octet in the lowest byte. Example: 0x0100000A
     * gives 10.0.0.1. Masking with 0xff keeps the top octet correct even though >> sign-extends
     * negative values.
     */
    protected static String intToIp(int ipAddress) {
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

    private String getGatewayAddress() {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        String gatewayAddress = intToIp(dhcp.gateway);
        if ("0.0.0.0".equals(gatewayAddress)) {
            gatewayAddress = "192.168.4.1";
        }
        return gatewayAddress;
    }

    /**
     * Reads the network only once, so a base network recorded earlier is not replaced by the
     * board's access point.
     */
    protected void ensureNetworkInfo() {
        if (baseSsid == null) {
            readCurrentWifi();
        }
    }

    /**
     * Records the network the phone is on now as the network to return to. "<unknown ssid>" is
     * what Android reports when the name cannot be read, so the board gets no target; a 5 GHz base
     * also gets none. Before Lollipop the frequency cannot be read and the base is always offered.
     */
    protected void readCurrentWifi() {
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            baseSsid = connectionInfo.getSSID();
            networkId = connectionInfo.getNetworkId();
            if ("<unknown ssid>".equals(baseSsid)) {
                wifiSsid = null;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 5GHz wifi check
                    if (OsUtil.is5GHzFrequency(connectionInfo.getFrequency())) {
                        // 5GHz
                        wifiSsid = null;
                    } else {
                        // 2.4GHz
                        wifiSsid = baseSsid;
                    }
                } else {
                    wifiSsid = baseSsid;
                }
            }
        }
    }

    /**
     * Any board that reports a non-empty hardware version is accepted.
     */
    protected boolean isSupportedBoard(BoardInfo boardInfo) {
        return !TextUtils.isEmpty(boardInfo.getHardwareVersion());
    }

    /**
     * Off by default; when on, an online device is finished through the device tiles widget
     * instead of the device list.
     */
    protected boolean isDeviceTilesEnabled() {
        return false;
    }

    /**
     * At most one board info request is in flight. The client is built lazily from the current
     * gateway, so the phone must already be on the board network. cancelPendingTasks drops the
     * client so a later request re-reads the gateway. The result arrives as MESSAGE_BOARD_INFO.
     */
    protected void requestBoardInfo() {
        if (boardInfoRequested) {
            return;
        }
        boardInfoRequested = true;

        BaseApplication app = (BaseApplication) getApplication();
        if (provisioningClient == null) {
            provisioningClient = ProvisioningClient.create(app, getGatewayAddress());
        }

        boardInfoCall = provisioningClient.fetchBoardInfo();
        boardInfoCall.enqueue(new BoardInfoCallback(handler));
    }

    /**
     * Static so it holds only the Handler and not the activity; the handler is cleared after the
     * first delivery so each call posts at most one message.
     */
    private static final class BoardInfoCallback implements Callback<BoardInfo> {
        private Handler handler;

        BoardInfoCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onResponse(Call<BoardInfo> call, Response<BoardInfo> response) {
            if (handler == null) {
                return;
            }
            // A non-2xx response has a null body, which handleMessage treats like a failure
            // because the object is not a BoardInfo.
            handler.sendMessage(handler.obtainMessage(MESSAGE_BOARD_INFO, response.body()));
            handler = null;
        }

        @Override
        public void onFailure(Call<BoardInfo> call, Throwable t) {
            if (handler == null) {
                return;
            }
            // No obj is attached, so handleMessage takes its retry branch.
            handler.sendMessage(handler.obtainMessage(MESSAGE_BOARD_INFO));
            handler = null;
        }
    }

    /**
     * The board gets the unquoted target SSID ("" when wifiSsid is null), the password, the device
     * token, the stored server host and the two ports. The HTTP status comes back as
     * MESSAGE_BOARD_CONFIG.
     */
    protected void sendWifiConfig(String wifiPassword) {
        if (configRequested) {
            return;
        }
        configRequested = true;

        BaseApplication app = getZenbefenApp();
        if (provisioningClient == null) {
            provisioningClient = ProvisioningClient.create(app, getGatewayAddress());
        }

        ServerHolder serverHolder = app.storage.getServer();

        configCall = provisioningClient.sendConfig(stripQuotes(wifiSsid), wifiPassword, deviceToken,
                serverHolder.host, getHttpPort(), getServerPort());
        configCall.enqueue(new ConfigCallback(handler));
    }

    /**
     * Returned as a string because the config request takes the ports as strings; subclasses may
     * override it.
     */
    protected String getHttpPort() {
        return String.valueOf(80);
    }

    /**
     * A custom server gets 9443, any other 443.
     */
    protected String getServerPort() {
        return ServerUtil.isCustomServer(getZenbefenApp().getAppUser().server)
                ? String.valueOf(9443)
                : String.valueOf(443);
    }

    /**
     * Every HTTP response, errors included, is forwarded with its status code; a transport failure
     * is forwarded as -1, which lands in the retry branch.
     */
    private static final class ConfigCallback implements Callback<ConfigResponse> {
        private Handler handler;

        ConfigCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
            if (handler == null) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(MESSAGE_BOARD_CONFIG, response.code(), 0));
            handler = null;
        }

        @Override
        public void onFailure(Call<ConfigResponse> call, Throwable t) {
            if (handler == null) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(MESSAGE_BOARD_CONFIG, -1, 0));
            handler = null;
        }
    }

    /**
     * configRequested is cleared first so the duplicate guard in sendWifiConfig cannot block the
     * fresh request.
     */
    protected void onBoardInfoReceived(BoardInfo boardInfo) {
        this.boardInfo = boardInfo;
        responseReceived = false;
        configRequested = false;
        sendWifiConfig(wifiPassword);
    }

    /**
     * Runs on every received broadcast and advances the flow by step. In the connect step, the
     * board network confirms provisioning and anything else reconnects to it. In the config step,
     * still being on the board network starts the 60 s Wi-Fi check. In wait mode, any connect
     * restarts server polling. A disconnect after the board answered, outside bound mode, restarts
     * the Wi-Fi step.
     */
    private void onWifiStateChanged() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }

        NetworkInfo networkInfo = NetworkUtils.getActiveWifiNetworkInfo(connectivityManager);
        if (networkInfo == null) {
            return;
        }

        String connectedSsid = wifiInfo.getSSID();
        if (connectedSsid != null) {
            if (NetworkUtils.isWifiConnected(networkInfo, wifiInfo)) {
                if (isConnectedToBaseWifi()) {
                    // getSSID usually returns the name in quotes, so containment is what matches
                    // the unquoted hardwareSsid.
                    if (hardwareSsid != null && (connectedSsid.contains(hardwareSsid) || connectedSsid.equals(hardwareSsid))) {
                        handler.removeCallbacks(ssidCheckTask);
                        handler.removeCallbacks(connectTimeoutTask);
                        onSsidConfirmed();
                    } else {
                        connectToHardwareSsid();
                    }
                } else {
                    if (isSendingConfig()) {
                        if (hardwareSsid != null && (connectedSsid.contains(hardwareSsid) || connectedSsid.equals(hardwareSsid))) {
                            // Restarts the 60 s window and stops the connect checks, since the
                            // phone is already where the config step expects it.
                            wifiCheckStartTime = System.currentTimeMillis();

                            handler.removeCallbacks(wifiCheckTask);
                            handler.postDelayed(wifiCheckTask, 2000);

                            handler.removeCallbacks(ssidCheckTask);
                            handler.removeCallbacks(connectTimeoutTask);
                        }
                    } else if (isDeviceWaitMode()) {
                        handler.removeCallbacks(wifiCheckTask);
                        resetProvisioning();
                    }
                }
            } else {
                if (wifiInfo.getSupplicantState() == SupplicantState.DISCONNECTED
                        && !isNetworkBound()
                        && isSendingConfig() && responseReceived) {
                    restartWifiStep();

                    // cancelling config request
                    if (configCall != null) {
                        configCall.cancel();
                    }
                }
            }
        }
    }

    /**
     * COMPLETED counts as connecting so an established link is left alone; DISCONNECTED, SCANNING
     * and the other states return false.
     */
    public static boolean isConnectingState(SupplicantState state) {
        switch (state) {
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
            case COMPLETED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Forgets the board network first so that selecting the base network cannot fall back onto it.
     */
    protected void cleanupNetworks() {
        removeHardwareNetworks();
        selectBaseNetwork();
    }

    /**
     * Called from onPause. It removes every posted task and cancels all three HTTP calls. Dropping
     * the client makes the next request rebuild it from a fresh gateway. The flags and
     * wifiCheckStartTime are kept.
     */
    protected void cancelPendingTasks() {
        handler.removeCallbacks(wifiCheckTask);
        handler.removeCallbacks(ssidCheckTask);
        handler.removeCallbacks(networkRecheckTask);
        handler.removeCallbacks(deviceCheckTask);
        handler.removeCallbacks(boardInfoTask);
        handler.removeCallbacks(connectTimeoutTask);
        handler.removeCallbacks(onlineCheckTask);

        if (statusCall != null) {
            statusCall.cancel();
            statusCall = null;
        }
        if (configCall != null) {
            configCall.cancel();
            configCall = null;
        }
        if (boardInfoCall != null) {
            boardInfoCall.cancel();
            boardInfoCall = null;
        }
        provisioningClient = null;
    }

    /**
     * Fires 20 s after enableNetwork. If the phone is still in the connect step with no board info
     * requested, the hook runs and connectToHardwareSsid starts over, which resets
     * connectStartTime and posts new check and timeout tasks.
     */
    private final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isConnectedToBaseWifi() && !boardInfoRequested) {
                onConnectTimeout();
                connectToHardwareSsid();
            }
        }
    };

    protected void onConnectTimeout() {
    }

    /**
     * The provisioning flag makes startBoardProvisioning run once per attempt even though
     * broadcasts and the connector can both confirm the same connection; resetState, connectWifi
     * with skipStep and bindNetwork clear it.
     */
    private void onSsidConfirmed() {
        if (!provisioning) {
            responseReceived = false;
            provisioning = true;
            startBoardProvisioning();
        }
    }

    /**
     * In the foreground it goes straight to polling the server for the device; in the background
     * it shows the internet-failed error instead.
     */
    private void checkInternetConnection() {
        if (getZenbefenApp().isForeground()) {
            resetProvisioning();
        } else {
            showError(getString(StringIds.error_provisioning_internet_failed), getString(StringIds.prompt_provisioning_internet_failed));
        }
    }

    /**
     * Clears counters and flags for a new attempt but cancels no posted tasks or calls.
     */
    protected void resetState() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        boardInfoRetries = 0;
        deviceCheckAttempts = 0;
        configRetries = 0;
        provisioning = false;
        wifiCheckStartTime = 0;
        boardInfoRequested = false;
        configRequested = false;
        responseReceived = false;
    }

    /**
     * Only the first device request is issued here (attempt count 0); later requests come from
     * scheduleDeviceCheck, so calling this repeatedly does not flood the server.
     */
    private void resetProvisioning() {
        handler.removeCallbacks(wifiCheckTask);
        handler.removeCallbacks(onlineCheckTask);

        clearProvisionState();
        if (deviceCheckAttempts == 0) {
            requestDeviceList();
        }
    }

    /**
     * Handles server traffic while provisioning or waiting, in four cases. A status change for
     * this device to online fetches more data. A profile load or device list decides success or
     * schedules another check. A single-device reply requests reference fields and the tiles
     * widget. A widget reply assigns the template.
     */
    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        if (!isProvisioningEnabled() && !isDeviceWaitMode()) {
            return;
        }

        short actionId = response.getActionId();
        // Only a change for this exact project and device counts; in cloud mode without tiles it
        // asks for the device list, which is handled by the next branch.
        if (response instanceof DeviceStatusChangedResponse) {
            DeviceStatusChangedResponse statusChanged = (DeviceStatusChangedResponse) response;
            if (statusChanged.getProjectId() == projectId
                    && statusChanged.getDeviceId() == deviceId) {
                if (statusChanged.isOnline()) {
                    if (getZenbefenApp().getConfig().isLocalMode()) {
                        sendAction(new GetDeviceAction(deviceId, true));
                    } else {
                        if (isDeviceTilesEnabled()) {
                            Project project = UserProfile.INSTANCE.getProjectById(projectId);
                            if (project != null && project.containsDevice(deviceId)) {
                                Widget tilesWidget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                                if (tilesWidget == null) {
                                    finishProvisioning();
                                } else {
                                    sendAction(new GetWidgetAction(projectId, tilesWidget.getId()));
                                }
                            } else {
                                finishProvisioning();
                            }
                        } else {
                            sendAction(new GetDevicesAction(projectId));
                        }
                    }
                }
            }
        } else if (actionId == Action.LOAD_GZIPPED_PROFILE || actionId == Action.GET_DEVICES) {
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null && project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                // For a re-provisioned device, being online is not enough: its connect time must
                // beat the one captured at launch. Example: captured 1000 and listed 1000 means
                // check again in 4 s; listed 1500 means finish.
                if (device.getStatus() == Status.ONLINE) {
                    success = true;
                    if (getZenbefenApp().getConfig().isLocalMode()) {
                        sendAction(new GetDeviceAction(deviceId, true));
                    } else {
                        if (isDeviceTilesEnabled()) {
                            Widget tilesWidget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                            if (tilesWidget == null) {
                                finishProvisioning();
                            } else {
                                sendAction(new GetWidgetAction(projectId, tilesWidget.getId()));
                            }
                        } else {
                            if (deviceProvisioned) {
                                if (device.getConnectTime() > deviceConnectTime) {
                                    finishProvisioning();
                                } else {
                                    scheduleDeviceCheck();
                                }
                            } else {
                                finishProvisioning();
                            }
                        }
                    }
                } else {
                    scheduleDeviceCheck();
                }
            } else {
                scheduleDeviceCheck();
            }
            // In wait mode every list reply also restarts polling through resetProvisioning.
            if (isDeviceWaitMode()) {
                resetProvisioning();
                if (deviceCheckAttempts == 0) {
                    requestDeviceList();
                }
            }
        } else if (response instanceof DeviceResponse
                && response.getActionId() == Action.MOBILE_GET_DEVICE) {
            DeviceResponse devicesResponse = (DeviceResponse) response;
            if (devicesResponse.getDeviceId() == deviceId) {
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null && project.containsDevice(deviceId)) {
                    MetaField[] metaFields = project.getDevice(deviceId).getMetaFields();
                    for (MetaField metaField : metaFields) {
                        if (metaField instanceof DeviceReferenceMetaField) {
                            sendAction(new GetDeviceReferenceMetaFieldAction(deviceId, metaField.getId()));
                        }
                    }

                    Widget tilesWidget = project.getWidgetByType(WidgetType.DEVICE_TILES);
                    if (tilesWidget == null) {
                        finishProvisioning();
                    } else {
                        sendAction(new GetWidgetAction(projectId, tilesWidget.getId()));
                    }
                } else {
                    finishProvisioning();
                }
            }
        } else if (response instanceof GetWidgetResponse && isDeviceTilesEnabled()) {
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            boolean isBoardConnected = false;
            DeviceTiles tilesWidget = null;
            if (project != null) {
                Widget widget = project.getWidget(((GetWidgetResponse) response).getWidgetId());
                if (widget instanceof DeviceTiles) {
                    tilesWidget = (DeviceTiles) widget;
                    isBoardConnected = tilesWidget.isDeviceConnected(deviceId);
                }
            }
            if (project == null || tilesWidget == null || boardInfo == null) {
                finishProvisioning();
            } else {
                if (isBoardConnected) {
                    finishProvisioning();
                } else {
                    // update device name and tiles from the template
                    updateDeviceFromTemplate(project, tilesWidget);
                    sendAction(new GetWidgetAction(projectId, tilesWidget.getId()));
                }
            }
        }
    }

    /**
     * Uses the board's template id to choose a tile template. Outside local mode it renames the
     * device after the template ("New Device" when the template has no name) and sets vendor,
     * board type and icon. It adds the device to the template's id list only if it is not there
     * yet, so repeated widget replies send no duplicate update.
     */
    protected void updateDeviceFromTemplate(Project project, DeviceTiles tilesWidget) {
        BoardInfo info = boardInfo;
        if (info == null) {
            return;
        }
        TileTemplate template = tilesWidget.getTemplateByID(info.getTemplateId());
        if (template != null) {
            if (!getZenbefenApp().getConfig().isLocalMode() && project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                String name = template.getName();
                if (TextUtils.isEmpty(name)) {
                    name = "New Device";
                }
                device.setName(name);
                device.setVendor(name);
                device.setBoardType(template.getBoardType());
                device.setIconName(template.getIconName());
                sendAction(new UpdateDeviceAction(projectId, device));
            }
            if (!ArrayUtils.contains(template.getDeviceIds(), deviceId)) {
                template.addDeviceId(deviceId);
                int widgetId = tilesWidget.getId();
                sendAction(new UpdateDeviceTilesTemplateAction(projectId, widgetId, template));
            }
        }
    }

    /**
     * Does nothing when provisioning is disabled; otherwise deviceCheckTask runs in 4 s and
     * re-checks the 20-attempt cap.
     */
    private void scheduleDeviceCheck() {
        if (!isProvisioningEnabled()) {
            return;
        }
        handler.postDelayed(deviceCheckTask, 4000);
    }

    /**
     * Counts toward the 20-attempt cap in deviceCheckTask whether it is called from polling or
     * from a reset.
     */
    protected void requestDeviceList() {
        deviceCheckAttempts++;
        sendAction(new GetDevicesAction(projectId));
    }

    /**
     * For recoverable codes while provisioning, it asks CommunicationService to reconnect through
     * an explicit intent action; other codes are ignored here.
     */
    @Override
    public void onServerError(int transportId, int transportKind, int code) {
        if (isProvisioningEnabled() && isRecoverableError(code)) {
            Intent intent = new Intent(this, CommunicationService.class);
            intent.setAction("com.zenbefen.android.service.RECONNECT");
            startService(intent);
        }
    }

    /**
     * Every code except these three is treated as recoverable.
     */
    protected static boolean isRecoverableError(int errorCode) {
        return errorCode != 1005 &&
                errorCode != 1003 &&
                errorCode != 2003;
    }

    /**
     * Drops a bound connection before the dialog so the phone is not left on the board network.
     */
    protected void showError(String title, String message) {
        if (networkMonitor.isConnected()) {
            networkMonitor.disconnect();
        }

        showErrorDialog(title, message);
    }

    /**
     * Any existing dialog with the same tag is removed in the same transaction, so at most one is
     * shown; its positive button reaches onPositiveClick with this tag.
     */
    protected void showLocationPermissionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment locationErrorDialogFragment = fm.findFragmentByTag("ble_loc_perm");
        FragmentTransaction ft = fm.beginTransaction();
        if (locationErrorDialogFragment != null) {
            ft.remove(locationErrorDialogFragment);
        }
        ConfirmDialogFragment.createWithPositive("ble_loc_perm", getString(StringIds.prompt_provisioning_perms), StringIds.action_grant_permission)
                .show(ft, "ble_loc_perm");
    }

    /**
     * Null disables bound mode; see isNetworkBound.
     */
    protected String getDeviceSsidPrefix() {
        return null;
    }

    /**
     * Its tag "loc" routes the positive button to the location settings screen.
     */
    private void showLocationDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment locationErrorDialogFragment = fm.findFragmentByTag("loc");
        FragmentTransaction ft = fm.beginTransaction();
        if (locationErrorDialogFragment != null) {
            ft.remove(locationErrorDialogFragment);
        }
        ConfirmDialogFragment.createWithMessage("loc", getString(StringIds.alert_wifi_location_enable)).show(ft, "loc");
    }

    protected void showMessageDialog(String message) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment dialogFragment = fm.findFragmentByTag("message_dialog");
        if (dialogFragment != null) {
            ft.remove(dialogFragment);
        }
        MessageDialogFragment.newInstance(message).show(ft, "message_dialog");
    }

    /**
     * The two tags lead to different follow-ups: "loc" resumes in onActivityResult, and
     * "ble_loc_perm" resumes in onRequestPermissionsResult.
     */
    @Override
    public void onPositiveClick(String tag) {
        if (TextUtils.equals(tag, "loc")) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, REQUEST_CHECK_SETTINGS);
        } else if (TextUtils.equals(tag, "ble_loc_perm")) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_LOCATION);
        }
    }

    /**
     * If location is still off on return, nothing happens and the user must start again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS && isLocationEnabled()) {
            onLocationEnabled();
        }
    }

    /**
     * Returns true when a rationale dialog or a permission request is now pending, telling
     * connectWifi to stop. It asks only when both location permissions are denied, so holding
     * either one is enough. Below Marshmallow permissions are granted at install and it returns
     * false.
     */
    protected boolean requestLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        boolean locationCPermissionDenied = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean locationFPermissionDenied = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        if (locationCPermissionDenied && locationFPermissionDenied) {
            // Should we show an explanation?
            boolean shouldRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION);

            if (shouldRationale) {
                showLocationPermissionDialog();

            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_LOCATION);
            }
            return true;
        }

        return false;
    }

    /**
     * An enabled GPS provider is enough; otherwise the network provider decides, and a device with
     * neither provider reports false.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager == null) {
            // lets assume we are ok
            return true;
        }
        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.GPS_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return false;
    }

    /**
     * An empty result (the request was cancelled) is ignored. Either permission granted triggers a
     * scan and reads the base network, but the connection itself is not resumed here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_LOCATION: {
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    getZenbefenApp().getWifiScanner().requestScan();
                    ensureNetworkInfo();
                }
            }
        }
    }

    /**
     * With skipStep set, the provisioning flag is cleared. On Android 10+ in bound mode, the
     * connector is then asked to join any network matching the SSID prefix, skipping the location
     * checks. Every other path must pass the permission and location-enabled checks before
     * proceedWithConnection.
     */
    protected void connectWifi(String connectSsid, boolean skipStep) {
        if (skipStep) {
            provisioning = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (isNetworkBound()) {
                    String ssidPrefix = getDeviceSsidPrefix();
                    networkMonitor.connectWithSsidPattern(ssidPrefix);
                    return;
                }
            }
        }

        if (requestLocationPermission()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isLocationEnabled()) {
                showLocationDialog();
                return;
            }
        }

        proceedWithConnection(connectSsid, skipStep);
    }

    protected void resumeDashboardStore() {
        getZenbefenApp().getWifiScanner().requestScan();
    }

    /**
     * Either way, a bound connection is dropped before finishing so the phone is not left on the
     * board network.
     */
    protected void finishWithResult() {
        if (success) {
            setResult(Activity.RESULT_OK, createResultIntentWithBoard());
        } else {
            setResult(Activity.RESULT_CANCELED, createResultIntent());
        }
        if (networkMonitor.isSupported()) {
            networkMonitor.disconnect();
        }
        finish();
    }

    /**
     * Configured SSIDs carry quotes, hence the containment match; only the first matching entry is
     * removed.
     */
    protected void removeHardwareNetworks() {
        if (hardwareSsid == null) {
            return;
        }

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration wc : configuredNetworks) {
                if (wc.SSID != null && wc.SSID.contains(hardwareSsid)) {
                    wifiManager.removeNetwork(wc.networkId);
                    break;
                }
            }
        }
    }

    /**
     * Leaves things alone if the phone is already on or joining the base network. Otherwise it
     * disables every other configured network and enables the base one. The local networkId
     * shadows the field, and when several entries match, the last one wins.
     */
    protected void selectBaseNetwork() {
        if (baseSsid == null) {
            return;
        }

        int networkId = -1;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            WifiInfo currentWifi = wifiManager.getConnectionInfo();
            if (currentWifi != null && TextUtils.equals(currentWifi.getSSID(), baseSsid)) {
                SupplicantState supplicantState = currentWifi.getSupplicantState();
                if (isConnectingState(supplicantState)) {
                    return;
                }
            }

            for (WifiConfiguration wc : configuredNetworks) {
                // With a recorded base id, only that exact entry is kept, so other saved entries
                // with the same SSID are disabled.
                if (TextUtils.equals(wc.SSID, baseSsid) && (this.networkId == -1 || this.networkId == wc.networkId)) {
                    networkId = wc.networkId;
                } else {
                    wifiManager.disableNetwork(wc.networkId);
                }
            }
        }

        if (networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
        }
    }

    public boolean isNetworkBound() {
        String ssidPrefix = getDeviceSsidPrefix();
        // Bound mode needs both a non-empty SSID prefix from getDeviceSsidPrefix and connector
        // support. getDeviceSsidPrefix returns null here, so bound mode is off unless a subclass
        // supplies one.
        return !TextUtils.isEmpty(ssidPrefix) && networkMonitor.isSupported();
    }

    /**
     * True means the connector now owns the connection; false (before Android 10 or without
     * connector support) leaves the caller to use the legacy path.
     */
    public boolean bindNetwork(String connectSsid) {
        provisioning = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (networkMonitor.isSupported()) {
                networkMonitor.connectWithSsid(connectSsid);
                return true;
            }
        }

        return false;
    }

    public void unbindNetwork() {
        if (networkMonitor.isSupported()) {
            networkMonitor.disconnect();
        }
    }

    /**
     * Targets the board's open access point. Every other configured network is disabled while
     * searching. An unknown board network is added with no key management and enabled. A known one
     * that is already connected schedules board info in 2 s. A known one that is not current is
     * enabled. Each join arms the 20 s connect timeout and the 30 s SSID check.
     */
    protected void connectToHardwareSsid() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        // create SSID
        String ssid = String.format("\"%s\"", hardwareSsid);

        int deviceNetwork = -1;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration wc : configuredNetworks) {
                if (TextUtils.equals(wc.SSID, ssid)) {
                    deviceNetwork = wc.networkId;
                } else {
                    wifiManager.disableNetwork(wc.networkId);
                }
            }
        }

        if (deviceNetwork == -1) {
            WifiConfiguration wc = new WifiConfiguration();
            wc.SSID = ssid;
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            deviceNetwork = wifiManager.addNetwork(wc);
            // addNetwork returns -1 when the system refuses the configuration, which is reported
            // as board not found.
            if (deviceNetwork == -1) {
                showError(getString(StringIds.error_provisioning_not_found), getString(StringIds.prompt_device_check));
            } else {
                wifiManager.enableNetwork(deviceNetwork, true);
                connectStartTime = System.currentTimeMillis();
                handler.postDelayed(ssidCheckTask, 30000);
                handler.postDelayed(connectTimeoutTask, 20000);
            }
        } else {
            WifiInfo currentWifi = wifiManager.getConnectionInfo();
            if (currentWifi != null && currentWifi.getNetworkId() == deviceNetwork) {
                NetworkInfo wifiNetworkInfo = NetworkUtils.getActiveWifiNetworkInfo(connectivityManager);
                if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                    // we are connected to device
                    handler.postDelayed(boardInfoTask, 2000);

                    handler.removeCallbacks(ssidCheckTask);
                    handler.removeCallbacks(connectTimeoutTask);
                }
            } else {
                wifiManager.enableNetwork(deviceNetwork, true);
                connectStartTime = System.currentTimeMillis();
                handler.postDelayed(ssidCheckTask, 30000);
                handler.postDelayed(connectTimeoutTask, 20000);
            }
        }
    }

    /**
     * Used when no base Wi-Fi can be restored: it looks for mobile data with internet. If found,
     * it restarts server polling; if not, it tries again through networkRecheckTask in 20 s. The
     * local named networkMonitor here is a NetworkInfo and shadows the field.
     */
    protected void checkNetworkAvailable() {
        boolean connected = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkMonitor = connectivityManager.getNetworkInfo(network);
                if (networkMonitor != null && networkMonitor.isConnected()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                        if (networkCapabilities != null) {
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                // Either capability is enough; an unvalidated cellular network
                                // that merely claims internet also counts.
                                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                        || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                                    connected = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (networkMonitor.getType() == ConnectivityManager.TYPE_MOBILE) {
                            connected = true;
                            break;
                        }
                    }
                }
            }
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        if (connected) {
            resetProvisioning();
            requestDeviceList();
        } else {
            handler.postDelayed(networkRecheckTask, 20000);
        }
    }

    /**
     * Runs every 20 s until the base network is connecting. Each round disables other networks,
     * then disconnects, enables and reconnects the base. If the phone is already joining the base
     * SSID, it returns without posting another round. Without a usable base entry, it falls back
     * to mobile data.
     */
    protected void reconnectBaseNetwork() {
        if (baseSsid == null) {
            checkNetworkAvailable();
        } else {
            int networkId = -1;
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null) {
                WifiInfo currentWifi = wifiManager.getConnectionInfo();
                if (currentWifi != null && TextUtils.equals(currentWifi.getSSID(), baseSsid)) {
                    SupplicantState supplicantState = currentWifi.getSupplicantState();
                    if (isConnectingState(supplicantState)) {
                        return;
                    }
                }

                for (WifiConfiguration wc : configuredNetworks) {
                    if (TextUtils.equals(wc.SSID, baseSsid) && (this.networkId == -1 || this.networkId == wc.networkId)) {
                        networkId = wc.networkId;
                    } else {
                        wifiManager.disableNetwork(wc.networkId);
                    }
                }
            }

            if (networkId == -1) {
                checkNetworkAvailable();
            } else {
                wifiManager.disconnect();
                wifiManager.enableNetwork(networkId, true);
                wifiManager.reconnect();

                handler.postDelayed(networkRecheckTask, 20000);
            }
        }
    }

    /**
     * Drops a bound connection when the user leaves so the phone returns to its normal network.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (networkMonitor.isSupported()) {
            networkMonitor.disconnect();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler uses the looper of the creating thread, here the main thread, so callback
        // messages are handled alongside the UI and the posted tasks.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Ignored unless the phone is in the connect step or bound to the board.
                    // boardInfoRequested is cleared so a retry can send again. A valid board
                    // continues to config, an unsupported one shows an error, and a missing one
                    // retries every 2 s. Retries: failures 1 to 5 each reschedule, and the sixth
                    // failure shows the error, six requests in all.
                    case MESSAGE_BOARD_INFO: {
                        if (!(isConnectedToBaseWifi() || networkMonitor.isConnected())) {
                            return true;
                        }

                        handler.removeCallbacks(boardInfoTask);
                        handler.removeCallbacks(ssidCheckTask);

                        boardInfoRequested = false;

                        Object obj = msg.obj;
                        if (obj instanceof BoardInfo) {
                            BoardInfo info = (BoardInfo) obj;
                            if (isSupportedBoard(info)) {
                                onBoardInfoReceived(info);
                            } else {
                                showError(getString(StringIds.error_provisioning_wrong_board), getString(StringIds.prompt_device_change));
                            }
                        } else {
                            if (boardInfoRetries < 5) {
                                handler.postDelayed(boardInfoTask, 2000);
                                boardInfoRetries++;
                            } else {
                                showError(getString(StringIds.error_provisioning_connect_failed), getString(StringIds.prompt_device_check));
                            }
                        }
                        return true;
                    }
                    // Only handled in the config step. 200 means the board took the settings and
                    // the phone goes back to Wi-Fi; 404 shows the wifi-not-found error; anything
                    // else, including -1, resends. configRetries counts 1 to 4 with resends, and
                    // the fifth failure restarts the Wi-Fi step anyway, five requests in all.
                    case MESSAGE_BOARD_CONFIG: {
                        if (isSendingConfig()) {
                            configRequested = false;
                            responseReceived = true;

                            int code = msg.arg1;
                            if (code == HttpURLConnection.HTTP_OK) {
                                restartWifiStep();
                            } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                                // not found
                                showError(getString(StringIds.error_provisioning_connect_wifi_failed), getString(StringIds.prompt_wifi_not_found));
                            } else {
                                configRetries++;
                                if (configRetries < 5) {
                                    sendWifiConfig(wifiPassword);
                                } else {
                                    // reset whole process
                                    restartWifiStep();
                                }
                            }
                        }

                        return true;
                    }
                }
                return false;
            }
        });

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // onLost mirrors the disconnect handling in onWifiStateChanged for bound mode, and
        // onAvailable confirms the board network the same way a matching SSID does.
        networkMonitor = NetworkFactory.createWifiConnector(connectivityManager, new ConnectionListener() {
            @Override
            public void onLost() {
                if (isSendingConfig()) {
                    if (responseReceived) {
                        restartWifiStep();

                        // cancelling config request
                        if (configCall != null) {
                            configCall.cancel();
                        }
                    }
                } else if (isDeviceWaitMode()) {
                    if (getZenbefenApp().isForeground()) {
                        resetProvisioning();
                    } else {
                        // In the background the reset is deferred to onlineCheckTask, which does
                        // nothing if the app is still in the background then.
                        handler.postDelayed(onlineCheckTask, 5000);
                    }
                }
            }

            @Override
            public void onAvailable() {
                onSsidConfirmed();
            }

            @Override
            public void onRequested() {

            }

            @Override
            public void onUnavailable() {

            }
        });

        // Saved state wins over the intent, and readCurrentWifi runs only on a fresh start. This
        // way a recreated activity keeps the base network recorded at first launch, not whatever
        // network the phone is on now.
        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId", -1);
            deviceId = savedInstanceState.getInt("deviceId", -1);
            baseSsid = savedInstanceState.getString("baseSsid");
            hardwareSsid = savedInstanceState.getString("hardwareSsid");
            wifiSsid = savedInstanceState.getString("wifiSsid");
            wifiSsidOpen = savedInstanceState.getBoolean("wifiSsidOpen", false);
            boardInfo = savedInstanceState.getParcelable("hardwareInfo");
            deviceToken = savedInstanceState.getString("deviceToken");
            deviceProvisioned = savedInstanceState.getBoolean("deviceProvisioned");
            success = savedInstanceState.getBoolean("success");
            deviceConnectTime = savedInstanceState.getLong("deviceConnectTime", 0);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                projectId = intent.getIntExtra("projectId", -1);
                deviceId = intent.getIntExtra("deviceId", -1);
                deviceToken = intent.getStringExtra("deviceToken");
                deviceProvisioned = intent.getBooleanExtra("deviceProvisioned", false);
            }

            readCurrentWifi();
        }

        // Both ids are required; without them the activity cancels at once. The connect-time
        // baseline is captured only on a fresh start, so recreation keeps the original baseline.
        if (projectId != -1 && deviceId != -1) {
            Device device = UserProfile.INSTANCE.getDevice(projectId, deviceId);
            if (device != null) {
                if (deviceToken == null) {
                    deviceToken = device.getToken();
                }

                if (deviceProvisioned && savedInstanceState == null) {
                    deviceConnectTime = device.getConnectTime();
                }
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindNetwork();
    }

    /**
     * Listens for scan results and network state changes, both of which end in onWifiStateChanged.
     */
    @Override
    protected void configureReceiverFilter(IntentFilter intentFilter) {
        getZenbefenApp().getWifiScanner().addScanResultAction(intentFilter);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        // Scan results also re-evaluate the connection state, not only network state changes.
        getZenbefenApp().getWifiScanner().handleScanResults(intent);
        onWifiStateChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getZenbefenApp().getWifiScanner().cancelScan();

        // wifiCheckStartTime survives this, so onResume can re-arm the Wi-Fi check; the other
        // checks are not re-armed.
        cancelPendingTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // resumes a pending wifi check, running it at once if its timeout has passed
        if (wifiCheckStartTime > 0) {
            // Example: started at 0 and resumed at 45,000 ms gives a delay of 15,000; resumed at
            // 70,000, the delay is -10,000 and the check runs now.
            long delay = (wifiCheckStartTime + 60000) - System.currentTimeMillis();
            if (delay < 0) {
                handler.post(wifiCheckTask);
            } else {
                handler.postDelayed(wifiCheckTask, delay);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate; board info uses "hardwareInfo", the same key as
        // in the result intent.
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
        outState.putString("baseSsid", baseSsid);
        outState.putString("hardwareSsid", hardwareSsid);
        outState.putString("wifiSsid", wifiSsid);
        outState.putString("deviceToken", deviceToken);
        outState.putParcelable("hardwareInfo", boardInfo);
        outState.putBoolean("success", success);
        outState.putBoolean("deviceProvisioned", deviceProvisioned);
        outState.putLong("deviceConnectTime", deviceConnectTime);
        outState.putBoolean("wifiSsidOpen", wifiSsidOpen);
    }

    /**
     * Used for a cancelled result; it carries only the two ids, not the board info.
     */
    protected Intent createResultIntent() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("projectId", projectId);
        resultIntent.putExtra("deviceId", deviceId);
        return resultIntent;
    }

    protected Intent createResultIntentWithBoard() {
        Intent resultIntent = new Intent();
        // The extras the screen was started with (such as "addTile") go back to the caller.
        resultIntent.putExtras(getIntent());
        // Added after putExtras, so these values override any same-named extras from the launching
        // intent.
        resultIntent.putExtra("projectId", projectId);
        resultIntent.putExtra("deviceId", deviceId);
        resultIntent.putExtra("hardwareInfo", boardInfo);
        return resultIntent;
    }

    /**
     * Moves the phone off the board network. It stops the connect checks, drops a bound connection
     * and starts a Wi-Fi check 60 s out, when its window is already spent. Meanwhile
     * onlineCheckTask fires after 5 s and, in the foreground, resetProvisioning cancels that Wi-Fi
     * check and starts polling the server.
     */
    protected void restartWifiStep() {
        handler.removeCallbacks(wifiCheckTask);
        handler.removeCallbacks(ssidCheckTask);
        handler.removeCallbacks(connectTimeoutTask);

        if (isNetworkBound()) {
            networkMonitor.disconnect();
        }

        showWifiConnecting();

        wifiCheckStartTime = System.currentTimeMillis();
        handler.postDelayed(wifiCheckTask, 60000);
        handler.postDelayed(onlineCheckTask, 5000);
    }
}
