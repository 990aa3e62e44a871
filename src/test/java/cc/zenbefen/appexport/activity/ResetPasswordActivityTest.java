/*
 * The tests follow a reset from its request to a login with the new password. They drive the
 * screens with clicks and read the current step through shown, which returns the fragment in
 * R.id.layout_fr. The reset code is read with host.server.getResetCode, which also shows whether a
 * code is pending. openLink builds the e-mail's link from app strings, checks that the package
 * manager resolves it to ResetPasswordActivity, and launches that activity with the same intent.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.fragment.reset.ResetPasswordConfirmFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordExpiredFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordInboxFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordStartFragment;
import com.zenbefen.android.fragment.reset.ResetPasswordSuccessFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Password reset through the real screens against the stand-in of the app's server: the request
 * from the login screen, the link the server e-mails (its code read from the stand-in), the new
 * password, and the screens each step shows; a mismatched confirmation and a stale link.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ResetPasswordActivityTest {

    /**
     * The same value goes into both fields on the success path and is then used to log in.
     */
    private static final String NEW_PASSWORD = "new-secret-1";

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void requestThenLinkThenNewPasswordStepsThroughTheScreens() {
        // Asked for from the login screen, with the typed e-mail carried over.
        LoginActivity login = host.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_login)).setText(AppHost.DEMO_EMAIL);
        // The forgot button starts ResetPasswordActivity, which follow returns.
        login.findViewById(R.id.btn_forgot).performClick();
        ResetPasswordActivity reset = host.follow(login, ResetPasswordActivity.class);
        assertEquals(reset.getString(R.string.title_forgot_password), reset.getTitle().toString());
        assertTrue(shown(reset) instanceof ResetPasswordStartFragment);
        EditText emailField = reset.findViewById(R.id.reset_login);
        assertEquals(AppHost.DEMO_EMAIL, emailField.getText().toString());

        // Sends the request; the inbox screen appears only after the server answers.
        reset.findViewById(R.id.reset_button).performClick();
        host.waitFor("the inbox screen", () -> shown(reset) instanceof ResetPasswordInboxFragment);
        assertEquals(reset.getString(R.string.title_check_inbox), reset.getTitle().toString());
        // A null code would mean the request never reached the server.
        String code = host.server.getResetCode(AppHost.DEMO_EMAIL);
        assertNotNull("the request reached the server", code);

        // The user reads the e-mail in another app and opens its link: the code is verified, then
        // the new password form is shown.
        host.leave(reset);
        // Opens a new activity from the link, as when it is tapped in a mail app.
        ResetPasswordActivity fromLink = openLink(code);
        host.waitFor("the new password form", () -> shown(fromLink) instanceof ResetPasswordConfirmFragment);
        assertEquals(fromLink.getString(R.string.title_change_password), fromLink.getTitle().toString());

        enterNewPassword(fromLink, NEW_PASSWORD, NEW_PASSWORD);
        host.waitFor("the success screen", () -> shown(fromLink) instanceof ResetPasswordSuccessFragment);
        TextView message = shown(fromLink).getView().findViewById(R.id.title);
        assertEquals(fromLink.getString(R.string.prompt_password_changed), message.getText().toString());
        // After success the server holds no code for the account, so the link cannot be used
        // twice.
        assertEquals(null, host.server.getResetCode(AppHost.DEMO_EMAIL));

        // Back to the login screen with the e-mail, where the new password now logs in.
        fromLink.findViewById(R.id.back_button).performClick();
        // The back button opens the login screen with the e-mail filled in.
        LoginActivity again = host.follow(fromLink, LoginActivity.class);
        EditText loginField = again.findViewById(R.id.edit_login);
        assertEquals(AppHost.DEMO_EMAIL, loginField.getText().toString());
        ((EditText) again.findViewById(R.id.edit_psw)).setText(NEW_PASSWORD);
        again.findViewById(R.id.login_button).performClick();
        host.waitFor("the login with the new password", again::isFinishing);
        assertTrue(host.server.isLoggedIn(AppHost.DEMO_EMAIL));
    }

    @Test
    public void mismatchedConfirmationIsRefused() {
        // Starts the request through CommunicationService directly, skipping the start screen, and
        // then waits for the code to exist.
        host.app.startService(com.zenbefen.android.communication.CommunicationService.resetStartIntent(host.app, AppHost.DEMO_EMAIL));
        host.waitFor("a reset code", () -> host.server.getResetCode(AppHost.DEMO_EMAIL) != null);
        String code = host.server.getResetCode(AppHost.DEMO_EMAIL);
        ResetPasswordActivity reset = openLink(code);
        host.waitFor("the new password form", () -> shown(reset) instanceof ResetPasswordConfirmFragment);

        // The confirmation differs by one trailing character.
        enterNewPassword(reset, NEW_PASSWORD, NEW_PASSWORD + "x");

        TextView error = reset.findViewById(R.id.txt_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Checked on the screen right after idle, with no server call.
        assertEquals(reset.getString(R.string.error_password_match), error.getText().toString());
        assertTrue(shown(reset) instanceof ResetPasswordConfirmFragment);
        // Nothing was sent: the code still stands.
        assertEquals(code, host.server.getResetCode(AppHost.DEMO_EMAIL));

        // Once the two agree, the button is enabled again and the error goes.
        ((EditText) reset.findViewById(R.id.reset_psw_confirm)).setText(NEW_PASSWORD);
        // The match is checked as the text changes, so the button is enabled without any click.
        assertTrue(reset.findViewById(R.id.reset_button).isEnabled());
        assertEquals(View.GONE, error.getVisibility());

        // Both cleared, they agree, but an empty password cannot be sent.
        ((EditText) reset.findViewById(R.id.reset_psw)).setText("");
        ((EditText) reset.findViewById(R.id.reset_psw_confirm)).setText("");
        // Matching but empty passwords still leave the button disabled.
        assertFalse(reset.findViewById(R.id.reset_button).isEnabled());
    }

    @Test
    public void staleLinkShowsTheExpiredScreenWhichStartsOver() {
        // A code the server never issued; the screen treats it like an expired link.
        ResetPasswordActivity reset = openLink("0123456789abcdef");
        host.waitFor("the expired screen", () -> shown(reset) instanceof ResetPasswordExpiredFragment);
        assertEquals(reset.getString(R.string.title_reset_token_expired), reset.getTitle().toString());

        // The new-link button returns to the start step, with the e-mail taken from the link.
        reset.findViewById(R.id.new_link_button).performClick();
        host.idle();
        assertTrue(shown(reset) instanceof ResetPasswordStartFragment);
        assertEquals(AppHost.DEMO_EMAIL, ((EditText) reset.findViewById(R.id.reset_login)).getText().toString());
    }

    //---------------------------------------------------------------------------------------------

    /**
     * The reset link of the e-mail, opened on the phone: Android finds the screen that takes it.
     */
    private ResetPasswordActivity openLink(String code) {
        Uri link = Uri.parse(host.app.getString(R.string.app_scheme) + "://"
                + host.app.getString(R.string.app_host_restore)
                + "?token=" + code + "&email=" + Uri.encode(AppHost.DEMO_EMAIL));
        // BROWSABLE matches only activities whose intent filter accepts links opened from a
        // browser or another app.
        Intent intent = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = host.app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen takes the link", handler);
        // The link must resolve to the reset screen itself.
        assertEquals(ResetPasswordActivity.class.getName(), handler.activityInfo.name);
        // Launched with the same intent, so the screen reads the token and e-mail from its data.
        ResetPasswordActivity reset = host.launch(ResetPasswordActivity.class, intent);
        host.idle();
        return reset;
    }

    private void enterNewPassword(ResetPasswordActivity reset, String password, String confirmation) {
        ((EditText) reset.findViewById(R.id.reset_psw)).setText(password);
        ((EditText) reset.findViewById(R.id.reset_psw_confirm)).setText(confirmation);
        // Runs the work posted by the click; server answers are waited for by the caller.
        reset.findViewById(R.id.reset_button).performClick();
        host.idle();
    }

    private static Fragment shown(ResetPasswordActivity reset) {
        // The fragment currently in the layout_fr container, which each step replaces.
        return reset.getSupportFragmentManager().findFragmentById(R.id.layout_fr);
    }
}
