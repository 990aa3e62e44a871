package cc.zenbefen.export.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.widget.VideoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The video widget's settings screen for the seeded project (settings-user.json), opened from the
 * settings button of the widget on the project screen after log-in: it shows the widget's stream
 * URL and, when the user goes back, saves an edit to the project and the server, and the
 * dashboard plays the new stream.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoEditActivityTest {

    private static final int PROJECT_ID = 1;
    private static final int VIDEO_ID = 3;

    private AppHost host;
    private ProjectActivity project;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start(new InputStreamReader(
                VideoEditActivityTest.class.getResourceAsStream("/com/zenbefen/android/activity/settings-user.json"),
                StandardCharsets.UTF_8));
        project = host.logInFromLauncher(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void opensFromTheDashboardAndSavesAnEditToTheProjectAndTheServer() {
        assertEquals(Uri.parse("rtsp://camera.example.com/gate"), player().getVideoUri());
        VideoEditActivity screen = open();
        assertEquals(screen.getString(R.string.format_title_widget_settings,
                screen.getString(WidgetType.VIDEO.getTitleResId())), screen.getTitle().toString());
        assertEquals(screen.getString(R.string.title_video_custom_url),
                ((TextView) screen.findViewById(R.id.title_edit)).getText().toString());
        EditText url = screen.findViewById(R.id.edit);
        assertEquals("rtsp://camera.example.com/gate", url.getText().toString());

        url.setText("  rtsp://camera.example.com/yard  ");
        close(screen);

        // Saved trimmed, on the project's own widget and at the server; the dashboard plays it.
        assertEquals("rtsp://camera.example.com/yard", video().getUrl());
        host.waitFor("the URL at the server", () -> host.server.getProfileJson(AppHost.DEMO_EMAIL)
                .contains("\"url\":\"rtsp://camera.example.com/yard\""));
        assertEquals(Uri.parse("rtsp://camera.example.com/yard"), player().getVideoUri());
        // The settings open again from the dashboard, with the saved URL.
        assertEquals("rtsp://camera.example.com/yard", ((EditText) open().findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void anEmptyUrlIsSavedAsEmptyAsTheCodeDoes() {
        VideoEditActivity screen = open();
        ((EditText) screen.findViewById(R.id.edit)).setText("   ");
        close(screen);

        assertEquals("", video().getUrl());
    }

    private static Video video() {
        return (Video) UserProfile.INSTANCE.getProjectById(PROJECT_ID).getWidget(VIDEO_ID);
    }

    private VideoPlayerView player() {
        return widgetView().findViewById(R.id.videoview);
    }

    private View widgetView() {
        return host.widgetView(project, video());
    }

    /**
     * The user taps the settings button of the video widget on the dashboard.
     */
    private VideoEditActivity open() {
        widgetView().findViewById(R.id.action_settings).performClick();
        return host.follow(project, VideoEditActivity.class);
    }

    /**
     * The user goes back to the dashboard, which gets the settings screen's result.
     */
    private void close(VideoEditActivity screen) {
        screen.onBackPressed();
        host.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(VIDEO_ID, shadowOf(screen).getResultIntent().getIntExtra("id", -1));
        host.back(screen, project);
    }
}
