package com.zenbefen.android.widget.dashboard.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.PasswordUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cc.zenbefen.appexport.activity.LoginActivity;
import cc.zenbefen.appexport.activity.StartActivity;
import cc.zenbefen.appexport.modelaiot.R;
import standin.server.StandInServer;

/**
 * A user's dashboard of display (or phone sensor) widgets, reached as a new user reaches it:
 * the stand-in server holds the user and the project of a JSON profile next to the test class;
 * the app's custom-server setting points at it; the start screen opens the log-in screen, where
 * the user types e-mail and password; the communication service logs in and the main screen
 * (the project dashboard) opens with the project's widgets. The service runs as the real one:
 * its start commands are delivered to it and the screens bind to it.
 */
public final class DisplaysDashboard implements Closeable {

    public static final String EMAIL = "displays@example.com";
    public static final String PASSWORD = "displays123";
    public static final int PROJECT_ID = 1;
    public static final int DEVICE_ID = 0;

    public final StandInServer server;
    public final BaseApplication app;
    private final ServiceController<CommunicationService> service;
    private ActivityController<? extends Activity> dashboardController;
    private final List<ActivityController<?>> followed = new ArrayList<>();
    public Activity dashboardActivity;
    public DashboardLayout dashboard;

    private DisplaysDashboard(Class<?> owner, String profileResource) throws Exception {
        StandInServer.trustStandInCa();
        server = StandInServer.start(0);
        server.addUser(EMAIL, PasswordUtils.hash(PASSWORD, EMAIL), read(owner, profileResource), 2000);

        app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        app.storage.saveServer(false, server.getHost(), server.getPort());

        service = Robolectric.buildService(CommunicationService.class).create();
        IBinder binder = service.get().onBind(new Intent(app, CommunicationService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), binder);
    }

    /**
     * Logs in through the start and log-in screens and opens the dashboard that follows.
     */
    public static DisplaysDashboard open(Class<?> owner, String profileResource) throws Exception {
        return openWith(owner, profileResource, server -> {
        });
    }

    /**
     * Like open, with what the server holds besides the profile (e.g. a pin's history) added
     * first.
     */
    public static DisplaysDashboard openWith(Class<?> owner, String profileResource,
                                             Consumer<StandInServer> seed) throws Exception {
        return openWith(owner, profileResource, seed, run -> {
        });
    }

    /**
     * Like openWith, and what stands in for the phone's hardware (e.g. a sensor, a camera stream)
     * is set up before the user logs in.
     */
    public static DisplaysDashboard openWith(Class<?> owner, String profileResource,
                                             Consumer<StandInServer> seed, Consumer<DisplaysDashboard> phone) throws Exception {
        DisplaysDashboard run = new DisplaysDashboard(owner, profileResource);
        seed.accept(run.server);
        phone.accept(run);
        run.logInAndOpenDashboard();
        return run;
    }

    /**
     * Opens, as Android would, the screen that the dashboard asked for last.
     */
    public <T extends Activity> T follow(Class<T> expected) {
        Intent next = shadowOf(dashboardActivity).getNextStartedActivity();
        assertNotNull("the dashboard opened a screen", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        followed.add(controller);
        idle();
        return controller.get();
    }

    private void logInAndOpenDashboard() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.login_button).performClick();
        Intent loginIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the start screen opens the log-in screen", loginIntent);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.edit_login)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.edit_psw)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        deliverServiceCommands();

        Intent[] main = new Intent[1];
        waitFor("the dashboard to open after log-in", () -> {
            deliverServiceCommands();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                main[0] = next;
            }
            return main[0] != null;
        });

        @SuppressWarnings("unchecked")
        Class<? extends Activity> mainClass = (Class<? extends Activity>) Class.forName(main[0].getComponent().getClassName());
        dashboardController = Robolectric.buildActivity(mainClass, main[0]).setup();
        dashboardActivity = dashboardController.get();
        dashboard = dashboardActivity.findViewById(R.id.layout_dashboard);
        assertNotNull("the main screen holds the dashboard", dashboard);
        waitFor("the project's widgets on the dashboard", () -> dashboard.getProject() != null
                && dashboard.getProject().getId() == PROJECT_ID
                && dashboard.getWidgetsLayout().getChildCount() > 0);
        // A project that is not running when the user logs in is started by the app itself.
        serve("the project to run", () -> project().isActive());
    }

    /**
     * Like waitFor, and the start commands sent to the communication service meanwhile reach it.
     */
    public void serve(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            deliverServiceCommands();
            return condition.getAsBoolean();
        });
    }

    /**
     * Start commands that the screens sent to the communication service reach it, as the system
     * would deliver them.
     */
    public void deliverServiceCommands() {
        Intent command;
        while ((command = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(command).startCommand(0, 1);
        }
    }

    /**
     * The app's communication service, as the system runs it.
     */
    public CommunicationService service() {
        return service.get();
    }

    public Project project() {
        return UserProfile.INSTANCE.getProjectById(PROJECT_ID);
    }

    public Widget widget(int widgetId) {
        return project().getWidget(widgetId);
    }

    /**
     * The view of a widget on the dashboard.
     */
    public View view(int widgetId) {
        View view = dashboard.findViewForWidget(widget(widgetId));
        assertNotNull("widget " + widgetId + " is on the dashboard", view);
        return view;
    }

    /**
     * The first view of the given class inside a widget's view.
     */
    public <T extends View> T find(int widgetId, Class<T> type) {
        T found = find(view(widgetId), type);
        assertNotNull(type.getSimpleName() + " in widget " + widgetId, found);
        return found;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The value the stand-in holds for a virtual pin of the project's device.
     */
    public String pinValue(int pin) {
        return server.getPinValue(EMAIL, PROJECT_ID, DEVICE_ID, 'v', pin);
    }

    public void waitForPinValue(int pin, String value) {
        waitFor("V" + pin + " = " + value + " on the server (now " + pinValue(pin) + ")", () -> value.equals(pinValue(pin)));
    }

    /**
     * The device sends a value for one of its virtual pins through the server.
     */
    public void relay(int pin, String value) throws IOException {
        server.sendValue(EMAIL, PROJECT_ID, DEVICE_ID, 'v', pin, value);
    }

    /**
     * A finger down, held for the given time, then lifted, at (x, y) of the view.
     */
    public void press(View view, float x, float y, long holdMillis) {
        long downTime = SystemClock.uptimeMillis();
        touch(view, downTime, MotionEvent.ACTION_DOWN, x, y);
        idleFor(holdMillis);
        touch(view, downTime, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    public void tap(View view, float x, float y) {
        press(view, x, y, 10);
    }

    /**
     * A finger put down at (x0, y0), moved to (x1, y1) in a few steps and lifted there.
     */
    public void drag(View view, float x0, float y0, float x1, float y1) {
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

    public static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, where the app handles what its socket threads post, until the
     * condition holds. The looper's clock moves on with the wait, so delayed work (a held write
     * of a fast-moving control) runs too.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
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

    private static String read(Class<?> owner, String resource) throws IOException {
        try (InputStream in = owner.getResourceAsStream(resource)) {
            assertNotNull(resource, in);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() {
        for (ActivityController<?> controller : followed) {
            controller.pause().stop().destroy();
        }
        if (dashboardController != null) {
            dashboardController.pause().stop().destroy();
        }
        service.destroy();
        server.close();
        UserProfile.INSTANCE.clear();
    }
}
