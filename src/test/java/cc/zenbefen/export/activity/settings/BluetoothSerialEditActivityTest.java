package cc.zenbefen.export.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.zenbefen.android.jobs.Workshop;
import com.zenbefen.android.model.widget.other.BluetoothSerial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import app.ui.ids.ViewIds;
import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.activity.ProjectActivity;

/**
 * The Shed project's serial widget settings, opened from its dashboard after log-in from the
 * launcher: a classic discovery lists the boards the adapter finds, one is picked and kept with
 * the widget and on the server. Robolectric's adapter stands in; the test sends the discovery
 * broadcasts that Android sends.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothSerialEditActivityTest {

    private AppHost host;
    private ProjectActivity project;

    @Before
    public void setUp() throws Exception {
        host = Workshop.start();
        project = host.logInFromLauncher(Workshop.SHED_EMAIL, AppHost.DEMO_PASSWORD);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void discoveryListsFoundBoardsAndThePickedOneIsKept() {
        BluetoothSerial widget = (BluetoothSerial) Workshop.project(Workshop.SHED_ID).getWidget(Workshop.SHED_SERIAL_WIDGET_ID);
        // The user taps the serial widget on Shed's dashboard.
        host.widgetView(project, widget).performClick();
        BluetoothSerialEditActivity screen = host.follow(project, BluetoothSerialEditActivity.class);

        screen.findViewById(ViewIds.button_bluetooth_connect).performClick();
        host.idle();
        DialogFragment scan = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("bluetooth_scan");
        assertNotNull(scan);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(adapter.isDiscovering());

        // What Android broadcasts while it discovers.
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        found("98:D3:31:F5:12:34", "HC-05");
        found("98:D3:31:F5:12:35", "HC-06");
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        host.idle();
        String shown = AppHost.describe(scan.getDialog());
        assertTrue(shown, shown.contains("HC-05"));
        assertTrue(shown, shown.contains("HC-06"));

        // The first board is taken with the dialog's done action; the scan stops with the dialog.
        scan.getDialog().getWindow().getDecorView().findViewById(ViewIds.action_close).performClick();
        host.idle();
        assertEquals("98:D3:31:F5:12:34", widget.getName());
        assertFalse(adapter.isDiscovering());

        screen.onBackPressed();
        host.waitFor("the board on the server", () -> "98:D3:31:F5:12:34".equals(
                Workshop.serverName(host, Workshop.SHED_EMAIL, Workshop.SHED_SERIAL_WIDGET_ID)));
    }

    //---------------------------------------------------------------------------------------------

    private void found(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_NAME, name);
        intent.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
        host.app.sendBroadcast(intent);
        host.idle();
    }
}
