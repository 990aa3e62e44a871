/*
 * Runs sign-up from an email field, a password field and a button that subclasses hand over
 * through the setters. signUp validates the input, stores a new User on the application and starts
 * the REGISTER service action. handleResponse then follows a chain: a successful register, or
 * USER_ALREADY_REGISTERED, sends a LoginAction built from the stored user; a successful login is
 * passed to the subclass; a LoadProfileResponse starts the next activity. accountExists and
 * hasError link the steps, choosing error messages and whether a generic failure is still shown.
 * The fields must be set before signUp, hideKeyboard, onPostCreate or onSaveInstanceState run.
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
import android.widget.TextView;

import com.zenbefen.android.AnimRes;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ScreenStyle;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedEditText;

import org.apache.commons.validator.routines.EmailValidator;

public abstract class AbstractSignUpActivity extends AbstractActivity {

    /**
     * Set when register reports USER_ALREADY_REGISTERED. It chooses the account-taken message on a
     * failed login and createMainIntent in startNextActivity.
     */
    protected boolean accountExists;

    private ThemedEditText emailField;
    private ThemedEditText passwordField;

    private ThemedButton signUpButton;

    /**
     * Once a specific register or login error has been shown, this stops the catch-all branch of
     * handleResponse from showing a second one.
     */
    private boolean hasError = false;

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);
        handleResponse(response);
    }

    protected void hideKeyboard() {
        InputMethodManager service = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (service != null) {
            // Uses the password field's window token, so the password field must already be set.
            service.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }
    }

    protected void onProfileLoaded(LoadProfileResponse response) {
        startNextActivity();
    }

    protected void signUp() {
        BaseApplication app = (BaseApplication) getApplication();

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        if (!validateInput(email, password)) {
            return;
        }

        // Both flags are reset for each attempt, so a previous failure or existing account does
        // not carry over.
        hasError = false;
        accountExists = false;

        // The user is stored on the app before the service starts. The register handler reads the
        // credentials back through app.getAppUser() to build the LoginAction.
        User user = new User(email, password, true, app.storage.getServer());
        app.updateUser(user);

        Intent registerIntent = new Intent(this, CommunicationService.class);
        registerIntent.setAction("com.zenbefen.android.service.REGISTER");
        startService(registerIntent);

        showProgress();
        hideKeyboard();
    }

    protected void startNextActivity() {
        BaseApplication app = getZenbefenApp();
        app.resumeSession();

        // accountExists picks createMainIntent, otherwise getMainIntent is used. resumeSession is
        // always called first.
        if (accountExists) {
            startActivity(app.createMainIntent());
        } else {
            startActivity(app.getMainIntent());
        }

        finish();
        // Called right after finish, so the slide animation replaces the default transition for
        // this switch.
        overridePendingTransition(AnimRes.slide_from_right, AnimRes.slide_to_left);
    }

    protected void handleResponse(ServerResponse response) {
        boolean success = response.isSuccess();
        BaseApplication app = (BaseApplication) getApplication();

        if (response instanceof LoginResponse) {
            if (success) {
                onLoginSucceeded();
            } else {
                // reloadUser is called on the application after the User stored by signUp failed
                // to log in. Progress is hidden before the message appears.
                app.reloadUser();
                hideProgress();

                hasError = true;
                // When the account was found to exist, a failed login shows the fixed
                // account-taken message instead of the server's error text.
                if (accountExists) {
                    showErrorMessage(StringIds.error_account_taken);
                } else {
                    showErrorText(ErrorMessages.getResponseErrorText(app, response));
                }
            }
        } else if (response instanceof RegisterResponse) {
            if (response.isSuccess()) {
                //login user after successful register
                User currentUser = app.getAppUser();
                LoginAction loginAction = new LoginAction(currentUser.login, currentUser.password, app.getAppName());
                sendAction(loginAction);
            } else if (response.getCode() == ServerResponse.USER_ALREADY_REGISTERED) {
                //login instead
                accountExists = true;
                User currentUser = app.getAppUser();
                LoginAction loginAction = new LoginAction(currentUser.login, currentUser.password, app.getAppName());
                sendAction(loginAction);
            } else {
                hasError = true;
                hideProgress();
                showErrorText(ErrorMessages.getResponseErrorText(app, response));
                app.reloadUser();
            }
        } else if (response instanceof LoadProfileResponse) {
            // onProfileLoaded runs for every LoadProfileResponse, including failed ones. The error
            // text is shown afterwards.
            onProfileLoaded((LoadProfileResponse) response);
            if (!response.isSuccess()) {
                showErrorText(ErrorMessages.getResponseErrorText(app, response));
            }
        } else if (!success && !hasError) {
            hideProgress();
            if (app.isServerConnected() || app.isPrivateServer()) {
                showErrorText(ErrorMessages.getResponseErrorText(app, response));
            } else {
                showErrorMessage(StringIds.error_network_is_off);
            }
        }
    }

    protected abstract void onLoginSucceeded();

    protected abstract void hideProgress();

    protected abstract void showProgress();

    protected abstract void showErrorMessage(int resId);

    protected abstract void showErrorText(String error);

    public void setSignUpButton(ThemedButton themedButton) {
        this.signUpButton = themedButton;
        // A click runs the same signUp as the keyboard's GO action on the password field.
        themedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }

    public void setEmailField(ThemedEditText emailField) {
        this.emailField = emailField;
        this.emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setPasswordField(ThemedEditText passwordField) {
        this.passwordField = passwordField;
        // The keyboard action key is labelled with the sign-up text. Only IME_ACTION_GO is
        // consumed; other actions return false.
        this.passwordField.setImeActionLabel(getString(StringIds.action_signup), EditorInfo.IME_ACTION_GO);
        this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    signUp();
                    return true;
                }
                return false;
            }
        });
    }

    protected boolean validateInput(String email, String password) {
        BaseApplication app = (BaseApplication) getApplication();

        // Checks run in order, and the first failure shows its message and returns false. For
        // example, an empty email gives error_email_empty, "abc" gives
        // error_email_validation_failed, and a valid email with an empty password gives
        // error_password_empty. The password is only checked for emptiness.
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
    public void onServerError(int transportId, int transportKind, int code) {
        // Only transportKind 0 is reported, and code 1005 is ignored. The cast to short wraps
        // large values: 70000 becomes 4464.
        if (transportKind == 0 && code != 1005) {
            hideProgress();
            BaseApplication app = getZenbefenApp();
            if (app.isServerConnected() || app.isPrivateServer()) {
                showErrorMessage(ErrorMessages.getErrorResIdByCode(app, (short) code));
            } else {
                showErrorMessage(StringIds.error_network_is_off);
            }
        }
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();
        ScreenStyle loginStyle = theme.login;
        View topView = findViewById(ViewIds.layout_top);
        // The top view takes the login screen style's background drawable for the current theme.
        topView.setBackground(loginStyle.getBackgroundDrawable(theme));
    }

    @Override
    public void onPostCreate(Bundle state) {
        super.onPostCreate(state);

        // The text saved under "login" and "psw" by onSaveInstanceState is restored only on
        // recreation. The cursor is then put at the end of each field in both cases.
        if (state != null) {
            emailField.setText(state.getString("login"));
            passwordField.setText(state.getString("psw"));
        }

        emailField.setSelection(emailField.getText().toString().length());
        passwordField.setSelection(passwordField.getText().toString().length());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onPostCreate.
        outState.putString("login", emailField.getText().toString());
        outState.putString("psw", passwordField.getText().toString());
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        enableBackNavigation();
    }

    @Override
    protected boolean usesServiceOnResume() {
        return false;
    }

}
