package cc.zenbefen.appexport;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cc.zenbefen.appexport.activity.LoginActivity;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.modelaiot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Starts the app the way the host does and prints what the screens it reaches show: the App of
 * the manifest (made by Robolectric), its launcher activity, and the stand-in of the app's server
 * on loopback holding the demo user of stubs/server (demo@example.com / demo12345), with whom the
 * login screen then logs in, as a user would, to the user's project.
 *
 * Not one of the tests (its name is not a test's): run it with
 *   mvn -B test -Dtest=AppStart
 * and read target/surefire-reports/cc.zenbefen.appexport.AppStart-output.txt.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {

    @Test
    public void run() throws Exception {
        try (AppHost host = AppHost.start()) {
            System.out.println("server stand-in on " + host.server.getHost() + ":" + host.server.getPort());

            Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
            Activity start = host.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
            System.out.println(AppHost.describe(start));

            start.findViewById(R.id.login_button).performClick();
            LoginActivity login = host.follow(start, LoginActivity.class);
            System.out.println(AppHost.describe(login));

            ((EditText) login.findViewById(R.id.edit_login)).setText(AppHost.DEMO_EMAIL);
            ((EditText) login.findViewById(R.id.edit_psw)).setText(AppHost.DEMO_PASSWORD);
            login.findViewById(R.id.login_button).performClick();
            host.waitFor("the login", login::isFinishing);

            ProjectActivity project = host.follow(login, ProjectActivity.class);
            System.out.println(AppHost.describe(project));
        }
    }
}
