/*
 * Shows the about screen from the act_about layout, with a line naming the logged-in user's
 * server. That line is built from the user's server value and the app id resource, lowercased with
 * English rules so the result does not depend on the device locale. Whenever the theme changes,
 * the line is restyled with the devices description text style.
 */
package cc.zenbefen.appexport.activity;

import android.os.Bundle;
import android.widget.TextView;

import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.ServerUtil;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.util.Locale;

public final class AboutActivity extends com.zenbefen.android.activity.AboutActivity {

    private TextView serverText;

    @Override
    protected int getLayoutResId() {
        return R.layout.act_about;
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        TextStyle textStyle = appTheme.getTextStyle(appTheme.devices.getDescriptionTextStyle());

        // serverText is assigned only in onCreate, after super.onCreate returns, so a theme pass
        // that runs earlier skips the styling.
        if (serverText != null) {
            ThemedTextView.applyStyle(serverText, appTheme, textStyle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = ((BaseApplication) getApplication()).getAppUser();
        serverText = findViewById(R.id.server);
        serverText.setText(
                getString(
                        R.string.format_server, ServerUtil.formatServerName(user.server, getString(R.string.zenbefen_app_id).toLowerCase(Locale.ENGLISH)))
        );
    }

    @Override
    protected TextView[] getTextViews() {
        return new TextView[0];
    }
}
