/*
 * Shows a URL in an in-app WebView, or hands it to an external app when the device has no WebView.
 * Static helpers build the launch intent with url, title, theme name and color extras, and
 * openLinkButton also passes navigation bar and open-in-browser switches. onCreate reads these
 * extras back. When a theme name arrives, the overridden theme hooks use that named theme and the
 * passed color for the toolbar, status bar, progress bar and navigation bar. After each page load
 * the back and forward buttons are enabled from the WebView history, and the back key walks that
 * history before closing.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.OffsetImageButton;

public class WebViewActivity extends AbstractActivity {

    /**
     * One listener serves all three navigation buttons and tells them apart by identity; any other
     * view counts as the open-in-browser button. The fields it compares are only read on click,
     * after onCreate has assigned them.
     */
    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            } else if (view == nextButton) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            } else { //openInBrowserButton
                // Uses the page now shown, not the URL first loaded, so the external app opens
                // wherever the user has navigated to.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                // resolveActivity returns null when no app handles the view intent. A toast is
                // shown then, rather than calling startActivity with nothing to receive it.
                if (browserIntent.resolveActivity(getPackageManager()) != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On Android 7.0 and later, LAUNCH_ADJACENT asks for the other app to open
                        // beside this window in split-screen. The flag is paired with NEW_TASK,
                        // which it needs to take effect.
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                    }
                    startActivity(browserIntent);
                } else {
                    Toast.makeText(WebViewActivity.this, StringIds.error_intent_no_web, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    private WebView webView;
    private ProgressBar progressBar;
    private View navigationBarView;
    private OffsetImageButton backButton;
    private OffsetImageButton nextButton;
    private OffsetImageButton openInBrowserButton;
    /**
     * Null means no override, and every theme hook then falls back to the current app theme.
     */
    private String themeName;
    /**
     * Used in place of theme colors only when themeName is set.
     */
    private int themeColor;

    /**
     * A null or empty url does nothing. Unlike openWebView, this passes the button's navigation
     * bar and browser switches, and it uses the theme's primary color rather than the header
     * background.
     */
    public static void openLinkButton(Context context, LinkButton button, AppTheme theme) {
        String url = button.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Without a WebView the switches don't matter, and the URL goes straight to an external
        // app.
        if (OsUtil.hasWebView(context)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", button.getLabel());
            intent.putExtra("url", url);
            intent.putExtra("navigationBar", button.isShowNavigationBar());
            intent.putExtra("openInBrowser", button.isAllowInBrowser());

            intent.putExtra("theme", theme.getName());
            intent.putExtra("color", theme.getPrimaryColor());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            context.startActivity(intent);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                }
                context.startActivity(browserIntent);
            } else {
                Toast.makeText(context, StringIds.error_intent_no_web, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void openUrlWithTheme(Context context, String url, AppTheme theme) {
        // Uses the theme's header background as the override color.
        openUrlWithColor(context, url, theme.getName(), theme.parseColor(theme.header.getBackgroundColor()));
    }

    public static void openUrlWithColor(Context context, String url, String themeName, int color) {
        // The url doubles as the screen title.
        openWebView(context, url, url, themeName, color);
    }

    /**
     * Sets neither the navigationBar nor the openInBrowser extra, and both default to false in
     * onCreate. Pages opened here therefore show no navigation bar and no browser button.
     */
    public static void openWebView(Context context, String url, String title, String themeName, int color) {
        if (OsUtil.hasWebView(context)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("theme", themeName);
            intent.putExtra("color", color);
            intent.putExtra("title", title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            context.startActivity(intent);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                }
                context.startActivity(browserIntent);
            } else {
                Toast.makeText(context, StringIds.error_intent_no_web, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void applyStatusBarTheme(int color, AppTheme theme) {
        // With an override, both the given color and the given theme are replaced by the passed
        // color and the named theme.
        if (themeName != null) {
            theme = getAppTheme();
            super.applyStatusBarTheme(themeColor, theme);
        } else {
            super.applyStatusBarTheme(color, theme);
        }
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = getAppTheme();

        // With an override, the progress bar and navigation bar take the passed color. Otherwise
        // they take the header background and the loader indicator color and alpha of the current
        // theme.
        if (themeName != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            navigationBarView.setBackgroundColor(themeColor);
        } else {
            navigationBarView.setBackgroundColor(appTheme.parseColor(appTheme.header.getBackgroundColor()));

            ProjectStyle projectStyle = appTheme.projectStyle;
            progressBar.getIndeterminateDrawable().setColorFilter(
                    appTheme.parseColor(projectStyle.getLoaderIndicatorColor(), projectStyle.getLoaderIndicatorAlpha()),
                    PorterDuff.Mode.SRC_ATOP);
        }

        // In both cases the buttons are tinted with the header text color of whichever theme
        // getAppTheme resolves.
        int color = appTheme.parseColor(appTheme.getTextStyle(appTheme.header.getTextStyle()));
        backButton.setColorFilter(color);
        nextButton.setColorFilter(color);
        openInBrowserButton.setColorFilter(color);
    }

    @Override
    protected boolean usesServiceOnResume() {
        return false;
    }


    @Override
    public void onBackPressed() {
        // Steps back through page history first, and closes the screen only when there is none
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_web_view);

        // The toolbar's navigation button closes the screen at once, skipping the page history
        // that the back key walks.
        setNavigationListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressBar = findViewById(ViewIds.progress);
        // Stays hidden until the first onPageStarted.
        progressBar.setVisibility(View.GONE);

        navigationBarView = findViewById(ViewIds.navigation_bar);

        backButton = findViewById(ViewIds.action_back);
        nextButton = findViewById(ViewIds.action_next);
        openInBrowserButton = findViewById(ViewIds.action_open_in_browser);

        webView = findViewById(ViewIds.webview);
        // Setting a WebViewClient keeps followed links inside this WebView instead of sending them
        // to another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

                // After each load, each button is enabled only when history allows that step, and
                // a disabled button is dimmed to half opacity.
                if (webView.canGoBack()) {
                    backButton.setEnabled(true);
                    backButton.setAlpha(1f);
                } else {
                    backButton.setEnabled(false);
                    backButton.setAlpha(0.5f);
                }

                if (webView.canGoForward()) {
                    nextButton.setEnabled(true);
                    nextButton.setAlpha(1f);
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setAlpha(0.5f);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript is enabled for every page this screen shows.
        webView.getSettings().setJavaScriptEnabled(true);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");

        themeName = intent.getStringExtra("theme");
        // Green is used only when the intent has no color extra, and each helper here always sets
        // one.
        themeColor = intent.getIntExtra("color", Color.GREEN);

        // A missing extra counts as false, so the bar is hidden.
        if (!intent.getBooleanExtra("navigationBar", false)) {
            navigationBarView.setVisibility(View.GONE);
        }

        if (!intent.getBooleanExtra("openInBrowser", false)) {
            openInBrowserButton.setVisibility(View.GONE);
        } else {
            // Even when allowed, the button is hidden if no app can open the URL.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (browserIntent.resolveActivity(getPackageManager()) == null) {
                openInBrowserButton.setVisibility(View.GONE);
            }
        }

        backButton.setOnClickListener(navigationClickListener);
        nextButton.setOnClickListener(navigationClickListener);
        openInBrowserButton.setOnClickListener(navigationClickListener);

        setTitle(title);

        // loadUrl only starts the load. onPageFinished runs later on the main thread, so the
        // buttons disabled below are still set correctly once the page finishes.
        webView.loadUrl(url);

        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);

        backButton.setEnabled(false);
        backButton.setAlpha(0.5f);
    }

    @Override
    protected void applyToolbarTheme() {
        super.applyToolbarTheme();
        if (themeName != null) {
            // Runs after super so that the passed color replaces the toolbar background from the
            // theme.
            toolbar.setBackgroundColor(themeColor);
        }
    }

    @Override
    public AppTheme getAppTheme() {
        // Uses the theme named in the intent when one was passed, and the current app theme
        // otherwise.
        if (themeName != null) {
            return ThemesManager.getInstance().findTheme(themeName);
        }
        return ThemesManager.getInstance().getCurrentAppTheme();
    }

}
