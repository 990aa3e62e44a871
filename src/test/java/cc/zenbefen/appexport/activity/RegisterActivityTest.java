/*
 * setUp starts a fresh AppHost and opens RegisterActivity, which every test then uses. signUp
 * types the e-mail and password and clicks the sign-up button. The assertions compare the accounts
 * and logins on host.server with the screen, UserProfile.INSTANCE, and the app's stored user.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.model.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The sign-up screen against the stand-in of the app's server: a new e-mail makes an account and
 * logs in; an e-mail that exists logs in instead when the password is its own, and is reported
 * as taken when it is not.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RegisterActivityTest {

    /**
     * No account with this e-mail exists at start, which the first test asserts before signing up.
     */
    private static final String NEW_EMAIL = "new.user@example.com";

    private AppHost host;
    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        register = host.launch(RegisterActivity.class);
        // Lets the screen finish starting before signUp types into it.
        host.idle();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void newEmailMakesTheAccountAndLogsIn() {
        assertFalse(host.server.hasUser(NEW_EMAIL));

        signUp(NEW_EMAIL, "secret123");

        // The sign-up answer comes later, and the screen finishing marks that the next screen was
        // reached.
        host.waitFor("the main screen", register::isFinishing);
        assertTrue(host.server.hasUser(NEW_EMAIL));
        assertTrue(host.server.isLoggedIn(NEW_EMAIL));
        assertTrue(UserProfile.INSTANCE.isLoaded());
        // The app user's stored login is the e-mail exactly as typed.
        assertEquals(NEW_EMAIL, host.app.getAppUser().login);
        assertNotNull(host.follow(register, ProjectActivity.class));
    }

    @Test
    public void existingEmailWithItsPasswordLogsInInstead() {
        // Signing up with the demo account's own password takes the login path, so that account's
        // project 1 is loaded.
        signUp(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);

        host.waitFor("the main screen", register::isFinishing);
        assertTrue(host.server.isLoggedIn(AppHost.DEMO_EMAIL));
        assertNotNull(UserProfile.INSTANCE.getProjectById(1));
        assertNotNull(host.follow(register, ProjectActivity.class));
    }

    @Test
    public void existingEmailWithAnotherPasswordIsReportedAsTaken() {
        signUp(AppHost.DEMO_EMAIL, "someone else's");

        TextView error = register.findViewById(R.id.txt_error);
        // The refusal comes from the server, so the test waits for the error to appear.
        host.waitFor("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(register.getString(R.string.error_account_taken), error.getText().toString());
        TextView button = register.findViewById(R.id.signup_button);
        // Button and label are restored, so the user can try again.
        assertTrue(button.isEnabled());
        assertEquals(register.getString(R.string.action_signup), button.getText().toString());
        assertFalse(register.isFinishing());
        assertFalse(host.server.isLoggedIn(AppHost.DEMO_EMAIL));
    }

    @Test
    public void malformedEmailIsRefusedBeforeAnythingIsSent() {
        // Without an at-sign the e-mail fails the local check, so the error is read with no
        // waiting.
        signUp("new.user.example.com", "secret123");

        TextView error = register.findViewById(R.id.txt_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(register.getString(R.string.error_email_validation_failed), error.getText().toString());
        // The server got no account under this e-mail.
        assertFalse(host.server.hasUser("new.user.example.com"));
        assertTrue(host.app.getAppUser().isNotLogged());
    }

    /**
     * Types the e-mail and password and presses the sign-up button, as a user does.
     */
    private void signUp(String email, String password) {
        ((EditText) register.findViewById(R.id.edit_login)).setText(email);
        ((EditText) register.findViewById(R.id.edit_psw)).setText(password);
        register.findViewById(R.id.signup_button).performClick();
        // Runs the work posted by the click; server answers may come later.
        host.idle();
    }
}
