package cc.zenbefen.export.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenbefen.android.communication.ble.DfRobotConnection;
import com.zenbefen.android.communication.bluetooth.ble.connection.gatt.GattListener;
import com.zenbefen.android.jobs.Workshop;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.other.Bluetooth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.ids.ViewIds;
import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.activity.ProjectActivity;

/**
 * The Garden project's BLE board through the Bluetooth widget's settings screen, opened from its
 * dashboard after log-in from the launcher: a scan that reads the boards' advertising, the board picked from the list and kept, the GATT connection
 * to its UART service, and the app's messages written to it and read from it. Robolectric's
 * adapter, LE scanner, devices and GATT stand in; the test plays the board.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothEditActivityTest {

    private static final String BOARD = "C4:4F:33:12:AB:01";
    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_RX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_TX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private AppHost host;
    private BluetoothEditActivity screen;
    private Bluetooth widget;
    /** What the app wrote to the board, frame by frame. */
    private final List<byte[]> written = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = Workshop.start();
        ProjectActivity project = host.logInFromLauncher(Workshop.GARDEN_EMAIL, AppHost.DEMO_PASSWORD);
        widget = (Bluetooth) Workshop.project(Workshop.GARDEN_ID).getWidget(Workshop.BLE_WIDGET_ID);
        // The user taps the Bluetooth widget on Garden's dashboard.
        host.widgetView(project, widget).performClick();
        screen = host.follow(project, BluetoothEditActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void bleScanListsUartBoardsConnectsThroughGattAndCarriesMessages() throws Exception {
        DialogFragment scan = startScan();

        // Two boards advertise: one offers the UART service, the other only a heart rate service.
        advertise(BOARD, "Garden Nano", uuid128(UART));
        advertise("C4:4F:33:12:AB:02", "Pulse", new byte[]{0x03, 0x03, 0x0d, 0x18});
        String shown = AppHost.describe(scan.getDialog());
        assertTrue(shown, shown.contains("Garden Nano"));
        assertFalse(shown, shown.contains("Pulse"));

        // Picked, the board is connected to through GATT.
        pick(scan);
        BluetoothGatt gatt = gattOf(BOARD);
        BluetoothGattCharacteristic rx = offerUart(gatt);
        shadowOf(device(BOARD)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        host.idle();

        // The app logs in to the board with the project's BLE token, and the board accepts.
        byte[] login = nextWrite(29, null);
        assertEquals("ble-token", bodyOf(login));
        notifyApp(gatt, rx, frame(0, idOf(login), 200, null));
        TextView connected = screen.findViewById(ViewIds.connected_text);
        host.waitFor("the connected board", () -> connected.getText().toString().contains("Garden Nano"));
        assertEquals(BOARD, widget.getName());

        // Written: a press on the pump button.
        Project project = Workshop.project(Workshop.GARDEN_ID);
        OnePinWidget pump = (OnePinWidget) project.getWidget(Workshop.GARDEN_BUTTON_ID);
        Workshop.binder(host).sendAction(WriteValueAction.obtain(pump, "1", Workshop.GARDEN_ID));
        // The board may also get the app's timed reads of the display's pin meanwhile.
        assertNotNull(nextWrite(20, "vw\u00001\u00001"));

        // Read: the board's moisture value, notified on its rx characteristic.
        OnePinWidget moisture = (OnePinWidget) project.getWidget(Workshop.GARDEN_DISPLAY_ID);
        notifyApp(gatt, rx, frame(20, 9, -1, "vw\u00002\u000061"));
        host.waitFor("the board's value", () -> "61".equals(moisture.getValue()));

        // Leaving the screen keeps the board with the widget, on the server too.
        screen.onBackPressed();
        host.waitFor("the board on the server",
                () -> BOARD.equals(Workshop.serverName(host, Workshop.GARDEN_EMAIL, Workshop.BLE_WIDGET_ID)));
    }

    @Test
    public void boardWithoutAKnownServiceFailsTheConnection() throws Exception {
        DialogFragment scan = startScan();
        advertise(BOARD, "Garden Nano", uuid128(UART));
        pick(scan);

        BluetoothGatt gatt = gattOf(BOARD);
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(device(BOARD)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        host.idle();

        TextView error = screen.findViewById(ViewIds.text_error);
        host.waitFor("the error", () -> error.getVisibility() == View.VISIBLE);
        assertNull(widget.getName());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.button_bluetooth_connect).getVisibility());
    }

    //---------------------------------------------------------------------------------------------

    private static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Taps connect on the screen and returns the scan dialog it opens, scanning. */
    private DialogFragment startScan() {
        screen.findViewById(ViewIds.button_bluetooth_connect).performClick();
        host.idle();
        DialogFragment scan = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("bluetooth_scan");
        assertNotNull(scan);
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // The app listens to its board through this connection, as the screen does.
        DfRobotConnection connection = (DfRobotConnection) Workshop.binder(host).getBleTransport(Workshop.project(Workshop.GARDEN_ID));
        connection.addGattListener(new GattListener() {
            @Override
            public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            }

            @Override
            public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
            }

            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onCharacteristicWritten(BluetoothGattCharacteristic characteristic) {
                written.add(characteristic.getValue().clone());
            }
        });
        return scan;
    }

    /** Takes the board shown first, with the dialog's done action. */
    private void pick(DialogFragment scan) {
        Dialog dialog = scan.getDialog();
        dialog.getWindow().getDecorView().findViewById(ViewIds.action_close).performClick();
        host.idle();
    }

    /**
     * A board's advertising, reported to the running scans as Android reports it. (Robolectric's
     * LE scanner hands its stored results only to scans with a non-empty filter list; an empty
     * list, which the app passes, means no filtering on Android.)
     */
    private void advertise(String address, String name, byte[] services) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer record = ByteBuffer.allocate(3 + services.length + 2 + nameBytes.length);
        record.put(new byte[]{0x02, 0x01, 0x06}).put(services)
                .put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        // Android keeps an advertised name as the device's name.
        shadowOf(device(address)).setName(name);
        ScanResult result = new ScanResult(device(address), ScanRecord.parseFromBytes(record.array()), -55, 0L);
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        host.idle();
    }

    /** A complete 128-bit service UUID list with one UUID, least significant byte first. */
    private static byte[] uuid128(UUID uuid) {
        ByteBuffer bytes = ByteBuffer.allocate(18);
        bytes.put((byte) 17).put((byte) 0x07);
        ByteBuffer little = ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        little.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        bytes.put(little.array());
        return bytes.array();
    }

    private static BluetoothGatt gattOf(String address) {
        List<BluetoothGatt> gatts = shadowOf(device(address)).getBluetoothGatts();
        assertFalse("the app opened no GATT connection", gatts.isEmpty());
        return gatts.get(gatts.size() - 1);
    }

    /** Gives the board a UART service: tx to write to, rx that notifies. Returns rx. */
    private static BluetoothGattCharacteristic offerUart(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UART_TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UART_RX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        shadowOf(gatt).addDiscoverableService(service);
        return rx;
    }

    /**
     * Runs the app (its clock too) until it has written a frame with this command, and this body
     * unless it is null.
     */
    private byte[] nextWrite(int command, String body) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            host.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (byte[] frame : written) {
                if ((frame[0] & 0xFF) == command && (body == null || body.equals(bodyOf(frame)))) {
                    written.remove(frame);
                    return frame;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app wrote no frame " + command + " " + body + " to the board");
    }

    private static int idOf(byte[] frame) {
        return ByteBuffer.wrap(frame).getShort(1) & 0xFFFF;
    }

    private static String bodyOf(byte[] frame) {
        int length = ByteBuffer.wrap(frame).getShort(3) & 0xFFFF;
        return new String(frame, 5, length, StandardCharsets.UTF_8);
    }

    /** A frame in the app's 5-byte framing: with a body, or with a status code in its place. */
    private static byte[] frame(int command, int id, int status, String body) {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(5 + bytes.length);
        frame.put((byte) command).putShort((short) id).putShort((short) (body == null ? status : bytes.length)).put(bytes);
        return frame.array();
    }

    /** The board notifies the app on its rx characteristic. */
    private void notifyApp(BluetoothGatt gatt, BluetoothGattCharacteristic rx, byte[] value) {
        rx.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rx);
        host.idle();
    }
}
