/*
 * Shows the reset-succeeded screen: the address passed to newInstance is read from the arguments
 * when the view is inflated, and the back button hands it to the hosting ResetPasswordListener
 * through onBack. onViewCreated applies the current theme's background, a primary-coloured cover
 * tint and the reset message text style to the title.
 */
package com.zenbefen.android.fragment.reset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.fragment.BaseFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ResetPasswordSuccessFragment extends BaseFragment {

    /**
     * Null when the fragment has no arguments; onBack then receives null.
     */
    private String email;

    public static ResetPasswordSuccessFragment newInstance(String email) {
        ResetPasswordSuccessFragment fragment = new ResetPasswordSuccessFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(LayoutIds.fr_reset_password_success, container, false);

        Bundle data = getArguments();
        if (data != null) {
            email = data.getString("email");
        }

        View okBtn = layout.findViewById(ViewIds.back_button);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded by instanceof, so a host that is not a ResetPasswordListener makes the
                // button do nothing.
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).onBack(email);
                }
            }
        });
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();

        // The background colour comes from the theme's body widget settings, parsed by the theme.
        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        ImageView cover = view.findViewById(ViewIds.cover);
        cover.setColorFilter(theme.getPrimaryColor());

        TextView title = view.findViewById(ViewIds.title);

        // Uses the same reset message text style as the prompt on the start screen.
        TextStyle textStyle = theme.getTextStyle(theme.login.resetMessageTextStyle);
        ThemedTextView.applyStyle(title, theme, textStyle);
    }

}
