/*
 * Shows the expired-link screen: onCreateView inflates the layout and wires the new-link button to
 * the hosting activity, and onViewCreated then colours the background and cover image from the
 * current app theme.
 */
package com.zenbefen.android.fragment.reset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.ServerActionFragment;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;

/**
 * Screen shown when a reset link has expired. It ignores connection changes and server responses.
 * Its only action hands control back to the listener through onRestartReset, so a new link can be
 * requested.
 */
public class ResetPasswordExpiredFragment extends ServerActionFragment {

    private TextView errorText;

    @Override
    public void onConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onServerResponse(ServerResponse response) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(LayoutIds.fr_reset_password_expired, container, false);
        errorText = layout.findViewById(ViewIds.txt_error);

        layout.findViewById(ViewIds.new_link_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read at click time, so it returns null if the fragment has been
                // detached, and the instanceof check then fails quietly.
                FragmentActivity activity = getActivity();
                // The click does nothing if the hosting activity does not implement
                // ResetPasswordListener, since the instanceof check guards the cast.
                if (activity instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) activity).onRestartReset();
                }
            }
        });

        return layout;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The theme is read each time the view is created, so a theme switch shows up the next
        // time this screen is built.
        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();

        view.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        ImageView cover = view.findViewById(ViewIds.cover);
        // The cover image is tinted with the theme's primary colour, the same treatment the
        // success screen uses.
        cover.setColorFilter(theme.getPrimaryColor());
    }
}
