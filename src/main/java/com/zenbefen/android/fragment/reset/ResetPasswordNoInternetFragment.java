/*
 * A themed screen shown when the reset cannot go on, with a prompt and a retry button. The prompt
 * text is a string resource ID passed to `newInstance` and stored in the arguments. Retry forwards
 * to the activity's `onRetry` only when the activity implements `ResetPasswordListener`.
 */
package com.zenbefen.android.fragment.reset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import cc.zenbefen.appexport.modelaiot.R;
import com.zenbefen.android.fragment.BaseFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ResetPasswordNoInternetFragment extends BaseFragment {

    /**
     * `promptResId` must be a string resource. It is stored under "message" and applied in
     * `onViewCreated`.
     */
    public static ResetPasswordNoInternetFragment newInstance(@StringRes int promptResId) {
        ResetPasswordNoInternetFragment fragment = new ResetPasswordNoInternetFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("message", promptResId);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_reset_password_no_internet, container, false);

        View retryButton = rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).onRetry();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();

        // Background and cover tint come from the current theme, as on the other reset screens.
        view.setBackgroundColor(appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));
        ((ImageView) view.findViewById(R.id.cover)).setColorFilter(appTheme.getPrimaryColor());

        TextView promptView = view.findViewById(R.id.prompt);
        ThemedTextView.applyStyle(promptView, appTheme, appTheme.getTextStyle(appTheme.login.resetMessageTextStyle));

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without the key, the prompt keeps the text set in the layout.
            if (bundle.containsKey("message")) {
                // The text is set after `applyStyle`, so only the wording changes and the themed
                // style stays.
                promptView.setText(bundle.getInt("message", R.string.error_unknown));
            }
        }
    }
}
