/*
 * Drives the QR set-up path under Robolectric with the resource boolean wifi_provisioning forced
 * off by the shadow below. setUp logs in from the launcher, checks that the empty project shows
 * the QR how-to prompt, taps the add-device action and takes the QR activity it starts. One test
 * passes a label code through the scanner fragment, then checks the server profile and the result
 * handed back to the project screen. The other backs out of the camera and checks that nothing was
 * stored. Each test gets its own host, started in setUp and closed in tearDown.
 */
package cc.zenbefen.export.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.fragment.camera.BaseQrScannerFragment;
import com.zenbefen.android.fragment.camera.QrFrames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Setting a device up by the QR code on its label, in a build without WiFi provisioning: the
 * project screen's "Add new device" opens the app's QR screen with the camera; the camera's frame
 * goes through the app's analyzer into the scanner, whose code the server (the stand-in of
 * stubs/server) gives to the project's device, and the screen reports back to the project screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = QrProvisioningActivityTest.BuildWithoutWifiProvisioning.class)
public class QrProvisioningActivityTest {

    /** The build switch res/values/bools.xml wifi_provisioning, as a QR build sets it: off. */
    @Implements(Resources.class)
    public static class BuildWithoutWifiProvisioning extends ShadowResources {
        /**
         * Injected with the Resources instance this shadow sits on, so the reflector can reach its
         * real getBoolean.
         */
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // The && short-circuits: for R.bool.wifi_provisioning it yields false without reading
            // resources. Any other id is answered by the real implementation, so a bool declared
            // true elsewhere still reads true.
            return id != R.bool.wifi_provisioning && reflector(ResourcesReflector.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }

    private AppHost host;
    private ProjectActivity project;
    private cc.zenbefen.appexport.activity.QrProvisioningActivity scan;

    @Before
    public void setUp() throws Exception {
        // qr-user.json is read from this test class's package resources and handed to start as a
        // UTF-8 reader.
        host = AppHost.start(new InputStreamReader(getClass().getResourceAsStream("qr-user.json"), StandardCharsets.UTF_8));
        // The camera permission is granted on the app's shadow before the QR screen is opened, so
        // that screen starts with it already held.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        project = host.logInFromLauncher(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
        View addDevice = project.findViewById(R.id.action_provisioning);
        // The view is looked up once and then polled with isShown, which is true only when it and
        // all its ancestors are visible.
        host.waitFor("the add device prompt", () -> addDevice.isShown());
        // This prompt text shows that the forced-off wifi_provisioning value reached the project
        // screen.
        assertEquals(project.getString(R.string.prompt_no_devices_howto_qr),
                ((TextView) project.findViewById(R.id.prompt_no_device)).getText().toString());

        addDevice.performClick();
        // The activity that the click started from the project screen is taken as the QR screen.
        scan = host.follow(project, cc.zenbefen.appexport.activity.QrProvisioningActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void codeReadFromTheLabelSetsTheDeviceUp() throws Exception {
        // The scanner lives under the tag "qr"; null here means the screen added no camera
        // fragment.
        BaseQrScannerFragment scanner = (BaseQrScannerFragment) scan.getSupportFragmentManager().findFragmentByTag("qr");
        assertNotNull("the camera is open", scanner);

        // Every string that QrFrames reads back from the label-code-3 frame goes to onQrDetected;
        // the checks below only need the code to arrive.
        for (String code : QrFrames.read(QrFrames.qrCode("label-code-3", 0), 0)) {
            scanner.onQrDetected(code);
        }
        // Removal of the "qr" fragment marks the move on to the device list, so the wait ends only
        // when the tag no longer resolves.
        host.waitFor("the device list", () -> scan.getSupportFragmentManager().findFragmentByTag("qr") == null);
        // A plain substring check on the profile JSON; it passes for any device entry holding this
        // token.
        assertTrue(host.server.getProfileJson(AppHost.DEMO_EMAIL).contains("\"token\":\"label-code-3\""));
        assertEquals(host.app.getString(R.string.alert_setuped_device_success), message());

        // The primary action closes the screen with RESULT_OK, and the project screen then shows
        // its device layout instead of the empty one.
        scan.findViewById(R.id.action_primary).performClick();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        host.back(scan, project);
        assertEquals(View.VISIBLE, project.findViewById(R.id.layout_coordinator).getVisibility());
        assertEquals(View.GONE, project.findViewById(R.id.layout_no_device).getVisibility());
    }

    @Test
    public void backFromTheCameraClosesTheScreenWithNothingSetUp() {
        scan.onBackPressed();

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        // No "token" key at all may appear, not just no label-code-3.
        assertFalse(host.server.getProfileJson(AppHost.DEMO_EMAIL).contains("\"token\""));
        host.back(scan, project);
        // The empty-project layout stays visible because no device was added.
        assertEquals(View.VISIBLE, project.findViewById(R.id.layout_no_device).getVisibility());
    }

    private String message() {
        return ((TextView) scan.findViewById(R.id.message)).getText().toString();
    }
}
