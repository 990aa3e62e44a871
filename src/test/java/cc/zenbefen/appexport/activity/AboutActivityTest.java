package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.activity.AcknowledgementsActivity;
import com.zenbefen.android.activity.WebViewActivity;
import com.zenbefen.android.fragment.AcknowledgementsFragment;
import com.zenbefen.android.model.license.LibraryList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

/**
 * The About screen of a logged-in user, opened from the project screen's menu: the app's name,
 * version, account and server, the acknowledgements it opens, and where their links go.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AboutActivityTest {

    /**
     * Made anew before each test, so no test sees another's server, service or screens.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        // close also clears UserProfile.INSTANCE; if it stayed loaded, the next test's logIn wait
        // on isLoaded would return at once.
        host.close();
    }

    @Test
    public void openedFromTheProjectScreensMenuShowsNameVersionAccountAndServerAndOpensAcknowledgements() throws Exception {
        ProjectActivity project = host.logInFromLauncher(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
        Toolbar toolbar = project.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only if the item was handled; the About screen is
        // then the project's next started activity, which follow launches.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_about, 0));
        AboutActivity about = host.follow(project, AboutActivity.class);

        assertEquals(about.getString(R.string.title_about), about.getTitle().toString());
        assertEquals(about.getString(R.string.app_name), text(about.findViewById(R.id.title)));
        String versionName = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).versionName;
        // Only the prefix up to " (" is checked, so whatever follows the version name may vary;
        // the actual text is the failure message.
        assertTrue(text(about.findViewById(R.id.version)), text(about.findViewById(R.id.version))
                .startsWith(about.getString(R.string.format_version, versionName + " (")));
        assertEquals(about.getString(R.string.format_account, AppHost.DEMO_EMAIL), text(about.findViewById(R.id.account)));
        // Locale.ENGLISH keeps the lowercasing the same whatever the default locale is.
        String appId = about.getString(R.string.zenbefen_app_id).toLowerCase(Locale.ENGLISH);
        assertEquals(about.getString(R.string.format_server, host.server.getHost() + " (" + appId + ")"),
                text(about.findViewById(R.id.server)));
        // The log rows are never offered on this screen.
        assertEquals(View.GONE, about.findViewById(R.id.action_send_logs).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.action_remove_logs).getVisibility());

        about.findViewById(R.id.action_acknowledgements).performClick();
        AcknowledgementsActivity acks = host.follow(about, AcknowledgementsActivity.class);
        assertEquals(acks.getString(R.string.title_acknowledgements), acks.getTitle().toString());
        String shown = AppHost.describe(acks);
        // The first library's title stands as a sample that the list is shown; the failure message
        // is the whole screen text.
        assertTrue(shown, shown.contains(LibraryList.getAll().get(0).getTitle()));
        // Each licence's web addresses are links.
        TextView licence = acks.findViewById(R.id.library_license);
        assertTrue(((Spanned) licence.getText()).getSpans(0, licence.length(), URLSpan.class).length > 0);
    }

    @Test
    public void acknowledgementLinksOpenInTheAppsWebView() {
        host.logIn(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
        // Sets the WebView system feature as present on the package manager before the screen is
        // launched.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        AcknowledgementsActivity acks = host.launch(AcknowledgementsActivity.class);
        Fragment fragment = acks.getSupportFragmentManager().findFragmentById(R.id.layout_fr);
        assertTrue(fragment instanceof AcknowledgementsFragment);

        // The view intent goes through the fragment's own startActivity, as a tapped licence link
        // would.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apache.org/licenses/LICENSE-2.0")));

        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", started.getStringExtra("url"));
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
