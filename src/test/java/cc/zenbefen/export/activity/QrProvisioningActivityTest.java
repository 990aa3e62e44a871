package cc.zenbefen.export.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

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

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Setting a device up by the QR code on its label: the camera's frame goes through the app's
 * analyzer into the scanner, whose code the server (the stand-in of stubs/server) gives to the
 * project's device. The screen is abstract in the app; a small subclass here closes it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QrProvisioningActivityTest {

    /** The screen as an app subclasses it: closing reports whether a device was set up. */
    public static class ScanToSetUp extends QrProvisioningActivity {
        Boolean closedProvisioned;

        @Override
        protected void closeProvisioning(boolean wasProvisioned) {
            closedProvisioned = wasProvisioned;
            finish();
        }
    }

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start(new InputStreamReader(getClass().getResourceAsStream("qr-user.json"), StandardCharsets.UTF_8));
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.logIn(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void codeReadFromTheLabelSetsTheDeviceUp() throws Exception {
        ScanToSetUp scan = host.launch(ScanToSetUp.class, new Intent(host.app, ScanToSetUp.class).putExtra("projectId", 1));
        assertEquals(host.app.getString(R.string.prompt_setup_device_via_qr), message(scan));

        scan.findViewById(R.id.action_primary).performClick();
        host.idle();
        BaseQrScannerFragment scanner = (BaseQrScannerFragment) scan.getSupportFragmentManager().findFragmentByTag("qr");
        assertNotNull("the camera is open", scanner);

        for (String code : QrFrames.read(QrFrames.qrCode("label-code-3", 0), 0)) {
            scanner.onQrDetected(code);
        }
        host.waitFor("the device list", () -> scan.getSupportFragmentManager().findFragmentByTag("qr") == null);
        assertTrue(host.server.getProfileJson(AppHost.DEMO_EMAIL).contains("\"token\":\"label-code-3\""));
        assertEquals(host.app.getString(R.string.alert_setuped_device_success), message(scan));

        scan.findViewById(R.id.action_primary).performClick();
        assertEquals(Boolean.TRUE, scan.closedProvisioned);
    }

    @Test
    public void backFromTheCameraReturnsToThePromptWithNothingSetUp() {
        ScanToSetUp scan = host.launch(ScanToSetUp.class, new Intent(host.app, ScanToSetUp.class).putExtra("projectId", 1));
        scan.findViewById(R.id.action_primary).performClick();
        host.idle();

        scan.onBackPressed();
        host.idle();
        assertEquals(null, scan.getSupportFragmentManager().findFragmentByTag("qr"));
        assertEquals(host.app.getString(R.string.prompt_setup_device_via_qr), message(scan));
        assertFalse(host.server.getProfileJson(AppHost.DEMO_EMAIL).contains("\"token\""));

        scan.onBackPressed();
        assertEquals(Boolean.FALSE, scan.closedProvisioned);
    }

    private static String message(ScanToSetUp scan) {
        return ((TextView) scan.findViewById(R.id.message)).getText().toString();
    }
}
