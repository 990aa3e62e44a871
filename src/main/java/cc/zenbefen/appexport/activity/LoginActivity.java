/*
 * Supplies the views and visual states the base login activity works with: the email, password and
 * login button, an inline error line, and a themed Snackbar for load errors. The login button
 * switches between an idle state and a disabled connecting state. A shared click listener sends
 * the forgot-password link to the reset screen and the server icon to a custom server dialog.
 * Theme changes restyle the link and tint the icon to suit the theme's lightness.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cc.zenbefen.appexport.server.CustomServerFragment;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.activity.AbstractLoginActivity;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeViews;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.snackbar.Snackbar;

import org.apache.commons.validator.routines.EmailValidator;

public final class LoginActivity extends AbstractLoginActivity {

    private View topLayout;
    private TextView forgotPasswordLink;
    private TextView errorText;
    private ThemedButton loginButton;
    private ImageView changeServerIcon;

    /**
     * A single listener serves both clickable views and dispatches on the view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_forgot) {
                openResetPassword();
            } else if (id == R.id.change_server) {
                showCustomServerDialog();
            }
        }
    };

    @Override
    protected void onLoginSuccess() {
        // Clears and hides any earlier error once login succeeds.
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    @Override
    protected void resetLoginState() {
        loginButton.setText(R.string.action_login);
        loginButton.setEnabled(true);
    }

    @Override
    protected void showLoginProgress() {
        // Disabling the button while connecting stops a second login from starting;
        // resetLoginState restores the label and enables the button again.
        loginButton.setText(R.string.prompt_connecting);
        loginButton.setEnabled(false);
    }

    @Override
    protected void showErrorMessage(int resId) {
        errorText.setText(resId);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showErrorText(String errorText) {
        this.errorText.setText(errorText);
        this.errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showLoadError(String error) {
        // Load errors go to a Snackbar on the top layout rather than to the inline error line.
        Snackbar snackbar = Snackbar.make(topLayout, error, Snackbar.LENGTH_LONG);
        ThemeViews.themeSnackbar(snackbar);
        snackbar.show();
    }

    public void showCustomServerDialog() {
        //Create an instance of the dialog fragment and show it
        FragmentManager manager = getSupportFragmentManager();
        // Any dialog already shown under the same tag is removed in the same transaction, so at
        // most one custom server dialog is open.
        Fragment prev = manager.findFragmentByTag("custom_server");

        FragmentTransaction transaction = manager.beginTransaction();
        if (prev != null) {
            transaction.remove(prev);
        }
        CustomServerFragment fragment = new CustomServerFragment();
        fragment.show(transaction, "custom_server");
    }

    public void openResetPassword() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);

        // The email is passed on only if the Apache Commons EmailValidator accepts it; otherwise
        // the reset screen opens without an email extra.
        String email = getEmailField().getText().toString();
        if (EmailValidator.getInstance().isValid(email)){
            intent.putExtra("email", email);
        }

        startActivity(intent);
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        LoginStyle loginStyle = appTheme.login;

        ThemedTextView.applyStyle(forgotPasswordLink, appTheme, appTheme.getTextStyle(loginStyle.forgotPasswordLinkTextStyle));

        // The icon is tinted dark on light themes and light on dark ones; SRC_IN keeps the icon's
        // shape and replaces its colour.
        changeServerIcon.setColorFilter(appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override public AppTheme getAppTheme() {
        return ThemesManager.getInstance().getCurrentAppTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        setTitle(R.string.action_login);

        topLayout = findViewById(R.id.layout_top);

        // These setters hand the inputs and the button to the base class.
        setEmailField((ThemedEditText) findViewById(R.id.edit_login));
        setPasswordField((ThemedEditText) findViewById(R.id.edit_psw));
        loginButton = findViewById(R.id.login_button);
        setLoginButton(loginButton);
        errorText = findViewById(R.id.txt_error);
        errorText.setVisibility(View.GONE);
        forgotPasswordLink = findViewById(R.id.btn_forgot);
        forgotPasswordLink.setOnClickListener(clickListener);
        forgotPasswordLink.setOnClickListener(clickListener);

        changeServerIcon = findViewById(R.id.change_server);
        // Server switching is offered only when the local_server_support boolean resource is true;
        // otherwise the icon is hidden and gets no listener.
        if (getResources().getBoolean(R.bool.local_server_support)) {
            changeServerIcon.setOnClickListener(clickListener);
        } else {
            changeServerIcon.setVisibility(View.GONE);
        }
    }

}
