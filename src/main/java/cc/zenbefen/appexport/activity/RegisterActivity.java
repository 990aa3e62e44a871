package cc.zenbefen.appexport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.activity.AbstractSignUpActivity;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedEditText;

/**
 * Sign-up screen. It hands its fields to the base sign-up flow and shows that flow's progress and
 * errors on the button and the error line.
 */
public final class RegisterActivity extends AbstractSignUpActivity {

    private ThemedButton signUpButton;
    private TextView errorText;

    @Override
    protected void onLoginSucceeded() {
        // A successful login after the sign-up clears any earlier error.
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    @Override
    protected void hideProgress() {
        signUpButton.setText(R.string.action_signup);
        signUpButton.setEnabled(true);
    }

    @Override
    protected void showProgress() {
        signUpButton.setText(R.string.prompt_connecting);
        signUpButton.setEnabled(false);
    }

    @Override
    protected void showErrorMessage(int resId) {
        errorText.setText(resId);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showErrorText(String error) {
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        setTitle(R.string.action_signup);

        // The base class reads these fields and the button to run the sign-up.
        setEmailField((ThemedEditText) findViewById(R.id.edit_login));
        setPasswordField((ThemedEditText) findViewById(R.id.edit_psw));
        signUpButton = findViewById(R.id.signup_button);
        setSignUpButton(signUpButton);
        errorText = findViewById(R.id.txt_error);
        errorText.setVisibility(View.GONE);
    }
}
