/*
 * Runs a password-reset flow that swaps fragments in one container, ViewIds.layout_fr, in response
 * to user events, server replies and camera-permission results. A reset link comes either from a
 * VIEW intent with token and email query parameters or from a scanned QR code. In both cases token
 * and email are kept in fields, and requestPasswordReset sends a verify request through
 * CommunicationService. onServerResponse then shows the change-password form on a successful
 * VERIFY reply, or the expired-token screen otherwise. resetInProgress decides which failures are
 * shown. Each time onActivityResumed runs, onRetry replays the verify request once both fields are
 * set.
 */
package com.zenbefen.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.camera.BaseQrScannerFragment;
import com.zenbefen.android.fragment.camera.QrFragmentFactory;
import com.zenbefen.android.fragment.camera.RestoreLinkListener;
import com.zenbefen.android.fragment.reset.ResetPasswordConfirmFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordExpiredFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordInboxFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordListener;
import com.zenbefen.android.fragment.reset.ResetPasswordNoInternetFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordStartFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordSuccessFragment;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.response.ResetPasswordResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.ErrorMessages;

public abstract class AbstractResetPasswordActivity extends AbstractActivity implements ResetPasswordListener, ConfirmDialogFragment.PositiveListener {

    /**
     * Set from the link in onCreate or from the QR callback, and passed to
     * ResetPasswordConfirmFragment. onRetry only resends when both this and email are non-null.
     */
    private String token;
    /**
     * Spaces in the value are always turned into '+' before it is stored.
     */
    private String email;
    /**
     * True from sending a verify request until its VERIFY reply or a reported failure. Unrelated
     * failed responses and server errors are only shown while it is true.
     */
    private boolean resetInProgress = false;

    /**
     * Set when camera permission is granted while active is false. onActivityResumed opens the
     * scanner and clears the flag.
     */
    private boolean pendingPermissionRequest = false;

    /**
     * Passed to RestoreLinkListener together with the base context when the QR scanner is built.
     */
    protected abstract String getServerUrl();

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is currently accepting text and some
        // view has focus, because its window token is needed for hideSoftInputFromWindow.
        if (imm != null && imm.isAcceptingText()) {
            View v = getCurrentFocus();
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    private void requestPasswordReset(String token, String email) {
        BaseApplication app = getZenbefenApp();
        // With no server connection and no private server, the no-network screen is shown and
        // resetInProgress stays false, so no later error handling is tied to this attempt.
        if (!app.isServerConnected() && !app.isPrivateServer()) {
            showNoNetwork();
            return;
        }
        // Set before the service starts, so a failure that arrives afterwards is reported by
        // onServerResponse or onServerError.
        resetInProgress = true;

        // The email becomes the app user's login for the verify step. onPause sets it back to
        // null.
        app.getAppUser().login = email;
        Intent resetIntent = CommunicationService.resetVerifyIntent(this, token);
        startService(resetIntent);

        showConnectProgress();
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        // Only replies of type VERIFY end the attempt. A ResetPasswordResponse of any other type
        // matches neither branch, so nothing is shown and resetInProgress is left unchanged.
        if (response instanceof ResetPasswordResponse) {
            ResetPasswordResponse ptresponse = (ResetPasswordResponse) response;
            int type = ptresponse.getType();
            if (type == ResetPasswordAction.VERIFY) {
                hideConnectProgress();
                if (response.isSuccess()) {
                    showChangePasswordForm();
                } else {
                    showTokenExpired();
                }
                resetInProgress = false;
            }
        } else if (!response.isSuccess() && resetInProgress) {
            showResponseError(response);
            resetInProgress = false;
        }
    }

    @Override
    public void onScanQr() {
        // If the camera permission is already granted, the scanner opens directly and no dialog or
        // request is made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            showForgotPasswordForm();
        } else {
            // When a rationale should be shown, a confirm dialog tagged "cam_req" appears. Any
            // existing fragment with that tag is removed in the same transaction, so only one
            // dialog is shown. onPositiveClick then requests the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag("cam_req");
                FragmentTransaction ft = fm.beginTransaction();
                if (fragment != null) {
                    ft.remove(fragment);
                }

                ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.createWithButtons("cam_req", getString(StringIds.error_permission_camera), StringIds.action_ok, StringIds.action_cancel);
                dialogFragment.show(ft, "cam_req");
            } else {
                // Request code 104 is the value onRequestPermissionsResult checks for.
                // onPositiveClick uses the same code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 104);
            }
        }
    }

    public void showCheckInboxScreen() {
        hideConnectProgress();
        setTitle(StringIds.title_check_inbox);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final Fragment fragment = new ResetPasswordInboxFragment();
        transaction
                .replace(ViewIds.layout_fr, fragment);
        // commitNow applies the replacement synchronously, before the keyboard is hidden. The
        // other replace-based screens do the same.
        transaction.commitNow();
        hideKeyboard();
    }

    public void showResponseError(ServerResponse response) {
        hideConnectProgress();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final BaseApplication zenbefenApp = getZenbefenApp();
        // The message resource comes from ErrorMessages for this response and is shown in the
        // no-internet fragment instead of a fixed network-off text.
        final int errorMessage = ErrorMessages.getResponseErrorResId(zenbefenApp, response);
        final Fragment noInternetFragment = ResetPasswordNoInternetFragment.newInstance(errorMessage);
        transaction.
                replace(ViewIds.layout_fr, noInternetFragment);
        transaction.commitNow();
        hideKeyboard();
    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        // This is where a link opened through onCreate is first verified, because onCreate only
        // stores token and email. The request is repeated on every resume while both are set.
        onRetry();
        // A permission granted while inactive opens the scanner here, once the activity has
        // resumed.
        if (pendingPermissionRequest) {
            showForgotPasswordForm();
            pendingPermissionRequest = false;
        }
    }

    public void showNoNetwork() {
        hideConnectProgress();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final Fragment noInternetFragment = ResetPasswordNoInternetFragment.newInstance(StringIds.error_network_is_off);
        transaction
                .replace(ViewIds.layout_fr, noInternetFragment);
        transaction.commitNow();
        hideKeyboard();
    }

    public void showForgotPasswordForm() {
        setTitle(StringIds.title_forgot_password);

        // The scanner is added on top of the current fragment rather than replacing it, and is
        // pushed on the back stack as "qr". The callback pops it after a link is read, which shows
        // the previous screen again.
        final BaseQrScannerFragment fragment = QrFragmentFactory.create();
        fragment.addListener(new RestoreLinkListener(getBaseContext(), getServerUrl()) {
            @Override
            protected void onRestoreRequested(String token, String email) {
                AbstractResetPasswordActivity.this.token = token;
                // For example, "user name@host" is stored as "user+name@host". The adjusted value,
                // not the raw one, is sent and kept.
                AbstractResetPasswordActivity.this.email = email.replace(' ', '+');
                requestPasswordReset(token, AbstractResetPasswordActivity.this.email);
                getSupportFragmentManager().popBackStack();
            }
        });

        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(ViewIds.layout_fr, fragment);
        ft.addToBackStack("qr");
        // commit rather than commitNow is used here, because FragmentTransaction does not allow
        // commitNow on a transaction added to the back stack.
        ft.commit();
    }

    public void showChangePasswordForm() {
        hideConnectProgress();
        setTitle(StringIds.title_change_password);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Built from the stored email and token, so it relies on requestPasswordReset having used
        // both.
        final Fragment fragment = ResetPasswordConfirmFragment.newInstance(email, token);
        transaction
                .replace(ViewIds.layout_fr, fragment);
        transaction.commitNow();
    }

    public void showCheckInboxFor(String email) {
        hideConnectProgress();
        setTitle(StringIds.title_check_inbox);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final Fragment fragment = ResetPasswordSuccessFragment.newInstance(email);
        transaction
                .replace(ViewIds.layout_fr, fragment);
        transaction.commitNow();
        hideKeyboard();
    }

    public void showRecoverScreen() {
        hideConnectProgress();
        setTitle(StringIds.title_forgot_password);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // email is null when the activity started without an "email" extra.
        final Fragment fragment = ResetPasswordStartFragment.newInstance(email);

        transaction
                .replace(ViewIds.layout_fr, fragment);
        transaction.commitNow();
    }

    public void showTokenExpired() {
        hideConnectProgress();

        setTitle(StringIds.title_reset_token_expired);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final Fragment fragment = new ResetPasswordExpiredFragment();
        transaction
                .replace(ViewIds.layout_fr, fragment);
        transaction.commitNow();
        hideKeyboard();
    }

    @Override
    public void onServerError(int transportId, int transportKind, int code) {
        // Only transportKind 0 is handled, and only during a reset attempt. resetInProgress is not
        // cleared here, unlike in onServerResponse.
        if (resetInProgress && transportKind == 0) {
            hideConnectProgress();
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            final Fragment noInternetFragment = ResetPasswordNoInternetFragment.newInstance(StringIds.error_connect_to_server);

            transaction
                    .replace(ViewIds.layout_fr, noInternetFragment);
            transaction.commitNow();
            hideKeyboard();
        }
    }

    @Override
    public void onRestartReset() {
        showRecoverScreen();
    }

    @Override
    public void onPositiveClick(String tag) {
        // Only the camera rationale dialog is handled. Other tags are ignored.
        if ("cam_req".equals(tag)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 104);
        }
    }

    @Override
    public void onEmailSubmitted(String email) {
        // The inbox fragment is shown without the email. showCheckInboxFor is the variant that
        // passes an email on.
        showCheckInboxScreen();
    }

    @Override
    public void showProgress() {
        showConnectProgress();
        hideKeyboard();
    }

    @Override
    public void hideProgress() {
        hideConnectProgress();
    }

    @Override
    public void onRetry() {
        // Does nothing until a link has supplied both token and email.
        if (token != null && email != null) {
            requestPasswordReset(token, email);
        }
    }

    @Override
    public void onPasswordResetSuccess(String email) {
        showCheckInboxFor(email);
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        View top = findViewById(ViewIds.layout_top);
        // The top layout takes the widget-settings body background colour of the current app
        // theme.
        int color = appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor());
        top.setBackgroundColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_reset_password);

        enableBackNavigation();

        Intent intent = getIntent();
        // A VIEW intent with data only stores token and email, and the verify request goes out
        // later from onRetry on resume. A VIEW intent without data, or any other action, shows the
        // start screen. Non-VIEW launches first take the "email" extra so the start screen is
        // prefilled.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                token = uri.getQueryParameter("token");

                email = uri.getQueryParameter("email");
                if (email != null) {
                    email = email.replace(' ', '+');
                }
            } else {
                onRestartReset();
            }
        } else {
            email = intent.getStringExtra("email");
            onRestartReset();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the login assignment made in requestPasswordReset.
        getZenbefenApp().getAppUser().login = null;
    }

    @Override
    protected boolean usesServiceOnResume() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes and an empty result array are ignored, and a denial does nothing.
        // When active is false, the scanner is deferred to onActivityResumed.
        if (requestCode == 104 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (active) {
                    showForgotPasswordForm();
                } else {
                    pendingPermissionRequest = true;
                }
            }
        }
    }
}
