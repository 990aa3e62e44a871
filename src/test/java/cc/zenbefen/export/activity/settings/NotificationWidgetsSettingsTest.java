/*
 * Tests the settings of the Greenhouse project's mail, Twitter and RTC widgets, plus the effects
 * of its notification widget, after setUp logs in from the launcher. The screen tests tap a
 * widget's view on the dashboard, take the edit activity it starts, change a value and press back.
 * They then check the widget model and poll the server's JSON for that widget through serverWidget
 * and stringOf. The push test opens no screen: it reads shared preferences and calls the messaging
 * service's onNewToken directly. Each test gets a fresh host, closed in tearDown.
 */
package cc.zenbefen.export.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zenbefen.android.jobs.Greenhouse;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.notifications.ZenbefenMessagingService;
import com.zenbefen.android.widget.ConnectBlock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ui.ids.ViewIds;
import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.modelaiot.R;

/**
 * The settings of the Greenhouse project's e-mail, Twitter, notification and RTC widgets, after
 * log-in from the launcher, kept with the project and sent to the stand-in of the server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationWidgetsSettingsTest {

    private AppHost host;
    private ProjectActivity project;

    @Before
    public void setUp() throws Exception {
        host = Greenhouse.start();
        project = host.logInFromLauncher(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void mailAddressIsKeptAndSentToTheServer() {
        // The test later reads getTo() from this same model object to see what the screen saved.
        Mail mail = (Mail) Greenhouse.project().getWidget(Greenhouse.EMAIL_ID);
        // The user taps the e-mail widget on the dashboard.
        host.widgetView(project, mail).performClick();
        MailEditActivity screen = host.follow(project, MailEditActivity.class);
        EditText edit = screen.findViewById(ViewIds.edit);
        // The field opens with the widget's current address.
        assertEquals("old@example.com", edit.getText().toString());

        edit.setText("grower@example.com");
        // Back is the step that saves the edit; the result carries RESULT_OK and the widget id in
        // the extra "id", where -1 would mean the extra is missing.
        screen.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Greenhouse.EMAIL_ID, shadowOf(screen).getResultIntent().getIntExtra("id", -1));
        // The model is checked at once, but the server is polled, because the value may reach it
        // later.
        host.back(screen, project);
        assertEquals("grower@example.com", mail.getTo());
        host.waitFor("the address on the server",
                () -> "grower@example.com".equals(stringOf(serverWidget(Greenhouse.EMAIL_ID), "to")));
    }

    @Test
    public void invalidMailAddressIsDroppedWithAWarning() {
        Mail mail = (Mail) Greenhouse.project().getWidget(Greenhouse.EMAIL_ID);
        // The user taps the e-mail widget on the dashboard.
        host.widgetView(project, mail).performClick();
        MailEditActivity screen = host.follow(project, MailEditActivity.class);

        ((EditText) screen.findViewById(ViewIds.edit)).setText("grower at example");
        // On back, an address that fails validation is not kept: a toast warns, the model's
        // address becomes null, and the "to" key disappears from the server's JSON.
        screen.onBackPressed();

        assertEquals(host.app.getString(R.string.error_email_validation_failed), ShadowToast.getTextOfLatestToast());
        assertNull(mail.getTo());
        host.waitFor("the cleared address on the server", () -> !serverWidget(Greenhouse.EMAIL_ID).has("to"));
    }

    @Test
    public void twitterConnectIsRefusedBySignInAndTheBlockIsBackAtConnect() {
        Twitter twitter = (Twitter) Greenhouse.project().getWidget(Greenhouse.TWITTER_ID);
        // The user taps the Twitter widget on the dashboard.
        host.widgetView(project, twitter).performClick();
        TwitterEditActivity screen = host.follow(project, TwitterEditActivity.class);
        ConnectBlock block = screen.findViewById(ViewIds.layout_connect);

        // The click starts the sign-in, and idle lets it run through to its refusal.
        block.getConnect().performClick();
        host.idle();

        // The sign-in ran and refused: no start-up alert, Connect is offered again, nobody stored.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("alert_dialog"));
        // After the refusal, Connect is visible again and the connecting view is gone.
        assertEquals(View.VISIBLE, block.getConnect().getVisibility());
        assertEquals(View.GONE, block.findViewById(ViewIds.connecting).getVisibility());
        // No secret is stored on the widget.
        assertNull(twitter.getSecret());
    }

    @Test
    public void notificationWidgetsPushRegistrationIsSentAndItsSoundKept() {
        // The sound the notification widget names is kept for the project's notifications.
        assertEquals("content://media/internal/audio/media/12",
                host.app.getSharedPreferences("notification", Context.MODE_PRIVATE)
                        .getString("sound_" + Greenhouse.PROJECT_ID, null));

        // The messaging service's token reaches the server for the project with the widget.
        ZenbefenMessagingService messaging = Robolectric.buildService(ZenbefenMessagingService.class).create().get();
        // The service is built and created with Robolectric, and the token is delivered by calling
        // onNewToken directly.
        messaging.onNewToken("push-token-1");
        // The wait ends at the first registration; the next check requires exactly one.
        host.waitFor("the push registration", () -> !host.server.getPushRegistrations(AppHost.DEMO_EMAIL).isEmpty());

        List<String> registrations = host.server.getPushRegistrations(AppHost.DEMO_EMAIL);
        assertEquals(1, registrations.size());
        // The registration must start with the project id plus "/" and end with "/push-token-1";
        // the part between is not checked.
        assertTrue(registrations.get(0), registrations.get(0).startsWith(Greenhouse.PROJECT_ID + "/"));
        assertTrue(registrations.get(0), registrations.get(0).endsWith("/push-token-1"));
    }

    @Test
    public void rtcShowsAndKeepsTheTimeOfItsZone() {
        RTC rtc = (RTC) Greenhouse.project().getWidget(Greenhouse.RTC_ID);
        host.widgetView(project, rtc).performClick();
        RTCEditActivity screen = host.follow(project, RTCEditActivity.class);
        Button zone = screen.findViewById(ViewIds.button_timezone);
        // Only the suffix with the zone name is checked; the offset text before it is not.
        assertTrue(zone.getText().toString(), zone.getText().toString().endsWith(" Europe/Berlin"));

        // As the zone picker reports a choice.
        screen.onTimeZoneSelected("Asia/Kolkata");
        // Asia/Kolkata has a fixed +05:30 offset with no daylight saving, so the full label can be
        // compared exactly.
        assertEquals("(GMT+05:30) Asia/Kolkata", zone.getText().toString());
        screen.onBackPressed();
        host.back(screen, project);

        // The server keeps the zone under "tzName".
        host.waitFor("the zone on the server",
                () -> "Asia/Kolkata".equals(stringOf(serverWidget(Greenhouse.RTC_ID), "tzName")));
        // The time the RTC gives its devices is the wall clock of that zone.
        long utcSeconds = System.currentTimeMillis() / 1000;
        long rtcSeconds = rtc.getTime();
        // The expected gap is 5 * 3600 + 30 * 60 = 19800 seconds. For example, if UTC reads 1000,
        // the RTC should read about 20800. The delta of 2 allows for the seconds between reading
        // the clock and calling getTime().
        assertEquals(5 * 3600 + 30 * 60, rtcSeconds - utcSeconds, 2);
    }

    //---------------------------------------------------------------------------------------------

    private JsonObject serverWidget(int widgetId) {
        // Fetches the widget's JSON from the demo user's data on the server.
        return host.serverWidget(AppHost.DEMO_EMAIL, widgetId);
    }

    private static String stringOf(JsonObject object, String name) {
        // Returns null for a null object, a missing key or a JSON null, so a poll can call it
        // before the server holds the widget. For example, {"tzName":null} gives null.
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }
}
