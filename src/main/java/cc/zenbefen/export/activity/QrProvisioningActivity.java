/*
 * Provisions the devices of one project by scanning QR codes, with projectId read from saved state
 * or intent extras. Each scanned code is sent as an AssignTokenAction. On an OK response a
 * GetDevicesAction follows, and its GetDevicesResponse removes the scanner and rebuilds the scan
 * layout from the project's devices in UserProfile. A failed assignment reports the error on the
 * scanner and in a Snackbar. The intent action SHOW_QR_SCAN opens the scanner directly when the
 * camera permission is held, and makes back close the screen. hasProvisionedDevice is passed to
 * closeProvisioning on every exit path.
 */
package cc.zenbefen.export.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.activity.AbstractActivity;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.camera.BaseQrScannerFragment;
import com.zenbefen.android.fragment.camera.QrCodeListener;
import com.zenbefen.android.fragment.camera.QrFragmentFactory;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.AssignTokenAction;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.snackbar.Snackbar;

import app.ui.ids.DrawableRes;
import app.ui.ids.LayoutRes;
import app.ui.ids.StringRes;
import app.ui.ids.ViewIds;

/**
 * App provisioning via qr scan screen.
 * Used in export mode only.
 */
public abstract class QrProvisioningActivity extends AbstractActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, ConfirmDialogFragment.PositiveListener {

    /**
     * Layout covering the scanner area; showScanLayout makes it VISIBLE and showQrScanner makes it
     * INVISIBLE.
     */
    private View scanLayout;
    private ImageView coverImage;
    private TextView messageView;
    // accent color cache, applied to the cover image
    private int accentColor = -1;

    private ThemedButton primaryButton;
    private TextView secondaryButton;

    /**
     * Stays 0 when neither saved state nor extras exist, and is -1 when a bundle lacks the
     * projectId key.
     */
    private int projectId;
    /**
     * The last scanned code, kept so a failed token response can attach its error message to that
     * code on the scanner.
     */
    private String scannedCode;

    /**
     * Both the all-provisioned and the partly provisioned states install this on the primary
     * button to finish with the current provisioning result.
     */
    private final View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeProvisioning(hasProvisionedDevice);
        }
    };

    /**
     * Set by showProvisionState once any device of the project has a token; only ever set to true
     * here.
     */
    private boolean hasProvisionedDevice;

    private final View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With permission the scanner opens. A required rationale shows a cam_req dialog whose
            // OK requests the permission in onPositiveClick. Otherwise code 104 is requested
            // directly.
            if (ContextCompat.checkSelfPermission(QrProvisioningActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showQrScanner();
            } else {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(QrProvisioningActivity.this,
                        Manifest.permission.CAMERA)) {
                    FragmentManager fm = getSupportFragmentManager();
                    Fragment dialog = fm.findFragmentByTag("cam_req");
                    // Removing the earlier cam_req dialog in the same transaction keeps repeated
                    // taps from stacking dialogs.
                    FragmentTransaction ft = fm.beginTransaction();
                    if (dialog != null) {
                        ft.remove(dialog);
                    }

                    ConfirmDialogFragment fragment = ConfirmDialogFragment
                            .createWithButtons("cam_req", getString(StringRes.error_permission_camera),
                                    StringRes.action_ok, StringRes.action_cancel);
                    fragment.show(ft, "cam_req");
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(QrProvisioningActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            104);
                }
            }
        }
    };

    /**
     * Set when the permission arrives while the activity is not active; onActivityResumed consumes
     * it.
     */
    private boolean pendingCameraStart = false;

    /**
     * The scanner currently bound to qrCallback; onServerResponse uses it to register a rejected
     * code.
     */
    private BaseQrScannerFragment qrFragment;

    private final QrCodeListener qrCallback = new QrCodeListener() {
        @Override
        public boolean onCodeScanned(String code) {
            // Storing the code before sending lets the response handler tie a failure to it.
            scannedCode = code;
            sendAction(new AssignTokenAction(getProjectId(), code));
            return true;
        }
    };

    private void showQrScanner() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fr = fm.findFragmentByTag("qr");
        // A new scanner is created only without a qr fragment. When a qr fragment exists but
        // differs from the cached one, for instance after the fragment manager restored it, the
        // field is rebound and the callback attached so scans still reach qrCallback.
        if (fr == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fr = QrFragmentFactory.create();
            this.qrFragment = (BaseQrScannerFragment) fr;
            attachQrListener(qrFragment);
            ft.replace(ViewIds.layout_fr, fr, "qr");
            ft.commit();
        } else if (qrFragment != fr) {
            this.qrFragment = (BaseQrScannerFragment) fr;
            attachQrListener(qrFragment);
        }

        scanLayout.setVisibility(View.INVISIBLE);
    }

    protected void attachQrListener(BaseQrScannerFragment fragment) {
        fragment.addListener(qrCallback);
    }

    protected int getProjectId() {
        return projectId;
    }

    protected abstract void closeProvisioning(boolean wasProvisioned);

    /**
     * Scan prompt state: the primary button and the cover image both open the camera, and the
     * secondary button is hidden. The cover uses the cached accentColor.
     */
    private void showScanPrompt() {
        messageView.setText(StringRes.prompt_setup_device_via_qr);
        secondaryButton.setVisibility(View.GONE);

        primaryButton.setText(StringRes.action_open_camera);
        primaryButton.setOnClickListener(scanClickListener);

        coverImage.setImageResource(DrawableRes.icn_qr);
        coverImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        coverImage.setOnClickListener(scanClickListener);
    }

    private void showProvisionState() {
        // With no such project, or no devices in it, nothing has been provisioned yet, so the scan
        // prompt is shown.
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project == null || project.getDevices().isEmpty()) {
            showScanPrompt();
            return;
        }

        // Example: with three devices of which two have tokens, the flag ends false and
        // hasProvisionedDevice becomes true, so the partial branch shows the secondary add-another
        // button. With every token present the success branch hides it, and with no tokens the
        // scan prompt returns.
        boolean isAllDevicesWithToken = true;
        for (Device device : project.getDevices()) {
            if (TextUtils.isEmpty(device.getToken())) {
                isAllDevicesWithToken = false;
            } else {
                hasProvisionedDevice = true;
            }
        }

        if (isAllDevicesWithToken) {
            // A single device gets the singular success message and several get the plural one.
            messageView.setText(project.getDevices().size() == 1 ?
                    StringRes.alert_setuped_device_success :
                    StringRes.alert_setuped_devices_success);
            secondaryButton.setVisibility(View.GONE);

            primaryButton.setText(StringRes.action_continue);
            primaryButton.setOnClickListener(continueClickListener);

            coverImage.setImageResource(DrawableRes.icn_connected_provision);
            coverImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            // The cover image stops opening the camera once devices are provisioned.
            coverImage.setOnClickListener(null);
        } else if (hasProvisionedDevice) {
            messageView.setText(StringRes.alert_setuped_device_success);
            secondaryButton.setVisibility(View.VISIBLE);

            primaryButton.setText(StringRes.action_continue);
            primaryButton.setOnClickListener(continueClickListener);

            coverImage.setImageResource(DrawableRes.icn_connected_provision);
            coverImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            coverImage.setOnClickListener(null);
        } else {
            showScanPrompt();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        // Responses are matched by action id for token assignment. An OK result triggers a
        // GetDevicesAction, and its GetDevicesResponse leads to showScanLayout. On any other code,
        // the rejected code is registered on the current scanner, which exists because only a scan
        // sends this action.
        if (response.getActionId() == Action.ASSIGN_TOKEN) {
            if (response.getCode() == ServerResponse.OK) {
                fetchDevices();
            } else {
                qrFragment.registerMessage(scannedCode, getString(StringRes.error_qr_not_valid));
                Snackbar.make(findViewById(ViewIds.layout_fr), StringRes.error_qr_not_valid,
                        Snackbar.LENGTH_LONG).show();
            }
        } else if (response instanceof GetDevicesResponse) {
            showScanLayout();
        }
    }

    /**
     * Removes the scanner if present, shows the layout, then refreshes which state it presents
     * from the current device tokens.
     */
    protected void showScanLayout() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fr = fm.findFragmentByTag("qr");
        if (fr != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fr);
            ft.commit();
        }

        scanLayout.setVisibility(View.VISIBLE);
        showProvisionState();
    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        // The flag is cleared before opening so later resumes do not reopen the scanner.
        if (pendingCameraStart) {
            pendingCameraStart = false;
            showQrScanner();
        }
    }

    public void fetchDevices() {
        sendAction(new GetDevicesAction(projectId));
    }

    @Override
    public void onPositiveClick(String tag) {
        if ("cam_req".equals(tag)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 104);
        }
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = getAppTheme();
        ProvisioningStyle provisioningStyle = appTheme.provisioning;
        // Cached so showScanPrompt and showProvisionState tint the cover image with the theme's
        // primary color.
        accentColor = appTheme.getPrimaryColor();

        View coverLayout = (View) coverImage.getParent();

        Drawable coverDrawable = ContextCompat.getDrawable(this, DrawableRes.bg_cover_view);
        // mutate gives this drawable its own state, so the alpha of 120 of 255 and the tints below
        // do not change other uses of the same resource.
        coverDrawable = coverDrawable.mutate();
        coverDrawable.setAlpha(120);
        coverLayout.setBackground(coverDrawable);

        coverImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

        scanLayout.setBackground(provisioningStyle.getBackgroundDrawable(appTheme));
        ThemedTextView.applyStyle(messageView, appTheme, appTheme.getTextStyle(provisioningStyle.getTitleTextStyle()));

        TextStyle buttonStyle = appTheme.getTextStyle(provisioningStyle.getAddDeviceButtonTextStyle());
        int textColor = appTheme.parseColor(buttonStyle);
        // The QR icon is sized from the button text size through dpToPxInt, giving a square that
        // matches the text.
        int iconSize = OsUtil.dpToPxInt(buttonStyle.getSize(), this);
        Drawable iconDrawable = ContextCompat.getDrawable(this, DrawableRes.icn_qr);
        iconDrawable = iconDrawable.mutate();
        iconDrawable.setBounds(0, 0, iconSize, iconSize);
        iconDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The ImageSpan replaces the first of the two leading spaces with the icon, and the second
        // space stays as a gap before the label.
        builder.append("  ").append(getString(StringRes.action_add_another_device));
        ImageSpan iconSpan = new ImageSpan(iconDrawable);
        builder.setSpan(iconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondaryButton.setText(builder);
        ThemedTextView.applyStyle(secondaryButton, appTheme, buttonStyle);

        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Without a scanner, back closes the screen. A screen opened with SHOW_QR_SCAN also closes
        // from the scanner, since it started there. Otherwise back only returns to the scan
        // layout.
        if (getSupportFragmentManager().findFragmentByTag("qr") == null) {
            closeProvisioning(hasProvisionedDevice);
        } else if ("cc.zenbefen.export.SHOW_QR_SCAN".equals(getIntent().getAction())) {
            closeProvisioning(hasProvisionedDevice);
        } else {
            showScanLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.act_export_provisioning_qr);
        setTitle(StringRes.action_scan_qr);
        enableBackNavigation();

        scanLayout = findViewById(ViewIds.layout_scan_qr);
        coverImage = findViewById(ViewIds.img_cover);
        messageView = scanLayout.findViewById(ViewIds.message);
        primaryButton = scanLayout.findViewById(ViewIds.action_primary);
        primaryButton.setOnClickListener(scanClickListener);

        secondaryButton = scanLayout.findViewById(ViewIds.action_secondary);
        secondaryButton.setOnClickListener(scanClickListener);

        // Saved state is preferred over intent extras so the projectId written in
        // onSaveInstanceState survives recreation.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            projectId = bundle.getInt("projectId", -1);
        }

        // SHOW_QR_SCAN opens the scanner at once only when permission is already held. Without it
        // the scan layout is shown and the user requests the permission through its buttons.
        if ("cc.zenbefen.export.SHOW_QR_SCAN".equals(getIntent().getAction())) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showQrScanner();
            } else {
                showScanLayout();
            }
        } else {
            showScanLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The toolbar home button always closes, even from the scanner.
            closeProvisioning(hasProvisionedDevice);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 104: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (active) {
                        showQrScanner();
                    } else {
                        pendingCameraStart = true;
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key, before the intent extras are considered.
        outState.putInt("projectId", projectId);
    }

    @Override
    public AppTheme getAppTheme() {
        return ThemesManager.getInstance().getCurrentAppTheme();
    }
}
