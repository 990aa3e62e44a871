/*
 * Lets the user request a password-reset email. A text watcher enables the send button only while
 * the field holds a valid address. A send click checks the network, records the address, shows
 * progress and starts CommunicationService with a reset-start intent. The result comes back
 * through onServerResponse, which hides progress and either passes the address to the hosting
 * ResetPasswordListener or shows an error and re-enables the button. The resetRequested flag and
 * the email field are the state shared between the click and these callbacks, so a click must come
 * before the response it matches.
 */
package com.zenbefen.android.fragment.reset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.ServerActionFragment;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.response.ResetPasswordResponse;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ResetPasswordStartFragment extends ServerActionFragment {

    private ThemedEditText emailField;
    private TextView errorText;
    private TextView scanQrText;
    private ImageView scanQrButton;
    private ThemedButton sendButton;
    /**
     * Snapshot of the address taken at click time; the success path hands on this value, not the
     * current field text, so edits made while sending do not change it.
     */
    private String email;
    /**
     * True from a send click until a reset response arrives; it gates the handling of other
     * responses and of server errors.
     */
    private boolean resetRequested = false;

    /**
     * The address goes into the arguments under "email" and is copied into the field in
     * onViewCreated, so the prefill is kept when the fragment is re-created from its arguments.
     */
    public static ResetPasswordStartFragment newInstance(String tempEmail) {
        ResetPasswordStartFragment fragment = new ResetPasswordStartFragment();
        Bundle args = new Bundle();
        args.putString("email", tempEmail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onServerResponse(ServerResponse response) {
        // Reset responses hide progress whatever their type; only START results change the screen.
        if (response instanceof ResetPasswordResponse) {
            if (getActivity() instanceof ResetPasswordListener) {
                ((ResetPasswordListener) getActivity()).hideProgress();
            }

            ResetPasswordResponse resetResponse = (ResetPasswordResponse) response;
            if (resetResponse.getType() == ResetPasswordAction.START) {
                if (response.isSuccess()) {
                    if (getActivity() instanceof ResetPasswordListener) {
                        ((ResetPasswordListener) getActivity()).onEmailSubmitted(email);
                    }
                } else {
                    sendButton.setText(StringIds.action_send);
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1f);

                    errorText.setVisibility(View.VISIBLE);
                    int code = response.getCode();
                    // Code 6 gets its own message; every other failure code shows the generic
                    // unknown error.
                    if (code == 6) {
                        errorText.setText(StringIds.error_reset_token_sent);
                    } else {
                        errorText.setText(StringIds.error_unknown);
                    }
                }
            }
            // Cleared for any reset response, including types other than START, so later non-reset
            // responses are no longer treated as part of this request.
            resetRequested = false;
        } else {
            // Any non-reset response restores the send button to its ready state, whether or not a
            // reset is pending.
            sendButton.setText(StringIds.action_send);
            sendButton.setEnabled(true);
            sendButton.setAlpha(1f);

            if (resetRequested) {
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).hideProgress();
                }

                if (!response.isSuccess()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(ErrorMessages.getFragmentErrorResId(this, response));
                }

                // While a reset is pending, a non-reset response stops the communication service
                // whether it succeeded or not.
                getActivity().stopService(new Intent(getActivity(), CommunicationService.class));
            }
        }
    }

    @Override
    public void onServerError(int transportId, int transportKind, int code) {
        // Errors are handled only while a reset is pending and only for transportKind 0. All
        // others are ignored here.
        if (resetRequested && transportKind == 0) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(StringIds.error_connect_to_server);
            // Stops the service started by the send click; the button is left in its sending state
            // here.
            getActivity().stopService(new Intent(getActivity(), CommunicationService.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(LayoutIds.fr_reset_password_start, container, false);

        emailField = layout.findViewById(ViewIds.reset_login);
        // Email variation of a text field, which asks the keyboard for an address layout.
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String email = s.toString();
                if (org.apache.commons.validator.routines.EmailValidator.getInstance().isValid(email)) {
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1f);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(0.5f);
                }
            }
        });

        scanQrText = layout.findViewById(ViewIds.text_scan_qr);
        scanQrButton = layout.findViewById(ViewIds.action_scan_qr);

        // One listener serves both the scan text and its icon, so either hands off to the
        // activity's onScanQr.
        View.OnClickListener onClickScanQr = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) activity).onScanQr();
                }
            }
        };
        scanQrText.setOnClickListener(onClickScanQr);
        scanQrButton.setOnClickListener(onClickScanQr);

        errorText = layout.findViewById(ViewIds.txt_error);
        sendButton = layout.findViewById(ViewIds.reset_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the click only shows an error; resetRequested, the button and
                // the service stay untouched.
                if (!OsUtil.isNetworkConnected(v.getContext())) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(StringIds.error_network_is_off_try);
                    return;
                }

                errorText.setVisibility(View.GONE);


                // Set before the service starts so that responses and errors arriving for this
                // request are recognised.
                resetRequested = true;
                email = emailField.getText().toString();

                Activity activity = getActivity();
                if (activity instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) activity).showProgress();
                }

                BaseApplication app = (BaseApplication) activity.getApplication();
                // The address is also stored as the app user's login before the request goes out.
                app.getAppUser().login = email;

                Intent intent = CommunicationService.resetStartIntent(activity, email);
                activity.startService(intent);

                // The button stays disabled until onServerResponse restores it, which blocks a
                // second request while one is in flight.
                sendButton.setText(StringIds.action_sending);
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.5f);
            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume: focuses the address field and toggles the soft keyboard with
        // SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) emailField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        emailField.requestFocus();
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();

        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        TextStyle textStyle = theme.getTextStyle(theme.login.resetMessageTextStyle);

        TextView prompt = view.findViewById(ViewIds.prompt);
        ThemedTextView.applyStyle(prompt, theme, textStyle);

        ThemedTextView.applyStyle(scanQrText, theme, textStyle);

        // Scan text and icon use the colour that contrasts with the theme: dark on a light theme,
        // light otherwise.
        int defColor = theme.isLight() ? theme.getDarkColor() : theme.getLightColor();
        scanQrText.setTextColor(defColor);
        scanQrButton.setColorFilter(defColor, PorterDuff.Mode.SRC_IN);


        Bundle data = getArguments();
        if (data != null) {
            emailField.setText(data.getString("email"));
            // Moves the cursor after the prefilled text so typing appends to it.
            emailField.setSelection(emailField.getText().length());
        }

    }

}
