package cc.zenbefen.appexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.activity.LoginActivity;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.StartActivity;
import cc.zenbefen.appexport.modelaiot.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Does for the app's screens what Android does, under Robolectric: the manifest's real App (made
 * by Robolectric before each test) and its content providers, its communication service created
 * once and bound for every screen that binds to it, each intent a screen starts the service with
 * handed to it, activities started and stopped as screens open others, and the stand-in of the
 * app's server on loopback, where the app's own custom-server setting points. A stopped service
 * is kept running.
 */
public final class AppHost implements Closeable {

    public static final String DEMO_EMAIL = "demo@example.com";
    public static final String DEMO_PASSWORD = "demo12345";

    public final App app;
    public final StandInServer server;
    private final ServiceController<CommunicationService> serviceController;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private int startId;

    private AppHost(StandInServer server) {
        this.server = server;
        app = (App) RuntimeEnvironment.getApplication();
        startContentProviders();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The custom-server setting, as the server screen stores it; the app's user takes it, as
        // it does when the app starts with the setting stored.
        app.storage.saveServer(false, server.getHost(), server.getPort());
        app.reloadUser();

        serviceController = Robolectric.buildService(CommunicationService.class).create();
        Intent bindIntent = new Intent(app, CommunicationService.class);
        IBinder binder = serviceController.get().onBind(bindIntent);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CommunicationService.class), binder);
    }

    /**
     * Starts the content providers of the manifest (FirebaseInitProvider, which sets up the
     * default FirebaseApp), as Android does when it starts the app's process. Robolectric does not
     * do it by itself; here they start right after App.onCreate rather than before it.
     */
    private void startContentProviders() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) {
                return;
            }
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the stand-in with the demo user, and the host around the app.
     */
    public static AppHost start() throws Exception {
        return start(new InputStreamReader(StandInServer.class.getResourceAsStream("demo-user.json"), StandardCharsets.UTF_8));
    }

    /**
     * Starts the stand-in with the users of the given seed ({"users":[...]}).
     */
    public static AppHost start(Reader seed) throws Exception {
        return start(seed, 0);
    }

    /**
     * Starts the stand-in with the users of the given seed at the given port (0: a free one).
     */
    public static AppHost start(Reader seed, int port) throws Exception {
        StandInServer.trustStandInCa();
        StandInServer server = StandInServer.start(port);
        server.addUsers(seed);
        return new AppHost(server);
    }

    public CommunicationService getService() {
        return serviceController.get();
    }

    /**
     * Runs what is due on the main looper and hands the service the intents it was started with,
     * until nothing is left.
     */
    public void idle() {
        boolean delivered;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            delivered = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                ComponentName component = intent.getComponent();
                if (component != null && CommunicationService.class.getName().equals(component.getClassName())) {
                    getService().onStartCommand(intent, 0, ++startId);
                    delivered = true;
                }
            }
        } while (delivered);
    }

    /**
     * Idles the app, where the service handles what its socket threads post, until the condition
     * holds.
     */
    public void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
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

    /**
     * Logs in as the login screen does (the user stored, the service started with the login
     * action) and waits until the user's profile is loaded.
     */
    public void logIn(String email, String password) {
        app.updateUser(new User(email, password, true, app.storage.getServer()));
        Intent login = new Intent(app, CommunicationService.class);
        login.setAction("com.zenbefen.android.service.LOGIN");
        app.startService(login);
        waitFor("the profile of " + email, UserProfile.INSTANCE::isLoaded);
    }

    /**
     * Opens the app from the launcher and logs in on its login screen with one tap, as a user does,
     * up to the project screen that the login opens.
     */
    public ProjectActivity logInFromLauncher(String email, String password) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity start = launch(StartActivity.class, launcher);
        start.findViewById(R.id.login_button).performClick();
        LoginActivity login = follow(start, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_login)).setText(email);
        ((EditText) login.findViewById(R.id.edit_psw)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        TextView error = login.findViewById(R.id.txt_error);
        waitFor("the login of " + email, () -> login.isFinishing() || error.getVisibility() == View.VISIBLE);
        assertEquals("the login screen's error", "", error.getText().toString());
        return follow(login, ProjectActivity.class);
    }

    /**
     * The view of the widget on the project screen's dashboard, once the dashboard shows it.
     */
    public View widgetView(ProjectActivity project, Widget widget) {
        DashboardLayout dashboard = project.findViewById(R.id.layout_dashboard);
        waitFor("the view of widget " + widget.getId(), () -> dashboard.findViewForWidget(widget) != null);
        return dashboard.findViewForWidget(widget);
    }

    /**
     * The widget of this id as the stand-in holds it in the user's profile, or null.
     */
    public JsonObject serverWidget(String email, int widgetId) {
        JsonObject profile = JsonParser.parseString(server.getProfileJson(email)).getAsJsonObject();
        for (JsonElement project : profile.getAsJsonArray("projects")) {
            for (JsonElement widget : project.getAsJsonObject().getAsJsonArray("widgets")) {
                if (widget.getAsJsonObject().get("id").getAsInt() == widgetId) {
                    return widget.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Starts an activity as Android does from a launcher or a link: created, started, resumed.
     */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /**
     * The user leaves the screen for another app: it is paused and stopped.
     */
    public void leave(Activity activity) {
        controllers.get(activity).pause().stop();
        idle();
    }

    /**
     * Starts, as Android would, the activity that the given one asked for last; the given one is
     * then paused and stopped, and destroyed when it finished.
     */
    public <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail(from.getClass().getSimpleName() + " started " + next.getComponent().getClassName()
                    + ", not " + expected.getName());
        }
        T activity = launch(expected, next);
        ActivityController<?> previous = controllers.get(from);
        if (previous != null) {
            previous.pause().stop();
            if (from.isFinishing()) {
                controllers.remove(from).destroy();
            }
            idle();
        }
        return activity;
    }

    /**
     * Goes back, as Android does, from a finished screen to the one that opened it for a result:
     * that one gets the result and comes to the front again, and the finished one is destroyed.
     */
    public void back(Activity from, Activity to) {
        assertTrue(from.getClass().getSimpleName() + " is not finished", from.isFinishing());
        ActivityController<?> finished = controllers.remove(from);
        finished.pause();
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        controllers.get(to).restart().resume();
        finished.stop().destroy();
        idle();
    }

    @Override
    public void close() {
        serviceController.destroy();
        server.close();
        UserProfile.INSTANCE.clear();
    }

    //---------------------------------------------------------------------------------------------

    /**
     * What a screen shows: its title, then the text of each shown text view, field hints in
     * brackets.
     */
    public static String describe(Activity activity) {
        List<String> lines = new ArrayList<>();
        lines.add("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        collect(activity.getWindow().getDecorView(), lines);
        return String.join("\n", lines);
    }

    /**
     * What a dialog shows, as describe does for a screen.
     */
    public static String describe(Dialog dialog) {
        List<String> lines = new ArrayList<>();
        lines.add("== dialog");
        collect(dialog.getWindow().getDecorView(), lines);
        return String.join("\n", lines);
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && text.length() > 0) {
                lines.add("  " + text);
            } else if (textView instanceof EditText && textView.getHint() != null) {
                lines.add("  [" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
