/*
 * Shows the start screen with a login button and a sign-up button, each of which opens its own
 * activity. onCreate inflates the layout and wires both buttons to one shared listener. It shows
 * or hides the product and company labels based on boolean resources, then calls applyTheme last.
 * applyTheme colours the top banner, the status bar and both labels from the current app theme.
 * Pressing back turns off the remembered login and stops CommunicationService before the activity
 * closes.
 */
package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.activity.ThemedActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.themes.styles.ScreenStyle;
import com.zenbefen.android.util.BitmapUtils;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Start activity responsible for displaying to user Login and Register buttons
 */
public final class StartActivity extends ThemedActivity {

    private TextView productNameView;
    private TextView companyNameView;

    /**
     * A single listener serves both buttons and picks the action by view id; clicks from any other
     * id do nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_button:
                    openLoginActivity();
                    break;
                case R.id.signup_button:
                    openRegisterActivity();
                    break;
            }
        }
    };

    private void openLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void openRegisterActivity() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * The banner uses the theme's start style, or the login style when the theme has none. Both
     * labels always take their text styles from the login style. The status bar gets the banner's
     * colour, with dark icons only when the theme is light.
     */
    private void applyTheme() {
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        LoginStyle style = appTheme.login;

        ScreenStyle topBannerStyle = appTheme.start;
        if (topBannerStyle == null) {
            topBannerStyle = style;
        }

        findViewById(R.id.layout_top).setBackground(
                topBannerStyle.getBackgroundDrawable(appTheme)
        );
        updateStatusBar(topBannerStyle.getBackgroundColor(appTheme), !appTheme.isLight());

        ThemedTextView.applyStyle(companyNameView, appTheme,
                appTheme.getTextStyle(
                        style.companyNameTextStyle
                )
        );
        ThemedTextView.applyStyle(productNameView, appTheme,
                appTheme.getTextStyle(
                        style.projectNameTextStyle
                )
        );
    }

    /**
     * Does nothing before Lollipop, where setStatusBarColor does not exist. The translucent-status
     * flag is cleared and the draws-system-bar flag added because the window only paints the
     * status bar colour with that setup. Passing 0 on Marshmallow and later also clears every
     * other system UI visibility flag, which leaves light status bar icons.
     */
    protected void updateStatusBar(int color, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(BitmapUtils.toStatusBarColor(color));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = window.getDecorView();
            if (dark) {
                view.setSystemUiVisibility(0);
            } else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Turns off the remembered login and stops the communication service so that neither
        // outlives this screen. super.onBackPressed runs last and closes the activity.
        BaseApplication app = (BaseApplication) getApplication();
        app.setRememberLogin(false);
        stopService(new Intent(this, CommunicationService.class));

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_start);

        findViewById(R.id.login_button).setOnClickListener(clickListener);
        findViewById(R.id.signup_button).setOnClickListener(clickListener);

        // Both label fields are assigned before applyTheme runs at the end of onCreate, because
        // applyTheme styles them. Labels hidden here are still styled.
        productNameView = findViewById(R.id.text_product);
        Resources res = getResources();
        boolean show = res.getBoolean(R.bool.start_show_product_name);
        if (show) {
            productNameView.setText(getString(R.string.product_name));
        } else {
            productNameView.setVisibility(View.GONE);
        }

        companyNameView = findViewById(R.id.text_company);
        show = res.getBoolean(R.bool.start_show_company_name);
        if (show) {
            companyNameView.setText(getString(R.string.company_name));
        } else {
            companyNameView.setVisibility(View.GONE);
        }

        applyTheme();
    }

}
