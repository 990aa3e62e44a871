/*
 * Serves one fixed HTML page from a loopback HTTP server and opens it in WebViewActivity in three
 * ways: through a project's link button, through a URL with a theme, and with the WebView feature
 * switched off. setUp starts the server and logs the host in, and each test launches the activity
 * from whatever intent the open call started. The tests then drive the activity by calling its
 * WebViewClient and reading ShadowWebView's counters. tearDown closes the host before it stops the
 * server.
 */
package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import com.sun.net.httpserver.HttpServer;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.themes.ThemesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The in-app web view opened from a link button of the seeded project (settings-user.json), on
 * a page served on loopback by the test: the page is loaded in the app, links on it stay in the
 * web view, and its navigation bar walks the history. Robolectric's WebView loads nothing itself:
 * the page loads are reported to the activity's client as a WebView reports them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebViewActivityTest {

    /**
     * Holds the logged-in app under test. It is created fresh in each setUp and closed in
     * tearDown.
     */
    private AppHost host;
    private HttpServer pages;
    private String manualUrl;
    private String partsUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so runs never collide on a fixed one. Backlog 0
        // asks for the system default.
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context catches every path, so /manual.html and /parts.html both get this same
        // page.
        pages.createContext("/", exchange -> {
            byte[] page = ("<html><body><h1>Manual</h1><a href=\"/parts.html\">Parts</a></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // The length given here must match the bytes written below, or the exchange is left
            // incomplete.
            exchange.sendResponseHeaders(200, page.length);
            // Closing the body stream with try-with-resources ends the exchange, so the response
            // is sent.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        pages.start();
        String base = "http://" + pages.getAddress().getAddress().getHostAddress() + ":" + pages.getAddress().getPort();
        manualUrl = base + "/manual.html";
        partsUrl = base + "/parts.html";

        host = AppHost.start(new InputStreamReader(
                WebViewActivityTest.class.getResourceAsStream("settings-user.json"), StandardCharsets.UTF_8));
        // The open calls below run against the logged-in host.
        host.logIn(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
    }

    @After
    public void tearDown() {
        host.close();
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        pages.stop(0);
    }

    @Test
    public void linkButtonOpensItsPageAndLinksStayInTheWebView() {
        // Test three shows that with this feature off no activity starts, so each test sets it
        // before opening.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        // The cast depends on widget 6 of project 1 in the seeded project being a LinkButton.
        LinkButton link = (LinkButton) UserProfile.INSTANCE.getProjectById(1).getWidget(6);
        link.setUrl(manualUrl);

        WebViewActivity.openLinkButton(host.app, link, ThemesManager.getInstance().getCurrentAppTheme());
        // The open call only records the started intent, and this takes it so it can be launched
        // by hand.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(started);
        WebViewActivity screen = host.launch(WebViewActivity.class, started);

        WebView webView = screen.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(manualUrl, shadow.getLastLoadedUrl());
        assertEquals("Manual", screen.getTitle().toString());
        // The link button asks for the navigation bar, and not for the browser button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.navigation_bar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.action_open_in_browser).getVisibility());
        View back = screen.findViewById(R.id.action_back);
        View next = screen.findViewById(R.id.action_next);
        // With no history yet, both buttons start disabled.
        assertFalse(back.isEnabled());
        assertFalse(next.isEnabled());

        WebViewClient client = shadow.getWebViewClient();
        // The shadow WebView never calls its client itself, so page start and finish are reported
        // by hand.
        client.onPageStarted(webView, manualUrl, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress).getVisibility());
        client.onPageFinished(webView, manualUrl);
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());

        // A link on the page is not taken over by the app: the web view itself follows it.
        assertFalse(client.shouldOverrideUrlLoading(webView, partsUrl));
        // loadUrl only records the URL on the shadow. setCanGoBack then fakes the history that a
        // real load would leave.
        webView.loadUrl(partsUrl);
        shadow.setCanGoBack(true);
        client.onPageStarted(webView, partsUrl, null);
        client.onPageFinished(webView, partsUrl);
        assertTrue(back.isEnabled());
        // An alpha of exactly 1 means the enabled back button is drawn fully opaque.
        assertEquals(1f, back.getAlpha(), 0f);
        assertFalse(next.isEnabled());

        back.performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        // Back walks the page history before it leaves the screen.
        screen.onBackPressed();
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // Once the history reports nothing to go back to, the next back press finishes the
        // activity.
        shadow.setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageOpenedWithAThemeHasNoNavigationBarAndTheUrlAsTitle() {
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);

        // Unlike the link button, this open path shows the URL itself as the title and no
        // navigation bar.
        WebViewActivity.openUrlWithTheme(host.app, manualUrl, ThemesManager.getInstance().getCurrentAppTheme());
        WebViewActivity screen = host.launch(WebViewActivity.class, shadowOf(host.app).getNextStartedActivity());

        assertEquals(manualUrl, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(manualUrl, screen.getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.navigation_bar).getVisibility());
    }

    @Test
    public void withoutAWebViewOrABrowserTheUserIsTold() {
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, false);

        WebViewActivity.openUrlWithTheme(host.app, manualUrl, ThemesManager.getInstance().getCurrentAppTheme());

        // With the feature off, no activity is started and the user gets the no-web toast instead.
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());
        assertEquals(host.app.getString(R.string.error_intent_no_web), ShadowToast.getTextOfLatestToast());
    }
}
