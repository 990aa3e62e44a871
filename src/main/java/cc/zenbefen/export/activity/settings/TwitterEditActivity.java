/*
 * Links a Twitter account to a Twitter widget through the Twitter SDK's TwitterAuthClient.
 * onCreate creates the client only when the app has Twitter enabled. startLogin runs authorize,
 * and its success callback stores the token, secret and username on the widget and shows the user.
 * logout clears those three fields. onActivityResult must forward results to the client so
 * authorize can finish. On load, a non-null secret decides whether the widget is shown as
 * connected.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.activity.AbstractWidgetSettingsActivity;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.ConnectBlock;
import com.zenbefen.android.widget.span.TypefaceSpan;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import app.ui.ids.LayoutRes;
import app.ui.ids.StringRes;
import app.ui.ids.ViewIds;

public final class TwitterEditActivity extends AbstractWidgetSettingsActivity<Twitter> {

    /**
     * Any click not on the connect view, which here is the disconnect button, logs out.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.connect) {
                startLogin();
            } else {
                logout();
            }
        }
    };

    /**
     * Stays null when Twitter is disabled in the app, and startLogin then shows an initialization
     * error instead.
     */
    private TwitterAuthClient authHelper;

    private ConnectBlock connectBlock;
    private TextView connectedText;

    public static Intent createEditIntent(Context context, int projectId, Twitter twitter) {
        Intent intent = new Intent(context, TwitterEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", twitter.getId());
        return intent;
    }

    /**
     * Shows connected user
     */
    private void showConnectedUser(String userName) {
        AppTheme appTheme = getAppTheme();
        TextStyle nameTextStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getUserNameTextStyle());
        TextStyle promptTextStyle = appTheme.getTextStyle(appTheme.widgetSettings.twitter.getConnectedTextStyle());

        ThemedTextView.applyStyle(connectedText, appTheme, promptTextStyle);

        // With an uppercase name style, the user "jack" is shown as "@JACK"; otherwise it is shown
        // as "@jack".
        String atUsername = (nameTextStyle.isUppercase() ? "@" + userName.toUpperCase() : "@" + userName);
        String fullString = getString(StringRes.prompt_twitter_connected, atUsername);

        SpannableStringBuilder builder = new SpannableStringBuilder(fullString);

        int start = fullString.indexOf(atUsername);
        int end = start + atUsername.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(appTheme.parseColor(nameTextStyle));
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        if (promptTextStyle.getSize() != nameTextStyle.getSize()) {
            // For example, a name size of 18 and a prompt size of 12 give a 1.5 relative size on
            // the username only.
            float scale = (nameTextStyle.getSize() * 1.0f) / promptTextStyle.getSize();
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(scale);
            builder.setSpan(relativeSizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (nameTextStyle.getFontName() != null && !TextUtils.equals(promptTextStyle.getFontName(), nameTextStyle.getFontName())) {
            Typeface typeface = ThemesManager.getInstance().loadTypeface(this, nameTextStyle.getFont(appTheme));
            TypefaceSpan typefaceSpan = new TypefaceSpan(typeface);
            builder.setSpan(typefaceSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        connectedText.setText(builder);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.act_export_edit_twitter;
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.TWITTER;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        connectBlock = findViewById(ViewIds.layout_connect);
        connectBlock.getConnect().setOnClickListener(clickListener);
        connectBlock.findViewById(ViewIds.button_twitter_disconnect).setOnClickListener(clickListener);

        connectedText = findViewById(ViewIds.twitter_connected_text);
    }

    @Override
    protected void applySettings(Twitter widget) {

    }

    public void startLogin() {
        // Shows the in-progress state before authorize. The failure callback returns the block to
        // state 0.
        connectBlock.setState(1, false);
        if (authHelper != null) {
            authHelper.authorize(this, new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException exception) {
                    connectBlock.showState(0);
                }

                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterAuthToken accessToken = result.data.getAuthToken();
                    connectBlock.showState(2);
                    (TwitterEditActivity.this.<TextView>findViewById(ViewIds.twitter_connected_text)).setVisibility(View.VISIBLE);

                    String userName = result.data.getUserName();
                    showConnectedUser(userName);

                    // If the widget has not loaded yet, the UI shows the user as connected but no
                    // credentials are stored.
                    if (widget != null) {
                        widget.setToken(accessToken.token);
                        widget.setSecret(accessToken.secret);
                        widget.setUsername(userName);
                    }
                }
            });
        } else {
            showAlertDialog(StringRes.error_twitter_initialization);
        }
    }

    public void logout() {
        connectBlock.showState(0);

        // Clearing the secret makes onWidgetLoaded treat the widget as not connected next time.
        if (widget != null) {
            widget.setSecret(null);
            widget.setToken(null);
            widget.setUsername(null);
        }

        (this.<TextView>findViewById(ViewIds.twitter_connected_text)).setVisibility(View.GONE);
    }

    @Override
    protected void onWidgetLoaded(Twitter widget) {
        super.onWidgetLoaded(widget);

        // Only the secret is tested, and the stored username is then passed to showConnectedUser.
        if (widget.getSecret() != null) {
            connectBlock.showState(2);
            connectedText.setVisibility(View.VISIBLE);

            showConnectedUser(widget.getUsername());
        } else {
            connectBlock.showState(0);
            connectedText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (authHelper != null) {
            // TwitterAuthClient completes authorize from this forwarded result, so dropping this
            // call would leave the login callback unanswered.
            authHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getZenbefenApp().isTwitterEnabled()) {
            authHelper = new TwitterAuthClient();
        }
    }

}
