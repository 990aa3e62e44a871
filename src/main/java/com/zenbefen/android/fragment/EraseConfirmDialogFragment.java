/*
 * Shows a custom-layout confirmation before erasing devices or datastreams, with a message the
 * static helpers build from a plural count. The factory stores the message and tag in the
 * arguments. onCreateView binds the views and click handling, and onViewCreated reads the message
 * back from saved state or the arguments. applyTheme colors the icon and the warning line with the
 * theme's critical color. Only the host activity hears of a confirmed erase, through EraseListener
 * with the tag, and both buttons dismiss the dialog.
 */
package com.zenbefen.android.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.PluralIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.Purchases;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

public final class EraseConfirmDialogFragment extends ThemedDialogFragment {

    private TextView messageView;
    private TextView undoneView;
    private ImageView iconView;
    private ThemedButton eraseButton;
    private ThemedButton cancelButton;

    private String message;
    private String tag;

    /**
     * Picks the devices plural form for count and inserts count into it, then passes that text as
     * the argument of the be-erased format. For example, count 3 selects the plural for 3, fills
     * in 3, and embeds the result.
     */
    public static String getEraseDeviceMessage(Context context, int count) {
        Resources r = context.getResources();
        String devicesStr =
                r.getQuantityString(PluralIds.devices, count, count);
        return r.getString(StringIds.format_be_erased, devicesStr);
    }

    /**
     * Same two-step build as the devices message, using the datastreams plural.
     */
    public static String getEraseDatastreamMessage(Context context, int count) {
        Resources r = context.getResources();
        String datastreamsStr =
                r.getQuantityString(PluralIds.datastreams, count, count);
        return r.getString(StringIds.format_be_erased, datastreamsStr);
    }

    public static EraseConfirmDialogFragment createWithMessageAndTag(
            String message, String tag) {
        EraseConfirmDialogFragment eraseConfirmDialogFragment = new EraseConfirmDialogFragment();

        Bundle bundle = new Bundle(2);
        bundle.putString("msg", message);
        bundle.putString("tag", tag);
        eraseConfirmDialogFragment.setArguments(bundle);

        return eraseConfirmDialogFragment;
    }

    /**
     * One listener serves both buttons and tells them apart by view id. Cancel skips the callback
     * but still dismisses, and a parent fragment is never notified.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.action_erase) {
                FragmentActivity activity = getActivity();
                if (activity instanceof EraseListener) {
                    ((EraseListener) activity).onEraseConfirmed(tag);
                }
            }
            dismiss();
        }
    };

    @Override
    protected void applyTheme(View view, AppTheme appTheme, ProjectStyle projectStyle) {
        // The superclass runs first, so this class's icon, button and text styling overrides the
        // base theming.
        super.applyTheme(view, appTheme, projectStyle);

        ThemesManager themesManager = ThemesManager.getInstance();
        Purchases export = appTheme.purchases;
        // The message and warning lines borrow the low energy alert message style from the theme's
        // purchases section.
        Purchases.LowEnergyAlertStyle style = export.lowEnergyAlert;

        int criticalColor = appTheme.getCriticalColor();

        // SRC_ATOP tints only the icon's non-transparent pixels, so its shape is kept.
        iconView.setColorFilter(criticalColor, PorterDuff.Mode.SRC_ATOP);

        eraseButton.onThemeChanged(appTheme);
        cancelButton.onThemeChanged(appTheme);

        ThemedTextView.applyStyleCurrentTheme(messageView, appTheme.getTextStyle(style.messageTextStyle));
        ThemedTextView.applyStyleCurrentTheme(undoneView, appTheme.getTextStyle(style.messageTextStyle));
        // Set after applyStyleCurrentTheme, so the critical color replaces whatever color the
        // style gave the warning line.
        undoneView.setTextColor(criticalColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dlg_confirm_erase_report_data, container, false);

        // The fields bound here are used by onViewCreated, which runs after this method returns
        // the view.
        messageView = view.findViewById(ViewIds.message);
        undoneView = view.findViewById(ViewIds.undone);
        iconView = view.findViewById(ViewIds.icon);

        eraseButton = view.findViewById(ViewIds.action_erase);
        cancelButton = view.findViewById(ViewIds.action_cancel);

        eraseButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("msg", message);
        outState.putString("tag", tag);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The message is reloaded each time the view is created; saved state, when present, wins
        // over the factory arguments.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("msg");
            tag = savedInstanceState.getString("tag");
        }
        messageView.setText(message);
    }

    public interface EraseListener {
        void onEraseConfirmed(String tag);
    }

}
