package com.zenbefen.android.widget.dashboard.control;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static com.zenbefen.android.widget.dashboard.controls.DisplaysDashboard.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.PasswordUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.controls.DisplaysDashboard;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.activity.LoginActivity;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.StartActivity;
import cc.zenbefen.appexport.modelaiot.R;
import standin.server.StandInServer;

/**
 * A user's dashboard, reached as a new user reaches it: the stand-in server holds the user and
 * the project of a JSON profile next to this class; the app's custom-server setting points at
 * it; the start screen opens the log-in screen, where the user types e-mail and password; the
 * communication service logs in and the main screen (the project dashboard) opens with the
 * project's widgets. The app's host (AppHost) runs the real communication service for the
 * screens.
 */
final class ControlsDashboard implements Closeable {

    static final String EMAIL = "controls@example.com";
    static final String PASSWORD = "controls123";
    static final int PROJECT_ID = 1;
    static final int DEVICE_ID = 0;

    final AppHost host;
    final StandInServer server;
    final App app;
    Activity dashboardActivity;
    DashboardLayout dashboard;

    private ControlsDashboard(String profileResource) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("email", EMAIL);
        user.addProperty("passwordHash", PasswordUtils.hash(PASSWORD, EMAIL));
        user.add("profile", JsonParser.parseString(read(profileResource)));
        JsonArray users = new JsonArray();
        users.add(user);
        JsonObject seed = new JsonObject();
        seed.add("users", users);

        host = AppHost.start(new StringReader(seed.toString()));
        server = host.server;
        app = host.app;
    }

    /**
     * Logs in through the start and log-in screens and opens the dashboard that follows.
     */
    static ControlsDashboard open(String profileResource) throws Exception {
        ControlsDashboard run = new ControlsDashboard(profileResource);
        run.logInAndOpenDashboard();
        return run;
    }

    private void logInAndOpenDashboard() {
        StartActivity start = host.launch(StartActivity.class);
        start.findViewById(R.id.login_button).performClick();
        LoginActivity login = host.follow(start, LoginActivity.class);

        ((EditText) login.findViewById(R.id.edit_login)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.edit_psw)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        waitFor("the main screen after log-in", () -> shadowOf(login).peekNextStartedActivity() != null);

        dashboardActivity = host.follow(login, ProjectActivity.class);
        dashboard = dashboardActivity.findViewById(R.id.layout_dashboard);
        assertNotNull("the main screen holds the dashboard", dashboard);
        waitFor("the project's widgets on the dashboard", () -> dashboard.getProject() != null
                && dashboard.getProject().getId() == PROJECT_ID
                && project().isActive()
                && dashboard.getWidgetsLayout().getChildCount() > 0);
    }

    Project project() {
        return UserProfile.INSTANCE.getProjectById(PROJECT_ID);
    }

    Widget widget(int widgetId) {
        return project().getWidget(widgetId);
    }

    /**
     * The view of a widget on the dashboard.
     */
    View view(int widgetId) {
        View view = dashboard.findViewForWidget(widget(widgetId));
        assertNotNull("widget " + widgetId + " is on the dashboard", view);
        return view;
    }

    /**
     * The first view of the given class inside a widget's view.
     */
    <T extends View> T find(int widgetId, Class<T> type) {
        T found = DisplaysDashboard.find(view(widgetId), type);
        assertNotNull(type.getSimpleName() + " in widget " + widgetId, found);
        return found;
    }

    /**
     * The value the stand-in holds for a virtual pin of the project's device.
     */
    String pinValue(int pin) {
        return server.getPinValue(EMAIL, PROJECT_ID, DEVICE_ID, 'v', pin);
    }

    void waitForPinValue(int pin, String value) {
        waitFor("V" + pin + " = " + value + " on the server (now " + pinValue(pin) + ")", () -> value.equals(pinValue(pin)));
    }

    /**
     * The device sends a value for one of its virtual pins through the server.
     */
    void relay(int pin, String value) throws IOException {
        server.sendValue(EMAIL, PROJECT_ID, DEVICE_ID, 'v', pin, value);
    }

    /**
     * A finger down, held for the given time, then lifted, at (x, y) of the view.
     */
    void press(View view, float x, float y, long holdMillis) {
        long downTime = SystemClock.uptimeMillis();
        touch(view, downTime, MotionEvent.ACTION_DOWN, x, y);
        idleFor(holdMillis);
        touch(view, downTime, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    void tap(View view, float x, float y) {
        press(view, x, y, 10);
    }

    /**
     * A finger put down at (x0, y0), moved to (x1, y1) in a few steps and lifted there.
     */
    void drag(View view, float x0, float y0, float x1, float y1) {
        long downTime = SystemClock.uptimeMillis();
        touch(view, downTime, MotionEvent.ACTION_DOWN, x0, y0);
        for (int step = 1; step <= 4; step++) {
            idleFor(20);
            touch(view, downTime, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 4, y0 + (y1 - y0) * step / 4);
        }
        idleFor(20);
        touch(view, downTime, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    void idle() {
        host.idle();
    }

    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.idle();
    }

    /**
     * Runs the main looper, where the app handles what its socket threads post, until the
     * condition holds. The looper's clock moves on with the wait, so delayed work (a held write
     * of a fast-moving control) runs too.
     */
    void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            host.idle();
            idleFor(20);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = ControlsDashboard.class.getResourceAsStream(resource)) {
            assertNotNull(resource, in);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() {
        host.close();
    }
}
