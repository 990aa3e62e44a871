/*
 * Checks the launcher screen under Robolectric: before each test the host starts, launches
 * StartActivity and idles, and after each test the host is closed. The first test reads its
 * expected visibility and text from the same resources the screen uses, so it holds for any
 * setting of the show-name switches. The second test presses back with a remembered log-in and
 * checks that the app is marked off, a service is stopped and the screen finishes.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.communication.CommunicationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The launcher screen, as a new user first sees it: its buttons, and the product and company
 * names that the build's switches (res/values/bools.xml) show or hide.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartActivityTest {

    private AppHost host;
    private StartActivity start;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        start = host.launch(StartActivity.class);
        host.idle();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void showsButtonsAndNamesAsTheSwitchesSayAndOpensLogInAndSignUp() {
        Resources res = start.getResources();
        // assertName expects VISIBLE with the given text when the switch is true, and GONE
        // otherwise.
        assertName(R.id.text_product, res.getBoolean(R.bool.start_show_product_name), res.getString(R.string.product_name));
        assertName(R.id.text_company, res.getBoolean(R.bool.start_show_company_name), res.getString(R.string.company_name));

        TextView login = start.findViewById(R.id.login_button);
        TextView signUp = start.findViewById(R.id.signup_button);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(res.getString(R.string.action_login), login.getText().toString());
        assertEquals(View.VISIBLE, signUp.getVisibility());
        assertEquals(res.getString(R.string.action_signup), signUp.getText().toString());

        login.performClick();
        // follow takes the start screen because the click on its button starts the log-in screen.
        LoginActivity loginScreen = host.follow(start, LoginActivity.class);
        assertEquals(res.getString(R.string.action_login), loginScreen.getTitle().toString());

        // The start screen is still the source of the next started activity, so sign-up is
        // followed from it and not from the log-in screen.
        signUp.performClick();
        RegisterActivity registerScreen = host.follow(start, RegisterActivity.class);
        assertEquals(res.getString(R.string.action_signup), registerScreen.getTitle().toString());
    }

    @Test
    public void leavingTheStartScreenForgetsTheLoginAndStopsTheService() {
        // Remembering the log-in first means the assertions below hold even when a log-in would
        // otherwise be kept.
        host.app.setRememberLogin(true);

        start.onBackPressed();

        assertFalse(host.app.storage.isAppOn());
        // The shadow records each stopped service, so null here would mean back stopped none.
        Intent stopped = shadowOf(host.app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(CommunicationService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    private void assertName(int viewId, boolean shown, String name) {
        TextView view = start.findViewById(viewId);
        if (shown) {
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(name, view.getText().toString());
        } else {
            // A hidden name's text is not compared.
            assertEquals(View.GONE, view.getVisibility());
        }
    }
}
