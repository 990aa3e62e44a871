/*
 * A themed screen telling the user to check their inbox, with a back button and a scan-QR button.
 * Both buttons forward to the activity only when it implements `ResetPasswordListener`.
 * `onCreateView` wires the buttons and keeps the QR button in a field; `onViewCreated` then
 * applies the current theme's colours and text styles, including a tint on that button.
 */
package com.zenbefen.android.fragment.reset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.appexport.modelaiot.R;
import com.zenbefen.android.fragment.BaseFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ResetPasswordInboxFragment extends BaseFragment {

    /**
     * Kept as a field because `onViewCreated` tints it after `onCreateView` has assigned it.
     */
    private OffsetImageButton scanQrButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_reset_password_inbox, container, false);

        View backButton = rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).onBack(null);
                }
            }
        });

        scanQrButton = rootView.findViewById(R.id.scan_qr_button);
        scanQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ResetPasswordListener) {
                    ((ResetPasswordListener) getActivity()).onScanQr();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();

        view.setBackgroundColor(appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));
        ((ImageView) view.findViewById(R.id.cover)).setColorFilter(appTheme.getPrimaryColor());

        // The title text style also supplies the QR button's tint colour.
        TextStyle itemStyle = appTheme.getTextStyle(appTheme.login.resetTitleTextStyle);

        TextView titleView = view.findViewById(R.id.title);
        ThemedTextView.applyStyle(titleView, appTheme, appTheme.getTextStyle(appTheme.login.resetTitleTextStyle));
        TextView promptView = view.findViewById(R.id.prompt);
        ThemedTextView.applyStyle(promptView, appTheme, appTheme.getTextStyle(appTheme.login.resetMessageTextStyle));

        // Tints the button with the colour parsed from the title style, so it matches the title
        // text.
        scanQrButton.setColorFilter(appTheme.parseColor(itemStyle));
    }

}
