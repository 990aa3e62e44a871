package com.zenbefen.android.communication.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.jobs.SerialBoard;
import com.zenbefen.android.jobs.Workshop;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.OnePinWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cc.zenbefen.appexport.AppHost;

/**
 * The Workshop project's classic Bluetooth link, which the app opens to the board named by its
 * serial widget once the project is loaded: the app logs in to the board with the project's
 * Bluetooth token, its pin writes reach the board and the board's values reach the widgets.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BluetoothCommunicatorTest {

    private AppHost host;
    private SerialBoard board;
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = Workshop.logIn();
        Workshop.binder(host).addListener(new CommunicationService.OnServerResponseListener() {
            @Override
            public void onConnectionChanged(boolean isConnected) {
            }

            @Override
            public void onServerResponse(ServerResponse response) {
            }

            @Override
            public void onServerError(int transportId, int transportKind, int code) {
                statuses.add(code);
            }
        });
        board = SerialBoard.at(Workshop.WORKSHOP_BOARD);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void classicLinkCarriesTheAppsMessagesBothWays() throws Exception {
        SerialBoard.Frame login = board.next(host, 29, null);
        assertEquals("bt-token", login.body);
        board.reply(login.id, 200);
        host.waitFor("the link's login", () -> statuses.contains(3002));

        Project project = Workshop.project(Workshop.WORKSHOP_ID);
        BluetoothCommunicator link = Workshop.binder(host).getBluetoothTransport(project);
        assertTrue(link.isConnected());

        // A press on the lamp button goes to the board as a pin write.
        OnePinWidget button = (OnePinWidget) project.getWidget(Workshop.WORKSHOP_BUTTON_ID);
        Workshop.binder(host).sendAction(WriteValueAction.obtain(button, "1", Workshop.WORKSHOP_ID));
        // The board may also get the app's timed reads of the display's pin meanwhile.
        assertNotNull(board.next(host, 20, "vw\u00001\u00001"));

        // A value the board sends lands on the widget of its pin.
        OnePinWidget display = (OnePinWidget) project.getWidget(Workshop.WORKSHOP_DISPLAY_ID);
        board.send(20, 7, "vw\u00002\u000023.5");
        host.waitFor("the board's value", () -> "23.5".equals(display.getValue()));
        // The app forwards it to the server, which keeps it for the board's pin.
        host.waitFor("the value at the server", () -> "23.5".equals(
                host.server.getPinValue(AppHost.DEMO_EMAIL, Workshop.WORKSHOP_ID, 0, 'v', 2)));
    }

    @Test
    public void boardThatRefusesTheTokenEndsTheLinkWithoutRetrying() throws Exception {
        SerialBoard.Frame login = board.next(host, 29, null);
        board.reply(login.id, 3);

        host.waitFor("the refusal", () -> statuses.contains(3009));
        BluetoothCommunicator link = Workshop.binder(host).getBluetoothTransport(Workshop.project(Workshop.WORKSHOP_ID));
        host.waitFor("the link closed", () -> !link.isConnected());
        assertFalse(link.running);

        // A refused login is final: no restart, so no second login, comes later.
        board.drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        host.idle();
        List<SerialBoard.Frame> later = board.drain();
        assertTrue(String.valueOf(later), later.isEmpty());
        assertFalse(statuses.contains(3001));
    }
}
