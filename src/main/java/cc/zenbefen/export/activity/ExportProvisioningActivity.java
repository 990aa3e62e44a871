package cc.zenbefen.export.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cc.zenbefen.appexport.modelaiot.R;
import cc.zenbefen.export.widget.SelectWiFiButton;
import cc.zenbefen.export.widget.drawable.PointProgressDrawable;

import com.zenbefen.android.activity.WifiProvisioningActivity;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetProvisionTokenAction;
import com.zenbefen.android.model.protocol.response.GetProvisionTokenResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.PasswordThemedEditText;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.util.HashMap;

/**
 * The export's WiFi set-up screen of a device, one screen whose views follow the steps of
 * WifiProvisioningActivity: the user picks the WiFi network and enters its password, then picks
 * the device's own network; the phone joins it, reads the board info and sends the WiFi and
 * server settings, returns to its network and waits until the device is online.
 * <p>
 * Started with the extras "projectId", "deviceId" and optionally "deviceProvisioned" (a device
 * set up before: its meta fields are not set up again), "addTile" (the device goes into the
 * project's device tiles) and "templateId" (the tile template chosen in advance).
 */
public abstract class ExportProvisioningActivity extends WifiProvisioningActivity {

    /** Header images, drawn by updateHeaderImage. */
    protected static final int HEADER_NETWORK = 0;
    protected static final int HEADER_DEVICE = 1;
    protected static final int HEADER_DONE = 2;
    protected static final int HEADER_HARDWARE_CONNECT = 3;
    protected static final int HEADER_ERROR = 4;

    /** Steps: each later one is reached only through the ones before it. */
    private static final int STEP_NETWORK = 0;
    private static final int STEP_DEVICE = 1;
    private static final int STEP_CONNECT = 2;
    private static final int STEP_CONFIG = 3;
    private static final int STEP_ONLINE = 4;
    private static final int STEP_DONE = 5;
    private static final int STEP_ERROR = 6;

    /**
     * True when the device's meta fields are not to be set up once it is online, as for a device
     * that was set up before.
     */
    protected boolean skipDeviceSetup;
    /** Id of the tile template chosen before the screen opened, or null. */
    protected Integer templateId;

    private boolean tilesProvisioning;
    private int step = STEP_NETWORK;
    private int headerImage = -1;

    private View header;
    private ThemedTextView titleView;
    private ThemedTextView messageView;
    private SelectWiFiButton selectWiFiButton;
    private PasswordThemedEditText passwordEdit;
    private View indicatorLayout;
    private ImageView ledView;
    private ThemedTextView ledTextView;
    private ImageView progressView;
    private PointProgressDrawable progressDrawable;
    private ThemedButton primaryButton;
    private ThemedTextView secondaryButton;

    /** Sets the screen's own state up; savedInstanceState is null on a fresh start. */
    protected void initContent(Bundle savedInstanceState) {
    }

    protected abstract boolean allowAnyDevice();

    protected abstract boolean supportsDeviceMatch();

    protected abstract int getLedColor();

    protected abstract String getDeviceMessage();

    protected abstract String getDeviceIndicatorText();

    protected abstract String getHelpUri();

    /**
     * Icon names by device network name, for the device list; null when none is known here.
     */
    protected HashMap<String, String> buildTemplateIconMap() {
        return null;
    }

    /**
     * Names of the networks that devices open for set-up, for the device list; null when none is
     * known here.
     */
    protected String[] getDeviceNames() {
        return null;
    }

    protected boolean isTilesProvisioning() {
        return tilesProvisioning;
    }

    @Override
    protected boolean isDeviceTilesEnabled() {
        return isTilesProvisioning();
    }

    /**
     * Replaces the header with the given layout and returns the inflated view.
     */
    protected View inflateHeader(int layoutRes) {
        ViewGroup headerLayout = (ViewGroup) header;
        headerLayout.removeAllViews();
        View view = getLayoutInflater().inflate(layoutRes, headerLayout, false);
        headerLayout.addView(view);
        return view;
    }

    /**
     * Shows one of the HEADER_ images, tinted with the theme's colours.
     */
    protected void updateHeaderImage(int headerImage, AppTheme appTheme, ProvisioningStyle style) {
        int icon;
        int color = appTheme.getPrimaryColor();
        switch (headerImage) {
            case HEADER_NETWORK:
                icon = R.drawable.icn_wifi_full;
                break;
            case HEADER_DONE:
                icon = R.drawable.icn_connected_provision;
                break;
            case HEADER_ERROR:
                icon = R.drawable.icn_alert;
                color = appTheme.getErrorColor();
                break;
            default:
                icon = R.drawable.icn_generic;
                break;
        }
        ViewGroup headerLayout = (ViewGroup) header;
        headerLayout.removeAllViews();
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(icon);
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        headerLayout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The device is online: by default the screen closes with the result.
     */
    protected void onProvisioningFinished() {
        finishSetup();
    }

    protected void finishSetup() {
        finishWithResult();
    }

    /**
     * Starts over for a new device of the same project on the same WiFi network: the server gives
     * the new device's id and token, and the user then picks the device.
     */
    protected void addAnotherDevice() {
        Device device = new Device();
        device.setName(getString(R.string.default_device_name));
        sendAction(new GetProvisionTokenAction(projectId, device));
        showProgress(getString(R.string.prompt_connecting), null, HEADER_DEVICE);
    }

    //----------------------------------------------------------
    // the flow's state, as WifiProvisioningActivity asks for it

    @Override
    protected boolean isConnectedToBaseWifi() {
        // while the phone leaves its network for the device's one
        return step == STEP_CONNECT;
    }

    @Override
    protected boolean isSendingConfig() {
        return step == STEP_CONFIG;
    }

    @Override
    protected boolean isDeviceWaitMode() {
        return step == STEP_ONLINE;
    }

    @Override
    protected boolean isProvisioningEnabled() {
        return step >= STEP_CONNECT && step <= STEP_ONLINE;
    }

    @Override
    protected void proceedWithConnection(String connectSsid, boolean skipStep) {
        // Subclasses open the network or device list here; its result comes back as request 300.
    }

    @Override
    protected void onLocationEnabled() {
        connectWifi(null, step == STEP_DEVICE);
    }

    @Override
    protected void startBoardProvisioning() {
        step = STEP_CONNECT;
        showProgress(getString(R.string.title_provisioning_connect, deviceLabel()),
                getString(R.string.prompt_provisioning_connect), HEADER_HARDWARE_CONNECT);
        requestBoardInfo();
    }

    @Override
    protected void onBoardInfoReceived(BoardInfo boardInfo) {
        step = STEP_CONFIG;
        showProgress(getString(R.string.title_provisioning_config),
                getString(R.string.prompt_provisioning_config, stripQuotes(wifiSsid)), HEADER_HARDWARE_CONNECT);
        super.onBoardInfoReceived(boardInfo);
    }

    /**
     * The device has its settings: the phone goes back to its own network and waits there.
     */
    @Override
    protected void showWifiConnecting() {
        step = STEP_ONLINE;
        cleanupNetworks();
        showProgress(getString(R.string.title_provisioning_online),
                getString(R.string.prompt_provisioning_online, stripQuotes(wifiSsid)), HEADER_DEVICE);
    }

    /**
     * Called each time the device list is to be checked again; the phone is back on its network.
     */
    @Override
    protected void clearProvisionState() {
        step = STEP_ONLINE;
        provisioning = false;
        configRequested = false;
        boardInfoRequested = false;
    }

    @Override
    protected void finishProvisioning() {
        if (step == STEP_DONE) {
            return;
        }
        step = STEP_DONE;
        success = true;
        cancelPendingTasks();
        cleanupNetworks();

        hideProgress();
        showHeader(HEADER_DONE);
        titleView.setText(R.string.alert_setuped_device_success);
        messageView.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);

        onProvisioningFinished();
    }

    @Override
    protected void showErrorDialog(String title, String message) {
        step = STEP_ERROR;
        cancelPendingTasks();
        cleanupNetworks();

        hideProgress();
        showHeader(HEADER_ERROR);
        titleView.setText(title);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);

        primaryButton.setText(R.string.action_retry);
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNetworkStep();
            }
        });
        showHelpButton();
    }

    //----------------------------------------------------------
    // steps

    private String deviceLabel() {
        return TextUtils.isEmpty(hardwareSsid) ? getString(R.string.prompt_device) : stripQuotes(hardwareSsid);
    }

    private void showNetworkStep() {
        step = STEP_NETWORK;
        resetState();
        hardwareSsid = null;

        hideProgress();
        showHeader(HEADER_NETWORK);
        titleView.setText(R.string.title_provisioning_network);
        messageView.setText(R.string.prompt_provisioning_network);
        messageView.setVisibility(View.VISIBLE);

        selectWiFiButton.setVisibility(View.VISIBLE);
        selectWiFiButton.setSsid(stripQuotes(wifiSsid));
        passwordEdit.setVisibility(wifiSsidOpen ? View.GONE : View.VISIBLE);

        primaryButton.setText(R.string.action_continue);
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNetworkChosen();
            }
        });
        secondaryButton.setVisibility(View.GONE);
    }

    /**
     * A secured network needs its password; an open one is sent with an empty one.
     */
    private void onNetworkChosen() {
        if (TextUtils.isEmpty(wifiSsid)) {
            selectWiFiButton.showWarning();
            return;
        }
        String password = passwordEdit.getText() == null ? "" : passwordEdit.getText().toString();
        if (!wifiSsidOpen && TextUtils.isEmpty(password)) {
            passwordEdit.setError(getString(R.string.error_password_empty));
            return;
        }
        wifiPassword = wifiSsidOpen ? "" : password;
        showDeviceStep();
    }

    private void showDeviceStep() {
        step = STEP_DEVICE;
        hardwareSsid = null;

        hideProgress();
        showHeader(HEADER_DEVICE);
        titleView.setText(R.string.title_provisioning_device);
        messageView.setText(getDeviceMessage());
        messageView.setVisibility(View.VISIBLE);

        indicatorLayout.setVisibility(View.VISIBLE);
        GradientDrawable led = new GradientDrawable();
        led.setShape(GradientDrawable.OVAL);
        led.setColor(getLedColor());
        ledView.setImageDrawable(led);
        ledTextView.setText(getDeviceIndicatorText());

        primaryButton.setText(R.string.action_choose_device);
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectWifi(null, true);
            }
        });
        showHelpButton();
    }

    /**
     * The phone joins the chosen device's network; onWifiStateChanged in the base sees it joined.
     */
    private void connectToDevice(String ssid) {
        hardwareSsid = ssid;
        resetState();
        step = STEP_CONNECT;
        showProgress(getString(R.string.title_provisioning_connect, deviceLabel()),
                getString(R.string.prompt_provisioning_connect), HEADER_HARDWARE_CONNECT);

        if (!(isNetworkBound() && bindNetwork(ssid))) {
            connectToHardwareSsid();
        }
    }

    private void showHelpButton() {
        if (TextUtils.isEmpty(getHelpUri())) {
            secondaryButton.setVisibility(View.GONE);
            return;
        }
        secondaryButton.setText(R.string.action_help);
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getHelpUri())));
            }
        });
    }

    private void showProgress(String title, String message, int headerImage) {
        showHeader(headerImage);
        titleView.setText(title);
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        selectWiFiButton.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
        indicatorLayout.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);

        progressView.setVisibility(View.VISIBLE);
        progressDrawable.start();
    }

    private void hideProgress() {
        progressDrawable.stop();
        progressView.setVisibility(View.GONE);
        selectWiFiButton.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
        indicatorLayout.setVisibility(View.GONE);
    }

    private void showHeader(int headerImage) {
        this.headerImage = headerImage;
        AppTheme appTheme = getAppTheme();
        if (appTheme != null) {
            updateHeaderImage(headerImage, appTheme, appTheme.provisioning);
        }
    }

    //----------------------------------------------------------

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        // the new device of addAnotherDevice
        if (response instanceof GetProvisionTokenResponse && response.getProjectId() == projectId) {
            GetProvisionTokenResponse tokenResponse = (GetProvisionTokenResponse) response;
            if (tokenResponse.isSuccess() && tokenResponse.getDeviceId() != -1) {
                deviceId = tokenResponse.getDeviceId();
                deviceToken = tokenResponse.getToken();
                deviceProvisioned = false;
                skipDeviceSetup = false;
                success = false;
                boardInfo = null;
                resetState();
                showDeviceStep();
            } else {
                showError(getString(R.string.error_provisioning_not_found), getString(R.string.prompt_device_check));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 300: the network or device list
        if (requestCode == 300 && resultCode == Activity.RESULT_OK && data != null) {
            String ssid = data.getStringExtra("ssid");
            if (step == STEP_DEVICE) {
                connectToDevice(ssid);
            } else if (step == STEP_NETWORK) {
                wifiSsid = ssid;
                wifiSsidOpen = data.getBooleanExtra("open", false);
                selectWiFiButton.setSsid(ssid);
                passwordEdit.setVisibility(wifiSsidOpen ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // back from the device step returns to the network step
        if (step == STEP_DEVICE) {
            showNetworkStep();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();
        // no views when the base closed the screen in onCreate
        if (titleView == null) {
            return;
        }

        AppTheme appTheme = getAppTheme();
        ProvisioningStyle style = appTheme.provisioning;

        findViewById(R.id.layout_top).setBackground(style.getBackgroundDrawable(appTheme));
        titleView.applyTextStyleByName(appTheme, style.getTitleTextStyle());
        messageView.applyTextStyleByName(appTheme, style.getMessageTextStyle());
        ledTextView.applyTextStyleByName(appTheme, style.getMessageTextStyle());
        secondaryButton.applyTextStyleByName(appTheme, style.getHelpButtonTextStyle());
        selectWiFiButton.setSsid(stripQuotes(wifiSsid));
        if (headerImage != -1) {
            updateHeaderImage(headerImage, appTheme, style);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the base closes the screen without a project and device
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.act_export_provisioning);
        enableBackNavigation();

        header = findViewById(R.id.header);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        selectWiFiButton = findViewById(R.id.action_select_wifi);
        selectWiFiButton.setHint(getString(R.string.hint_provisioning_network));
        selectWiFiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectWifi(null, false);
            }
        });
        passwordEdit = findViewById(R.id.edit_password);
        indicatorLayout = findViewById(R.id.indicator);
        ledView = findViewById(R.id.led);
        ledTextView = findViewById(R.id.text_led);
        progressView = findViewById(R.id.progress);
        progressDrawable = new PointProgressDrawable(3, OsUtil.dpToPxInt(4, this),
                ContextCompat.getColor(this, R.color.device_indicator_color));
        progressView.setImageDrawable(progressDrawable);
        primaryButton = findViewById(R.id.action_primary);
        secondaryButton = findViewById(R.id.action_secondary);

        Intent intent = getIntent();
        tilesProvisioning = intent.getBooleanExtra("addTile", false);
        templateId = intent.hasExtra("templateId") ? intent.getIntExtra("templateId", -1) : null;
        skipDeviceSetup = deviceProvisioned;

        initContent(savedInstanceState);

        showNetworkStep();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDrawable != null) {
            progressDrawable.stop();
        }
    }
}
