package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.util.PasswordUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The project screen for an account that holds no project yet: in this build of one project a
 * user it shows the prompt that there is none, with no dashboard and no scan button.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectScreenWithoutProjectTest {

    private static final String EMAIL = "empty@example.com";
    private static final String PASSWORD = "demo12345";

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // The stand-in holds the hash the app sends at login, salted with the lower-cased login.
        host.server.addUser(EMAIL, PasswordUtils.hash(PASSWORD, EMAIL), null, 2000);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void accountWithoutProjectSeesTheNoProjectPrompt() {
        host.logIn(EMAIL, PASSWORD);

        ProjectActivity screen = host.launch(ProjectActivity.class, host.app.createMainIntent());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_device).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_coordinator).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        TextView prompt = screen.findViewById(R.id.prompt_no_device);
        assertEquals(screen.getString(R.string.error_no_project), prompt.getText().toString());
        assertTrue(screen.findViewById(R.id.action_provisioning).getVisibility() != View.VISIBLE);
    }
}
