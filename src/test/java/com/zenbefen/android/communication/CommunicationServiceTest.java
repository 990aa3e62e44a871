package com.zenbefen.android.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.OnePinWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The app's communication service against the stand-in of its server (stubs/server), reached
 * through the app's custom-server setting pointed at the stand-in on loopback: login, profile,
 * pin writes, relayed device values, a refused login and a dropped connection.
 *
 * For a custom server host the app's SslConfigFactory uses the platform's default trust, which
 * here is the JVM's JSSE (Conscrypt off) pointed at the stand-in's CA by trustStandInCa.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommunicationServiceTest {

    private static final String EMAIL = "demo@example.com";
    private static final String PASSWORD = "demo12345";
    /** The demo user's project, its device, and the pins of its two widgets (demo-user.json). */
    private static final int PROJECT_ID = 1;
    private static final int DEVICE_ID = 0;
    private static final int BUTTON_WIDGET_ID = 1;
    private static final int BUTTON_PIN = 1;
    private static final int DISPLAY_WIDGET_ID = 2;
    private static final int DISPLAY_PIN = 2;

    private StandInServer server;
    private BaseApplication app;
    private ServiceController<CommunicationService> controller;
    private CommunicationService.CommunicationBinder binder;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        StandInServer.trustStandInCa();
        server = StandInServer.start(0);
        server.addUsers(new InputStreamReader(StandInServer.class.getResourceAsStream("demo-user.json"), StandardCharsets.UTF_8));

        app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The custom-server setting, as the server screen stores it.
        app.storage.saveServer(false, server.getHost(), server.getPort());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.close();
        UserProfile.INSTANCE.clear();
    }

    @Test
    public void logsInLoadsProfileWritesAndReceivesPinValues() throws Exception {
        startAndLogIn(PASSWORD);

        waitFor("login response", () -> recorder.count(LoginResponse.class, 200) == 1);
        assertTrue(server.isLoggedIn(EMAIL));

        // The service asks for the profile once logged in, and the model holds it.
        waitFor("profile", () -> recorder.count(LoadProfileResponse.class, 200) == 1);
        Project project = UserProfile.INSTANCE.getProjectById(PROJECT_ID);
        assertNotNull(project);
        assertEquals("Demo", project.getName());

        binder.sendAction(new ActivateAction(PROJECT_ID));
        waitFor("activation", () -> server.getProfileJson(EMAIL).contains("\"isActive\":true"));
        assertTrue(project.isActive());

        // A button press goes out as a pin write that the server stores.
        OnePinWidget button = (OnePinWidget) project.getWidget(BUTTON_WIDGET_ID);
        binder.sendAction(WriteValueAction.obtain(button, "1", PROJECT_ID));
        waitFor("stored pin write", () -> "1".equals(server.getPinValue(EMAIL, PROJECT_ID, DEVICE_ID, 'v', BUTTON_PIN)));

        // A value the device sends through the server reaches the widget on that pin and the
        // service's listeners.
        server.sendValue(EMAIL, PROJECT_ID, DEVICE_ID, 'v', DISPLAY_PIN, "42");
        waitFor("relayed value", () -> recorder.syncValue(DISPLAY_WIDGET_ID) != null);
        assertEquals("42", recorder.syncValue(DISPLAY_WIDGET_ID));
        assertEquals("42", ((OnePinWidget) project.getWidget(DISPLAY_WIDGET_ID)).getValue());
    }

    @Test
    public void refusedLoginIsReportedAndNothingIsLoaded() throws Exception {
        startAndLogIn("wrong password");

        waitFor("refused login", () -> recorder.count(LoginResponse.class, ServerResponse.USER_NOT_AUTHENTICATED) == 1);
        assertFalse(server.isLoggedIn(EMAIL));
        // The transport closes the connection it was refused on, and no profile is asked for.
        waitFor("disconnect report", () -> recorder.errors.contains(1005));
        assertEquals(0, recorder.count(LoadProfileResponse.class, 200));
        assertNull(UserProfile.INSTANCE.getProjectById(PROJECT_ID));
    }

    @Test
    public void droppedConnectionReconnectsAndLogsInAgain() throws Exception {
        startAndLogIn(PASSWORD);
        waitFor("login response", () -> recorder.count(LoginResponse.class, 200) == 1);
        waitFor("connected", () -> recorder.connected.contains(true));

        server.dropConnections();
        waitFor("connection loss", () -> recorder.connected.get(recorder.connected.size() - 1) == Boolean.FALSE);
        assertFalse(server.isLoggedIn(EMAIL));

        // The service retries 10 s after a disconnect and logs in with the stored user again. The
        // socket thread reports the loss on its own time, so the clock runs on a second at a time
        // until the retry has been queued and run.
        for (int second = 0; second < 30 && recorder.count(LoginResponse.class, 200) < 2; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        waitFor("second login", () -> recorder.count(LoginResponse.class, 200) == 2);
        assertTrue(server.isLoggedIn(EMAIL));
    }

    @Test
    public void reconnectRequestLongAfterTheLastAttemptLogsInAtOnce() throws Exception {
        startAndLogIn(PASSWORD);
        waitFor("login response", () -> recorder.count(LoginResponse.class, 200) == 1);
        server.dropConnections();
        waitFor("connection loss", () -> recorder.connected.get(recorder.connected.size() - 1) == Boolean.FALSE);

        // As the set-up screen asks on a server error, once the last attempt is more than 8 s old:
        // the service connects again without waiting out its 10 s retry.
        Thread.sleep(8500);
        Intent reconnect = new Intent(app, CommunicationService.class);
        reconnect.setAction("com.zenbefen.android.service.RECONNECT");
        controller.get().onStartCommand(reconnect, 0, 2);
        waitFor("second login", () -> recorder.count(LoginResponse.class, 200) == 2);
    }

    //---------------------------------------------------------------------------------------------

    /**
     * As the login screen does: stores the user and starts the service with the login action,
     * then binds to it as the screens do.
     */
    private void startAndLogIn(String password) {
        app.updateUser(new User(EMAIL, password, true, app.storage.getServer()));

        Intent login = new Intent(app, CommunicationService.class);
        login.setAction("com.zenbefen.android.service.LOGIN");
        controller = Robolectric.buildService(CommunicationService.class, login).create().startCommand(0, 1);

        binder = (CommunicationService.CommunicationBinder) controller.get().onBind(new Intent(app, CommunicationService.class));
        binder.addListener(recorder);
    }

    /**
     * Runs the main looper, where the service handles what its socket threads post, until the
     * condition holds.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Keeps what listeners were told. Responses are pooled and released after dispatch, so only
     * their values are kept.
     */
    private static final class Recorder implements CommunicationService.OnServerResponseListener {
        final List<String> responses = new CopyOnWriteArrayList<>();
        final List<String> syncValues = new CopyOnWriteArrayList<>();
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        final List<Boolean> connected = new CopyOnWriteArrayList<>();

        @Override
        public void onConnectionChanged(boolean isConnected) {
            connected.add(isConnected);
        }

        @Override
        public void onServerResponse(ServerResponse response) {
            responses.add(response.getClass().getSimpleName() + ":" + response.getCode());
            if (response instanceof SyncValueResponse) {
                SyncValueResponse value = (SyncValueResponse) response;
                syncValues.add(value.getWidgetId() + "=" + value.getValue());
            }
        }

        @Override
        public void onServerError(int transportId, int transportKind, int code) {
            errors.add(code);
        }

        int count(Class<? extends ServerResponse> type, int code) {
            int count = 0;
            for (String response : responses) {
                if (response.equals(type.getSimpleName() + ":" + code)) {
                    count++;
                }
            }
            return count;
        }

        String syncValue(int widgetId) {
            String found = null;
            for (String value : syncValues) {
                if (value.startsWith(widgetId + "=")) {
                    found = value.substring(value.indexOf('=') + 1);
                }
            }
            return found;
        }
    }
}
