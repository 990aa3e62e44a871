package cc.zenbefen.export.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.fragment.camera.BaseQrScannerFragment;
import com.zenbefen.android.fragment.camera.QrFrames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanning a project's QR code: the camera's frame goes through the app's analyzer into the
 * scanner, which hands the project data to the screen. What the screen then does with it is left
 * to its subclass in the app (the first commit holds none); the small subclass here keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QrProjectScanActivityTest {

    /** The screen as an app subclasses it. */
    public static class ProjectScan extends QrProjectScanActivity {
        final List<String> scanned = new ArrayList<>();

        @Override
        protected void onQrScanned(String qrData) {
            scanned.add(qrData);
        }

        @Override
        protected void closeScreen(boolean fromHardware) {
            finish();
        }
    }

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.logIn(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void projectCodeReadByTheCameraReachesTheScreenOnce() throws Exception {
        ProjectScan scan = host.launch(ProjectScan.class, new Intent(host.app, ProjectScan.class));
        View noDevice = scan.findViewById(R.id.layout_no_device);
        assertEquals(View.VISIBLE, noDevice.getVisibility());

        scan.findViewById(R.id.action_provisioning).performClick();
        host.idle();
        BaseQrScannerFragment scanner = (BaseQrScannerFragment) scan.getSupportFragmentManager().findFragmentByTag("qr");
        assertNotNull("the camera is open", scanner);
        assertEquals(View.INVISIBLE, noDevice.getVisibility());

        String project = "https://example.com/project?code=4kQ9";
        for (String code : QrFrames.read(QrFrames.qrCode(project, 0), 0)) {
            scanner.onQrDetected(code);
        }
        // the same label seen again is not handed over twice
        for (String code : QrFrames.read(QrFrames.qrCode(project, 0), 0)) {
            scanner.onQrDetected(code);
        }
        host.idle();
        assertEquals(java.util.Collections.singletonList(project), scan.scanned);

        // back closes the camera first, then the screen
        scan.onBackPressed();
        host.idle();
        assertNull(scan.getSupportFragmentManager().findFragmentByTag("qr"));
        assertEquals(View.VISIBLE, noDevice.getVisibility());
        scan.onBackPressed();
        assertEquals(true, scan.isFinishing());
    }
}
