/*
 * Base login screen: subclasses pass in the email field, password field and login button through
 * setters, and implement the display callbacks. attemptLogin checks the input, stores the user in
 * the application, starts the communication service with a LOGIN action and shows progress.
 * handleLoginResponse then shows an error for a failed login, or opens the main screen and
 * finishes once the profile has loaded. After creation, the fields are refilled from saved state
 * or intent extras, and a known error resource passed in the "message" extra is shown.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zenbefen.android.AnimRes;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ScreenStyle;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.widget.themed.ThemedEditText;

import org.apache.commons.validator.routines.EmailValidator;

public abstract class AbstractLoginActivity extends AbstractActivity {

    /**
     * Only these resource ids, when passed in the "message" extra, are shown on start; any other
     * value is ignored.
     */
    private static final int[] KNOWN_ERRORS = new int[]{
            StringIds.error_network_is_off,
            StringIds.error_server_error,
            StringIds.error_user_not_registered,
            StringIds.error_user_not_logined,
            StringIds.error_account_taken
    };

    static boolean isKnownError(int errorResId) {
        for (int error : KNOWN_ERRORS) {
            if (error == errorResId) return true;
        }
        return false;
    }

    private ThemedEditText emailField;
    private ThemedEditText passwordField;

    private Button loginButton;

    /**
     * Set when a login starts, and cleared after the profile loads or after the first failed
     * response of another type.
     */
    private boolean loginRequested = false;
    /**
     * Set when a LoginResponse fails, so a later failure of some other response does not show a
     * second error.
     */
    private boolean loginFailed = false;

    private void handleLoginError(final ServerResponse response, BaseApplication app) {
        // The login UI is reset first. With a server connection or a private server, the error
        // text comes from the response; otherwise the network-off message is shown.
        resetLoginState();

        if (app.isServerConnected() || app.isPrivateServer()) {
            String errorText = ErrorMessages.getResponseErrorText(app, response);
            showErrorText(errorText);
        } else {
            showErrorMessage(StringIds.error_network_is_off);
        }
    }

    @CallSuper
    @Override
    public void onServerResponse(ServerResponse response) {
        // super runs first, so base listeners and widget requests see the response before login
        // handling, which may finish the activity.
        super.onServerResponse(response);
        handleLoginResponse(response);
    }

    public ThemedEditText getEmailField() {
        return emailField;
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the password field's window token, so setPasswordField must have been called.
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }
    }

    /**
     * Needs the email and password fields to be set through their setters; both texts are read
     * once, at the moment of the attempt.
     */
    protected void attemptLogin() {
        final BaseApplication app = (BaseApplication) getApplication();

        // Store values at the time of the login attempt.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean validated = validateInput(email, password);
        if (!validated) {
            return;
        }

        // Reset errors.
        loginFailed = false;

        // The user is stored before the service is started with the LOGIN action.
        app.updateUser(new User(email, password, true, app.storage.getServer()));
        loginRequested = true;

        Intent intent = new Intent(this, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.LOGIN");
        startService(intent);

        showLoginProgress();
        hideKeyboard();
    }

    protected void openMainScreen() {
        BaseApplication app = getZenbefenApp();
        // The session is paused before the main screen is started; the slide transition is set
        // after finish so it applies to the switch.
        app.pauseSession();

        Intent mainIntent = app.createMainIntent();
        startActivity(mainIntent);
        finish();

        overridePendingTransition(AnimRes.slide_from_right, AnimRes.slide_to_left);
    }

    protected abstract void showLoginProgress();

    protected abstract void resetLoginState();

    protected abstract void showErrorText(String errorText);

    protected abstract void showErrorMessage(@StringRes int errorResId);

    protected abstract void showLoadError(String errorText);

    protected abstract void onLoginSuccess();

    protected void handleLoginResponse(final ServerResponse response) {
        final boolean success = response.isSuccess();
        BaseApplication app = ((BaseApplication) getApplication());
        if (response instanceof LoginResponse) {
            if (success) {
                onLoginSuccess();
            } else {
                app.reloadUser();

                loginFailed = true;
                handleLoginError(response, app);
            }
        } else if (response instanceof LoadProfileResponse) {
            // The main screen opens even when loading the profile failed; the error is then passed
            // to showLoadError.
            openMainScreen();

            if (!response.isSuccess()) {
                showLoadError(ErrorMessages.getResponseErrorText(app, response));
            }

            loginRequested = false;
        } else if (!success && !loginFailed && loginRequested) {
            handleLoginError(response, app);
            loginRequested = false;
        }
    }

    public void setLoginButton(Button loginButton) {
        this.loginButton = loginButton;

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    public void setEmailField(ThemedEditText emailField) {
        this.emailField = emailField;
        // The text class is combined with the email variation to get an email keyboard.
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setPasswordField(ThemedEditText passwordField) {
        this.passwordField = passwordField;

        // The keyboard's Go action starts a login; any other editor action returns false so the
        // default handling runs.
        passwordField.setImeActionLabel(getString(StringIds.action_login), EditorInfo.IME_ACTION_GO);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onServerError(int transportId, int transportKind, int code) {
        // Only errors of transport kind 0 are shown, and code 1005 is skipped. The code is cast to
        // short, so a value like 40000 becomes -25536.
        if (transportKind == 0 && code != 1005) {
            resetLoginState();
            BaseApplication app = getZenbefenApp();

            if (app.isServerConnected() || app.isPrivateServer()) {
                int error = ErrorMessages.getErrorResIdByCode(app, (short) code);
                showErrorMessage(error);
            } else {
                showErrorMessage(StringIds.error_network_is_off);
            }
        }
    }

    /**
     * The checks run in this order: connectivity, empty email, email format using Apache Commons
     * EmailValidator, then empty password. The first failure is shown and stops the login. The
     * password is only checked for being empty.
     */
    protected boolean validateInput(String email, String password) {
        BaseApplication app = (BaseApplication) getApplication();

        if (!app.isServerConnected() && !app.isPrivateServer()) {
            showErrorMessage(StringIds.error_network_is_off);
            return false;
        }

        if (TextUtils.isEmpty(email)) {
            showErrorMessage(StringIds.error_email_empty);
            return false;
        }

        if (!EmailValidator.getInstance().isValid(email)) {
            showErrorMessage(StringIds.error_email_validation_failed);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            showErrorMessage(StringIds.error_password_empty);
            return false;
        }

        return true;
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();

        ScreenStyle loginStyle = appTheme.login;
        // The layout must contain ViewIds.layout_top, because its background is set without a null
        // check.
        findViewById(ViewIds.layout_top).setBackground(loginStyle.getBackgroundDrawable(appTheme));
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // A value of -1 means the extra is absent.
        int errorResId = getIntent().getIntExtra("message", -1);
        if (errorResId != -1 && isKnownError(errorResId)) {
            showErrorMessage(errorResId);
        }

        BaseApplication app = (BaseApplication) getApplication();

        // After recreation both fields come from saved state. On a fresh start only the email is
        // filled, from the "login" extra or from the app user's login. The cursor is then placed
        // at the end of each field.
        if (savedInstanceState != null) {
            emailField.setText(savedInstanceState.getString("login"));
            passwordField.setText(savedInstanceState.getString("psw"));
        } else {
            String emailExtra = getIntent().getStringExtra("login");
            if (emailExtra == null) {
                //without a login extra, the login of the app's current user is used
                emailExtra = app.getAppUser().login;
            }
            emailField.setText(emailExtra);
        }
        emailField.setSelection(emailField.getText().toString().length());
        passwordField.setSelection(passwordField.getText().toString().length());
    }

    @Override
    protected boolean usesServiceOnResume() {
        // Returning false means coming back from the background on a login screen does not show
        // the connect progress dialog.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onPostCreate when the activity is recreated.
        outState.putString("login", emailField.getText().toString());
        outState.putString("psw", passwordField.getText().toString());
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        // Login screens always get a back arrow, whatever the subclass requests.
        enableBackNavigation();
    }

}
