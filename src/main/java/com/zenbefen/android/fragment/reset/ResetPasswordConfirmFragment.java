/*
 * The last step of a password reset: the user types the new password twice, and the request is
 * sent with the email and token from the arguments. The request goes out by starting
 * `CommunicationService`. Results come back through `onServerResponse` and `onServerError`, which
 * update the button and the error text and call the host activity when it implements
 * `ResetPasswordListener`. `resetInProgress` limits generic responses and server errors to those
 * that arrive while this screen's own request is pending.
 */
package com.zenbefen.android.fragment.reset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenbefen.android.BaseApplication;
import cc.zenbefen.appexport.modelaiot.R;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.ServerActionFragment;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.response.ResetPasswordResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.PasswordThemedEditText;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ResetPasswordConfirmFragment extends ServerActionFragment {

    /**
     * Filled from the arguments in `onViewCreated` and used when the request is sent.
     */
    private String email;
    private String token;

    private TextView errorText;
    private ThemedButton resetButton;

    private PasswordThemedEditText newPasswordInput;
    private PasswordThemedEditText confirmPasswordInput;

    /**
     * Set when a request is sent and cleared only by a reset-type `ResetPasswordResponse`. The
     * generic-response and server-error paths leave it set.
     */
    private boolean resetInProgress = false;

    /**
     * Enables the button at full opacity only while both fields are non-empty; otherwise it dims
     * it to half opacity.
     */
    private TextWatcher enableButtonWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(newPasswordInput.getText())
                    || TextUtils.isEmpty(confirmPasswordInput.getText())) {
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.5f);
            } else {
                resetButton.setEnabled(true);
                resetButton.setAlpha(1f);
            }
        }
    };

    /**
     * Attached only after a submit with mismatched passwords. From then on it and
     * `enableButtonWatcher` both set the button on each edit, and they disagree when both fields
     * are filled but differ.
     */
    private TextWatcher matchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.equals(newPasswordInput.getText(), confirmPasswordInput.getText())) {
                boolean filled = !TextUtils.isEmpty(newPasswordInput.getText());
                resetButton.setEnabled(filled);
                resetButton.setAlpha(filled ? 1f : 0.5f);
                errorText.setVisibility(View.GONE);
            } else {
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.5f);

                errorText.setText(R.string.error_password_match);
                errorText.setVisibility(View.VISIBLE);
            }
        }
    };

    public static ResetPasswordConfirmFragment newInstance(String email, String token) {
        ResetPasswordConfirmFragment fragment = new ResetPasswordConfirmFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("email", email);
        bundle.putString("token", token);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Checks run in order: matching passwords, then network. Either failure shows an error and
     * sends nothing. On success it shows progress, sends the request and disables the button until
     * a response arrives.
     */
    private void attemptReset() {
        String newPassword = newPasswordInput.getText().toString();
        if (!TextUtils.equals(newPassword, confirmPasswordInput.getText().toString())) {
            errorText.setText(R.string.error_password_match);
            errorText.setVisibility(View.VISIBLE);

            newPasswordInput.addTextChangedListener(matchWatcher);
            confirmPasswordInput.addTextChangedListener(matchWatcher);

            return;
        }

        if (!OsUtil.isNetworkConnected(newPasswordInput.getContext())) {
            errorText.setText(R.string.error_network_is_off_try);
            errorText.setVisibility(View.VISIBLE);
            return;
        }

        errorText.setVisibility(View.GONE);

        resetInProgress = true;
        Activity activity = getActivity();
        if (activity instanceof ResetPasswordListener) {
            ((ResetPasswordListener) activity).showProgress();
        }
        // The assignment both stores the email as the app user's login and passes it as the email
        // argument.
        Intent command = CommunicationService.resetConfirmIntent(activity,
                ((BaseApplication) activity.getApplication()).getAppUser().login = email,
                token,
                newPassword);
        activity.startService(command);

        resetButton.setEnabled(false);
        resetButton.setAlpha(0.5f);
    }

    /**
     * A reset-type `ResetPasswordResponse` is always handled, and other types of that class are
     * ignored. Any other message changes the UI only while a reset is pending, showing the error
     * that `ErrorMessages` maps for it.
     */
    @Override
    public void onServerResponse(ServerResponse message) {
        if (message instanceof ResetPasswordResponse) {
            ResetPasswordResponse response = (ResetPasswordResponse) message;
            if (response.getType() == ResetPasswordAction.RESET) {
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).hideProgress();
                }

                // A failed reset re-enables the button and shows the expired-token message.
                if (message.isSuccess()) {
                    if (getActivity() instanceof ResetPasswordListener) {
                        ((ResetPasswordListener) getActivity()).onPasswordResetSuccess(email);
                    }
                } else {
                    resetButton.setEnabled(true);
                    resetButton.setAlpha(1f);

                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.error_reset_token_expired);
                }

                resetInProgress = false;
            }
        } else {
            if (resetInProgress) {
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).hideProgress();
                }
                if (message.getCode() == 6) {
                    if (getActivity() instanceof ResetPasswordListener) {
                        ((ResetPasswordListener) getActivity()).hideProgress();
                    }
                }
                resetButton.setEnabled(true);
                resetButton.setAlpha(1f);

                errorText.setVisibility(View.VISIBLE);
                errorText.setText(ErrorMessages.getFragmentErrorResId(this, message));
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {

    }

    /**
     * For the listed codes the progress is hidden and the button and the error are restored
     * together; other codes leave the screen as it is.
     */
    @Override
    public void onServerError(int transportId, int transportKind, int code) {
        // Errors that arrive when no reset is pending are ignored.
        if (resetInProgress) {
            if (code == 1005
                    || code == 1001
                    || code == 1002
                    || code == 2003) {
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).hideProgress();
                }
                resetButton.setEnabled(true);
                resetButton.setAlpha(1f);

                errorText.setVisibility(View.VISIBLE);
                errorText.setText(R.string.error_connect_to_server);
            }
        }
    }

    /**
     * The button starts disabled because both fields start empty; `enableButtonWatcher` enables it
     * once both have text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_reset_password_confirm, container, false);

        resetButton = rootView.findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptReset();
            }
        });

        errorText = rootView.findViewById(R.id.txt_error);

        newPasswordInput = rootView.findViewById(R.id.reset_psw);
        newPasswordInput.addTextChangedListener(enableButtonWatcher);

        confirmPasswordInput = rootView.findViewById(R.id.reset_psw_confirm);
        confirmPasswordInput.addTextChangedListener(enableButtonWatcher);

        resetButton.setEnabled(false);
        resetButton.setAlpha(0.5f);
        return rootView;
    }

    /**
     * Focuses the new-password field when neither field has focus, and then asks for the soft
     * keyboard in both cases.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (newPasswordInput.isFocused() || confirmPasswordInput.isFocused()) {
            InputMethodManager imm = (InputMethodManager) newPasswordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            newPasswordInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) newPasswordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    
    /**
     * Applies the current theme's background and prompt style, then reads the email and token that
     * `attemptReset` sends.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();

        view.setBackgroundColor(appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));

        TextView promptView = view.findViewById(R.id.prompt);
        ThemedTextView.applyStyle(promptView, appTheme, appTheme.getTextStyle(appTheme.login.resetMessageTextStyle));

        Bundle bundle = getArguments();
        if (bundle != null) {
            email = bundle.getString("email");
            token = bundle.getString("token");
        }
    }
}
