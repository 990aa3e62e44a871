/*
 * Provides an abstract screen that lets the user pick QR scanning from a panel and hands each
 * scanned code to the subclass through onQrScanned. Tapping the provisioning action checks the
 * camera permission. It then opens the scanner, shows a rationale dialog tagged cam_req, or
 * requests the permission with code 104. The scanner fragment lives under the tag qr, and whether
 * it exists decides what back does and whether the panel is visible. A permission granted while
 * the activity is inactive is remembered in cameraPending and acted on in onActivityResumed. A
 * GetDevicesResponse removes the scanner again.
 */
package cc.zenbefen.export.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

import app.ui.ids.LayoutRes;
import app.ui.ids.StringRes;
import app.ui.ids.ViewIds;

/**
 * App provisioning via qr scan screen.
 * Used in export mode only.
 */
public abstract class QrProjectScanActivity extends AbstractActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, ConfirmDialogFragment.PositiveListener {

    /**
     * Panel shown while no scanner fragment exists; hideQrFragment makes it VISIBLE,
     * showQrFragment makes it INVISIBLE, and onThemeChanged tints it.
     */
    private View noDeviceLayout;
    private ImageView noDeviceIcon;
    private TextView noDeviceTitle;
    private TextView noDevicePrompt;

    /**
     * Forwards every decoded code to the subclass and returns true afterwards; it is attached only
     * to scanners created in showQrFragment.
     */
    private final QrCodeListener qrResultListener = new QrCodeListener() {
        @Override
        public boolean onCodeScanned(String qrResult) {
            onQrScanned(qrResult);
            return true;
        }
    };

    private final View.OnClickListener provisionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With permission the scanner opens at once. If the system asks for a rationale, a
            // cam_req dialog is shown and its OK button requests the permission in
            // onPositiveClick. Otherwise the permission is requested directly with code 104,
            // answered in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(QrProjectScanActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showQrFragment();
            } else {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(QrProjectScanActivity.this,
                        Manifest.permission.CAMERA)) {
                    FragmentManager fm = getSupportFragmentManager();
                    Fragment dialog = fm.findFragmentByTag("cam_req");
                    // Any earlier cam_req dialog is removed in the same transaction that shows the
                    // new one, so repeated taps leave a single dialog.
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
                    ActivityCompat.requestPermissions(QrProjectScanActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            104);
                }
            }
        }
    };

    /**
     * Set when the permission is granted while the activity is not active; cleared and acted on in
     * onActivityResumed.
     */
    private boolean cameraPending = false;

    protected abstract void onQrScanned(String qrData);

    protected abstract void closeScreen(boolean fromHardware);

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        // A device list response ends scanning: the scanner is removed and the panel returns.
        if (response instanceof GetDevicesResponse) {
            hideQrFragment();
        }
    }

    protected void attachQrListener(BaseQrScannerFragment fragment) {
        fragment.addListener(qrResultListener);
    }

    /**
     * Removes the fragment tagged qr when present, and shows the panel in every case, so calling
     * it without a scanner only restores the panel.
     */
    protected void hideQrFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fr = fm.findFragmentByTag("qr");
        if (fr != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fr);
            ft.commit();
        }

        noDeviceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A scanner is created only when no fragment carries the qr tag, so repeated calls do not
     * stack scanners. The new scanner gets qrResultListener before it is committed into layout_fr.
     * INVISIBLE keeps the panel's space in the layout.
     */
    protected void showQrFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fr = fm.findFragmentByTag("qr");
        if (fr == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fr = QrFragmentFactory.create();
            attachQrListener((BaseQrScannerFragment) fr);
            ft.replace(ViewIds.layout_fr, fr, "qr");
            ft.commit();
        }

        noDeviceLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();

        // Clearing the flag before showing keeps later resumes from opening the scanner again.
        if (cameraPending) {
            cameraPending = false;
            showQrFragment();
        }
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

        // The top layout and the panel share the QR provisioning background color. The icon is
        // tinted with the device-name text color and alpha. Title and prompt share the device-add
        // text style, with the prompt dimmed to 60% opacity.
        int bgColor = appTheme.parseColor(appTheme.comissioning.getQrProvisioningStyle().getBackgroundColor());
        findViewById(ViewIds.layout_top).setBackgroundColor(bgColor);
        noDeviceLayout.setBackgroundColor(bgColor);

        ExportStyle.ProjectMenuStyle projectMenuStyle = appTheme.export.getProjectMenuStyle();

        TextStyle textStyle = appTheme.getTextStyle(projectMenuStyle.getDeviceNameTextStyle());
        int textColor = appTheme.parseColor(textStyle.getColor(), textStyle.getAlpha());

        noDeviceIcon.setColorFilter(textColor);
        ThemedTextView.applyStyle(noDeviceTitle, appTheme, appTheme.getTextStyle(projectMenuStyle.getDeviceAddTextStyle()));
        ThemedTextView.applyStyle(noDevicePrompt, appTheme, appTheme.getTextStyle(projectMenuStyle.getDeviceAddTextStyle()));
        noDevicePrompt.setAlpha(0.6f);

        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the scanner first: with a qr fragment present it only returns to the panel,
        // and without one it closes the screen.
        if (getSupportFragmentManager().findFragmentByTag("qr") == null) {
            closeScreen(false);
        } else {
            hideQrFragment();
        }
    }

    @Override
    protected boolean usesServiceOnResume() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.act_export_qr_project_scan);
        setTitle(StringRes.action_add_project);
        enableBackNavigation();

        // The panel views are bound here because hideQrFragment below and onThemeChanged
        // dereference them.
        noDeviceLayout = findViewById(ViewIds.layout_no_device);
        noDeviceIcon = noDeviceLayout.findViewById(ViewIds.icon_no_device);
        noDeviceTitle = noDeviceLayout.findViewById(ViewIds.title_no_device);
        noDevicePrompt = noDeviceLayout.findViewById(ViewIds.prompt_no_device);

        noDeviceLayout.findViewById(ViewIds.action_provisioning).setOnClickListener(provisionClickListener);

        // Starts in panel mode; a scanner fragment that the fragment manager restored under the qr
        // tag is removed here.
        hideQrFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home button closes the screen directly, even while the scanner is showing,
        // unlike back.
        if (itemId == android.R.id.home) {
            closeScreen(false);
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
                        showQrFragment();
                    } else {
                        cameraPending = true;
                    }
                }
            }
            break;
        }
    }

    @Override
    public AppTheme getAppTheme() {
        return ThemesManager.getInstance().getCurrentAppTheme();
    }
}
