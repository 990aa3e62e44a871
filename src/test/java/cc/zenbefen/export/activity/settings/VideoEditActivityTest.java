package cc.zenbefen.export.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.displays.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The video widget's settings screen for the seeded project (settings-user.json): it shows the
 * widget's stream URL and saves an edit back to the project when the user goes back.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoEditActivityTest {

    private static final int PROJECT_ID = 1;
    private static final int VIDEO_ID = 3;

    private AppHost host;
    private Video video;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start(new InputStreamReader(
                VideoEditActivityTest.class.getResourceAsStream("/com/zenbefen/android/activity/settings-user.json"),
                StandardCharsets.UTF_8));
        host.logIn(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
        video = (Video) UserProfile.INSTANCE.getProjectById(PROJECT_ID).getWidget(VIDEO_ID);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void showsTheStreamUrlAndSavesAnEditToTheProject() {
        VideoEditActivity screen = open();
        assertEquals(screen.getString(R.string.format_title_widget_settings,
                screen.getString(WidgetType.VIDEO.getTitleResId())), screen.getTitle().toString());
        assertEquals(screen.getString(R.string.title_video_custom_url),
                ((TextView) screen.findViewById(R.id.title_edit)).getText().toString());
        EditText url = screen.findViewById(R.id.edit);
        assertEquals("rtsp://camera.example/gate", url.getText().toString());

        url.setText("  rtsp://camera.example/yard  ");
        screen.onBackPressed();
        host.idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(VIDEO_ID, shadowOf(screen).getResultIntent().getIntExtra("id", -1));
        // Saved trimmed, on the project's own widget.
        assertEquals("rtsp://camera.example/yard", video.getUrl());
    }

    @Test
    public void anEmptyUrlIsSavedAsEmptyAsTheCodeDoes() {
        VideoEditActivity screen = open();
        ((EditText) screen.findViewById(R.id.edit)).setText("   ");
        screen.onBackPressed();
        host.idle();

        assertTrue(screen.isFinishing());
        assertEquals("", video.getUrl());
    }

    /**
     * As the project screen opens it for the video widget.
     */
    private VideoEditActivity open() {
        Intent intent = VideoEditActivity.createEditIntent(host.app, PROJECT_ID, video);
        return host.launch(VideoEditActivity.class, intent);
    }
}
