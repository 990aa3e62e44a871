/*
 * Base "about" screen whose subclass supplies the layout and an extra list of rows. onCreate looks
 * the views up once and keeps them in fields: it fills in the version and account lines, hides the
 * two log actions and wires the acknowledgements row to open a new screen. onThemeChanged later
 * restyles the header, the title and every row from the current theme, giving each row a tinted
 * trailing arrow. A positive click in a confirm dialog tagged "logs_removal" clears the stored
 * logs.
 */
package com.zenbefen.android.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.AnimRes;
import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

public abstract class AboutActivity extends AbstractActivity
        implements ConfirmDialogFragment.PositiveListener {

    private TextView titleView;
    private TextView versionView;
    private TextView accountView;
    private TextView sendLogsView;
    private TextView removeLogsView;
    private TextView acknowledgementsView;

    /**
     * Any other tag is ignored, so the same listener can serve several confirm dialogs.
     */
    @Override
    public void onPositiveClick(String tag) {
        if ("logs_removal".equals(tag)) {
            AppLogger.clearLogs(this);
        }
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();
        View menuLayout = findViewById(ViewIds.layout_top);

        ExportStyle.ProjectMenuStyle menuStyle = theme.export.getProjectMenuStyle();

        menuLayout.setBackgroundColor(theme.parseColor(menuStyle.getBackgroundColor()));

        // The project menu's device-add text style is shared by the title and every row.
        TextStyle textStyle = theme.getTextStyle(menuStyle.getDeviceAddTextStyle());
        if (titleView != null) {
            ThemedTextView.applyStyle(titleView, theme, textStyle);
            // The fixed 32sp size and the primary color must come after applyStyle, or the style
            // would overwrite them.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            titleView.setTextColor(theme.getPrimaryColor());
        }

        // Resolved once so that each row's arrow is tinted to match its text.
        int textColor = theme.parseColor(textStyle);

        if (acknowledgementsView != null) {
            ThemedTextView.applyStyle(acknowledgementsView, theme, textStyle);
            applyArrowIcon(acknowledgementsView, textColor);
        }

        if (sendLogsView != null) {
            ThemedTextView.applyStyle(sendLogsView, theme, textStyle);
            applyArrowIcon(sendLogsView, textColor);
        }

        if (removeLogsView != null) {
            ThemedTextView.applyStyle(removeLogsView, theme, textStyle);
            applyArrowIcon(removeLogsView, textColor);
        }

        // Rows from the subclass get the same style and arrow. getTextViews must return a non-null
        // array, because the loop has no guard.
        for (TextView textView : getTextViews()) {
            ThemedTextView.applyStyle(textView, theme, textStyle);
            applyArrowIcon(textView, textColor);
        }

        // The version and account lines use the devices description style and get no arrow, so
        // they read as secondary text.
        TextStyle descriptionTextStyle = theme.getTextStyle(theme.devices.getDescriptionTextStyle());
        ThemedTextView.applyStyle(accountView, theme, descriptionTextStyle);
        ThemedTextView.applyStyle(versionView, theme, descriptionTextStyle);
    }

    /**
     * Loads a fresh arrow for each call and mutates it before tinting, so the color filter does
     * not change the state that other uses of the same drawable share. It is placed at the end
     * side, which is the left in right-to-left layouts.
     */
    private void applyArrowIcon(TextView textView, int color) {
        Drawable arrowIcon = ContextCompat.getDrawable(this, DrawableIds.icn_arrow_move);
        if (arrowIcon != null) {
            arrowIcon = arrowIcon.mutate();
            arrowIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowIcon, null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the slide-down animation replaces the default exit transition
        // of the finishing activity.
        overridePendingTransition(AnimRes.stay, AnimRes.slide_down);
    }

    /**
     * The returned layout must contain layout_top, since onThemeChanged uses that view without a
     * null check.
     */
    protected abstract int getLayoutResId();

    @Override
    protected boolean usesServiceOnResume() {
        return false;
    }

    @Override
    protected boolean usesService() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which search this layout.
        setContentView(getLayoutResId());

        setTitle(StringIds.title_about);
        enableBackNavigation();

        BaseApplication application = (BaseApplication) getApplication();
        User user = application.getAppUser();

        titleView = findViewById(ViewIds.title);

        versionView = findViewById(ViewIds.version);
        if (versionView != null) {
            // The application version info and a fixed second string are joined as "info (second)"
            // and inserted into the format_version text.
            versionView.setText(getString(StringIds.format_version, String.format("%s (%s)", application.getVersionInfo(), "04.02.2022 06:26:17")));
        }

        accountView = findViewById(ViewIds.account);
        if (accountView != null) {
            accountView.setText(getString(StringIds.format_account, user.login));
        }

        sendLogsView = findViewById(ViewIds.action_send_logs);
        // Both log actions stay hidden, although onThemeChanged still styles them.
        if (sendLogsView != null) {
            sendLogsView.setVisibility(View.GONE);
        }

        removeLogsView = findViewById(ViewIds.action_remove_logs);
        if (removeLogsView != null) {
            removeLogsView.setVisibility(View.GONE);
        }

        acknowledgementsView = findViewById(ViewIds.action_acknowledgements);
        if (acknowledgementsView != null) {
            acknowledgementsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slides the new screen in from the right while this one slides out to the
                    // left.
                    startActivity(new Intent(getBaseContext(), AcknowledgementsActivity.class));
                    overridePendingTransition(AnimRes.slide_from_right, AnimRes.slide_to_left);
                }
            });
        }
    }

    /**
     * Rows styled like the built-in actions on every theme change.
     */
    protected abstract TextView[] getTextViews();

}
