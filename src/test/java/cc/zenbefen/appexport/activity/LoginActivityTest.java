/*
 * Each test gets a fresh AppHost in setUp and closes it in tearDown, so every case begins with a
 * new app and a new server. The host's server is the one the app connects to, and the tests also
 * ask it what arrived, for example through isLoggedIn. The helpers openLogin and logIn work the
 * login screen as a user would: they type into the e-mail and password fields, click, and then
 * call host.idle so posted work runs before the assertions. The assertions read the screen's
 * views, the shared UserProfile.INSTANCE, and the app's stored user and server.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;
import cc.zenbefen.appexport.server.CustomServerFragment;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.util.PasswordUtils;
import com.zenbefen.android.widget.themed.switcher.SwitchTextLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import standin.server.StandInServer;

/**
 * The login screen against the stand-in of the app's server: a held account logs in and opens
 * its project, another account then logs in from the launcher on the first tap, the errors the
 * code gives a wrong password and an empty or malformed e-mail, the login error ids a caller may
 * pass, and the custom server set on this screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginActivityTest {

    /**
     * The app and server pair in use, replaced in each setUp so that no state carries over from
     * one test to the next.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The demo account must already be known to the server, since later logins with DEMO_EMAIL
        // succeed; tests that need another account add it after this call.
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        // Closes what start opened, after every test including a failing one.
        host.close();
    }

    @Test
    public void heldAccountLogsInAndOpensItsProject() {
        LoginActivity login = openLogin();

        // logIn idles once after the click, but the answer comes later, so the result is waited
        // for on the next line.
        logIn(login, AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);

        // The login screen finishing is taken as the sign that the next screen was reached.
        host.waitFor("the main screen", login::isFinishing);
        assertTrue(host.server.isLoggedIn(AppHost.DEMO_EMAIL));
        // Reading project 1 from UserProfile.INSTANCE shows that the account's profile was loaded
        // into the app, not only that the server accepted the login.
        Project project = UserProfile.INSTANCE.getProjectById(1);
        assertNotNull(project);
        assertEquals("Demo", project.getName());
        // follow gives the activity the login screen started, and describe gives its text, which
        // must name the project.
        ProjectActivity projectScreen = host.follow(login, ProjectActivity.class);
        assertTrue(AppHost.describe(projectScreen), AppHost.describe(projectScreen).contains("Demo"));
    }

    @Test
    public void anotherAccountLogsInOnTheFirstTapAfterTheFirstClosedItsProject() {
        // A second account with one project, id 7 and named Other, so its screen can be told apart
        // from the first account's Demo.
        String other = "other@example.com";
        // The server holds the password as PasswordUtils.hash of the password salted with the
        // e-mail, which is the form the app sends at login.
        host.server.addUser(other, PasswordUtils.hash(AppHost.DEMO_PASSWORD, other),
                "{\"projects\":[{\"id\":7,\"name\":\"Other\",\"devices\":[],\"widgets\":[]}]}", 2000);
        ProjectActivity first = host.logInFromLauncher(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
        assertTrue(AppHost.describe(first).contains("Demo"));
        // Back closes the project screen; the service keeps running, logged in.
        first.onBackPressed();
        // Leaves the first screen, so the second login starts from the launcher with no project
        // screen open.
        host.leave(first);

        // The old connection closes under the new login; that is no error on the login screen.
        ProjectActivity second = host.logInFromLauncher(other, AppHost.DEMO_PASSWORD);
        // The description is the assertion message, so a failure shows what the screen actually
        // held.
        assertTrue(AppHost.describe(second), AppHost.describe(second).contains("Other"));
        assertTrue(host.server.isLoggedIn(other));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() {
        LoginActivity login = openLogin();

        // A known account with a wrong password: the request reaches the server and is refused
        // there, unlike the local checks in the next test.
        logIn(login, AppHost.DEMO_EMAIL, "not the password");

        TextView error = login.findViewById(R.id.txt_error);
        // The error appears only once the server answers, so the test waits for it instead of
        // reading it at once.
        host.waitFor("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.error_user_not_logined), error.getText().toString());
        // The button is back for another try, and no screen was opened.
        TextView button = login.findViewById(R.id.login_button);
        assertTrue(button.isEnabled());
        assertEquals(login.getString(R.string.action_login), button.getText().toString());
        assertFalse(login.isFinishing());
        // No activity was started from the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(host.server.isLoggedIn(AppHost.DEMO_EMAIL));
    }

    @Test
    public void emptyOrMalformedEmailIsRefusedBeforeAnythingIsSent() {
        LoginActivity login = openLogin();
        TextView error = login.findViewById(R.id.txt_error);

        // Each refusal is read right after logIn's idle with no waiting, which works only because
        // these checks run before anything is sent.
        logIn(login, "", AppHost.DEMO_PASSWORD);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(login.getString(R.string.error_email_empty), error.getText().toString());

        // An e-mail with no at-sign passes the empty check but fails validation, which gives a
        // different message.
        logIn(login, "demo.example.com", AppHost.DEMO_PASSWORD);
        assertEquals(login.getString(R.string.error_email_validation_failed), error.getText().toString());

        logIn(login, AppHost.DEMO_EMAIL, "");
        assertEquals(login.getString(R.string.error_password_empty), error.getText().toString());

        // Nothing was stored or sent.
        assertTrue(host.app.getAppUser().isNotLogged());
        // After all three refusals the button is still enabled, so no request was left pending.
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        assertFalse(host.server.isLoggedIn(AppHost.DEMO_EMAIL));
    }

    @Test
    public void onlyKnownLoginErrorsPassedByTheCallerAreShown() {
        // The message extra carries a string resource id; error_user_not_registered is one that
        // the screen shows.
        Intent known = new Intent(host.app, LoginActivity.class);
        known.putExtra("message", R.string.error_user_not_registered);
        LoginActivity login = host.launch(LoginActivity.class, known);
        TextView error = login.findViewById(R.id.txt_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(login.getString(R.string.error_user_not_registered), error.getText().toString());

        Intent unknown = new Intent(host.app, LoginActivity.class);
        // app_name is a valid string id but not a login error, so the screen keeps its error view
        // hidden instead of showing that text.
        unknown.putExtra("message", R.string.app_name);
        login = host.launch(LoginActivity.class, unknown);
        assertEquals(View.GONE, login.findViewById(R.id.txt_error).getVisibility());
    }

    @Test
    public void customServerSetOnTheLoginScreenIsStoredAndUsedForTheNextConnection() throws Exception {
        // The app starts pointed at another server, which does not know the demo user.
        StandInServer other = StandInServer.start(0);
        // The other server is closed in finally, so it stops even when an assertion fails.
        try {
            // Stored as not the default before the login screen opens, because the sheet reads the
            // stored server when it opens.
            host.app.storage.saveServer(false, other.getHost(), other.getPort());
            LoginActivity login = openLogin();

            // The custom server sheet is looked up by its tag after idle has run the fragment
            // transaction.
            login.findViewById(R.id.change_server).performClick();
            host.idle();
            CustomServerFragment sheet = (CustomServerFragment) login.getSupportFragmentManager().findFragmentByTag("custom_server");
            assertNotNull(sheet);
            Dialog dialog = sheet.getDialog();
            // A stored host other than the cloud's opens in self-hosted mode, with that server in.
            assertTrue(((SwitchTextLayout) dialog.findViewById(R.id.switch_text_layout)).isChecked());
            EditText hostField = dialog.findViewById(R.id.edit_host);
            EditText portField = dialog.findViewById(R.id.edit_port);
            assertEquals(other.getHost(), hostField.getText().toString());
            assertEquals(String.valueOf(other.getPort()), portField.getText().toString());

            // Points the sheet at the host's server, the one that knows the demo user.
            hostField.setText(host.server.getHost());
            portField.setText(String.valueOf(host.server.getPort()));
            // Closing the sheet is what saves the fields; the checks below read both the storage
            // and the app user.
            dialog.findViewById(R.id.action_close).performClick();
            host.idle();

            ServerHolder stored = host.app.storage.getServer();
            assertFalse(stored.isDefault);
            assertEquals(host.server.getHost(), stored.host);
            assertEquals(host.server.getPort(), stored.port);
            // The app user's port changes as well, so the next connection uses the new server
            // without reopening the screen.
            assertEquals(host.server.getPort(), host.app.getAppUser().port);

            // This login succeeds only on the host's server, because the first server does not
            // know the demo user.
            logIn(login, AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
            host.waitFor("the main screen", login::isFinishing);
            assertTrue(host.server.isLoggedIn(AppHost.DEMO_EMAIL));
        } finally {
            other.close();
        }
    }

    //---------------------------------------------------------------------------------------------

    private LoginActivity openLogin() {
        // idle lets the screen finish its start-up work before any field is touched.
        LoginActivity login = host.launch(LoginActivity.class);
        host.idle();
        return login;
    }

    /**
     * Types the e-mail and password and presses the login button, as a user does.
     */
    private void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edit_login)).setText(email);
        ((EditText) login.findViewById(R.id.edit_psw)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Runs the work posted by the click; server answers can still arrive later, so callers
        // wait on their own condition.
        host.idle();
    }
}
