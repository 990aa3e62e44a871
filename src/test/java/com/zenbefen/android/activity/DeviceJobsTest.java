/*
 * Drives device screens and dashboard tiles end to end against a local test server that is seeded
 * with users from device-jobs.json. Each test first points the app's stored server at that
 * server's port. It then logs in by starting CommunicationService with the LOGIN action and routes
 * every bindService for that service to its one binder, so the screens and the test share a
 * connection. Screens run through ActivityControllers kept in one list, which tearDown and
 * pauseAll walk. Results are read both from the shared UserProfile.INSTANCE and from the server's
 * profile JSON, parsed anew with Gson on each check. waitFor pumps the main looper until the
 * asynchronous server traffic has landed.
 */
package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.picker.SortDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.views.devicetiles.TileLayout;
import com.zenbefen.android.widget.dashboard.views.devicetiles.TilesRecyclerView;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The device jobs, as a user does them against the stand-in server (device-jobs.json): the device
 * tiles of the dashboard, a button and a dimmer tile, a tile's own dashboard, the device screen
 * and its meta fields, deleting a device, erasing its data and the device selector.
 *
 * Native graphics: the dashboard and the tiles fit their text sizes to real font metrics.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest {

    /**
     * Credentials of the seeded user; they must match an account in device-jobs.json or the login
     * never yields the profile that setUp waits for.
     */
    private static final String EMAIL = "demo@example.com";
    private static final String PASSWORD = "demo12345";

    /**
     * Ids as seeded in device-jobs.json: SENSOR_ID, SWITCH_ID and DIMMER_ID are device ids, and
     * TILES_ID, SELECTOR_ID and LEVEL_ID are widget ids within project PROJECT_ID.
     */
    private static final int PROJECT_ID = 1;
    private static final int SENSOR_ID = 1;
    private static final int SWITCH_ID = 2;
    private static final int DIMMER_ID = 3;
    private static final int TILES_ID = 10;
    private static final int SELECTOR_ID = 20;
    private static final int LEVEL_ID = 21;

    private StandInServer server;
    private BaseApplication app;
    private ServiceController<CommunicationService> service;
    private CommunicationService.CommunicationBinder binder;
    /**
     * Every controller started through start or openDashboard, in start order; tearDown destroys
     * them all and pauseAll pauses them all.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.trustStandInCa();
        // Port 0 lets the system choose a free port; getPort reports the one actually bound, which
        // is then saved as the app's server.
        server = StandInServer.start(0);
        server.addUsers(new InputStreamReader(
                DeviceJobsTest.class.getResourceAsStream("device-jobs.json"), StandardCharsets.UTF_8));

        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Grants INTERNET and ACCESS_NETWORK_STATE on the Robolectric application, so permission
        // checks for them succeed.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Must run before the User is built below, since app.storage.getServer() reads back this
        // host and port.
        app.storage.saveServer(false, server.getHost(), server.getPort());

        // Logged in as the login screen leaves it: the stored user and the started service, which
        // the screens bind to.
        app.updateUser(new User(EMAIL, PASSWORD, true, app.storage.getServer()));
        Intent login = new Intent(app, CommunicationService.class);
        login.setAction("com.zenbefen.android.service.LOGIN");
        // create then startCommand delivers the LOGIN intent with flags 0 and start id 1, as a
        // real start would.
        service = Robolectric.buildService(CommunicationService.class, login).create().startCommand(0, 1);
        binder = (CommunicationService.CommunicationBinder) service.get().onBind(new Intent(app, CommunicationService.class));
        // Without this registration a screen's bindService would not reach the running service;
        // with it, every bind gets this same binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), binder);

        // Login finishes asynchronously, so the test cannot go on until project PROJECT_ID shows
        // up in the profile.
        waitFor("profile", () -> UserProfile.INSTANCE.getProjectById(PROJECT_ID) != null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : activities) {
            try {
                // Already finished screens can throw on these steps; the catch lets teardown go on
                // to the rest.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // The service and server go only after every screen is destroyed, then the static profile
        // is cleared so no test sees the previous test's projects.
        service.destroy();
        server.close();
        UserProfile.INSTANCE.clear();
    }

    //---------------------------------------------------------------------------------------------
    // Device tiles

    @Test
    public void tilesListServerDevicesWithTheirValuesSortedAsChosen() throws Exception {
        activate();
        // Pin 5 of the sensor gets 21.5 from the server side; the wait below proves it reached the
        // tile's split pin in the model.
        server.sendValue(EMAIL, PROJECT_ID, SENSOR_ID, 'v', 5, "21.5");
        waitFor("relayed value", () -> "21.5".equals(tiles().getTileByDeviceId(SENSOR_ID).getSplitPin().getValue()));

        Activity dashboard = openDashboard();
        TilesRecyclerView tilesView = dashboard.findViewById(ViewIds.tiles);
        // tileNames measures and lays out on each poll, so the count grows as the adapter binds
        // the tiles.
        waitFor("three tiles", () -> tileNames(tilesView).size() == 3);

        // The server's device list, asked for by the dashboard, marks the tiles online.
        waitFor("tiles online", () -> tiles().getTiles().stream().allMatch(tile -> tile.isOnline()));

        // The widget's sort type (device name, ascending) orders the tiles.
        assertEquals(List.of("Attic dimmer", "Bedroom switch", "Kitchen sensor"), tileNames(tilesView));
        // Shown with the page template's two fraction digits.
        assertEquals("21.50", ((TextView) tileOf(tilesView, "Kitchen sensor").findViewById(ViewIds.value)).getText().toString());

        // Descending, chosen in the sort picker, reorders the tiles and is saved on the server.
        SortDialog.newInstance(tiles()).show(((AppCompatActivity) dashboard).getSupportFragmentManager(), "sort");
        // Position 1 of the sort wheel is descending: ascending Attic, Bedroom, Kitchen then
        // reverses to Kitchen, Bedroom, Attic.
        pick(((AppCompatActivity) dashboard).getSupportFragmentManager(), "sort", 1);
        // Only the first name is polled; the next line then checks the whole order once it has
        // flipped.
        waitFor("descending tiles", () -> tileNames(tilesView).get(0).equals("Kitchen sensor"));
        assertEquals(List.of("Kitchen sensor", "Bedroom switch", "Attic dimmer"), tileNames(tilesView));
        // storedWidget parses the server's profile afresh, so this passes only after the new sort
        // type has been sent and stored.
        waitFor("stored sort", () -> "DEVICE_NAME_DESC".equals(storedWidget(TILES_ID).get("sortType").getAsString()));
    }

    @Test
    public void buttonAndDimmerTilesWriteTheirPins() throws Exception {
        activate();
        Activity dashboard = openDashboard();
        TilesRecyclerView tilesView = dashboard.findViewById(ViewIds.tiles);
        waitFor("three tiles", () -> tileNames(tilesView).size() == 3);

        // A tap on the button tile turns it on: its pin gets the pin's max.
        tap(tilesView, tileOf(tilesView, "Bedroom switch"));
        // The server keeps pin values as strings, so the switch's max is compared as "1".
        waitFor("switch write", () -> "1".equals(server.getPinValue(EMAIL, PROJECT_ID, SWITCH_ID, 'v', 1)));

        // A tap on a dimmer tile with button interaction takes it from min to max.
        tap(tilesView, tileOf(tilesView, "Attic dimmer"));
        // Waits for any value first, because the exact text of the dimmer's max may vary.
        waitFor("dimmer write", () -> server.getPinValue(EMAIL, PROJECT_ID, DIMMER_ID, 'v', 2) != null);
        // Parsing to float accepts either "255" or "255.0"; the zero delta still demands exactly
        // 255.
        assertEquals(255f, Float.parseFloat(server.getPinValue(EMAIL, PROJECT_ID, DIMMER_ID, 'v', 2)), 0f);
    }

    @Test
    public void pushModeButtonTileReleasesItsPin() throws Exception {
        activate();
        ((ButtonTileTemplate) tiles().getTemplateById(200)).setPushMode(true);
        Activity dashboard = openDashboard();
        TilesRecyclerView tilesView = dashboard.findViewById(ViewIds.tiles);
        waitFor("three tiles", () -> tileNames(tilesView).size() == 3);

        // Pressed (max) and released (min) 50 ms later: the pin ends at min.
        tap(tilesView, tileOf(tilesView, "Bedroom switch"));
        // Moves the paused main looper's clock 100 ms ahead, past the 50 ms release; waitFor's
        // idle alone runs only tasks already due.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitFor("release write", () -> "0".equals(server.getPinValue(EMAIL, PROJECT_ID, SWITCH_ID, 'v', 1)));
    }

    @Test
    public void openingATileShowsThatDevicesOwnDashboard() throws Exception {
        activate();
        // Sent before the dashboard opens; the check below uses a later value, 23, to prove live
        // updates reach the tile's screen.
        server.sendValue(EMAIL, PROJECT_ID, SENSOR_ID, 'v', 5, "19");
        Activity dashboard = openDashboard();
        TilesRecyclerView tilesView = dashboard.findViewById(ViewIds.tiles);
        waitFor("three tiles", () -> tileNames(tilesView).size() == 3);

        tap(tilesView, tileOf(tilesView, "Kitchen sensor"));
        // Robolectric records startActivity instead of launching, so the recorded intent is
        // started by hand with start.
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull("the tile opens a screen", opened);
        Activity tileScreen = start(opened);

        // Titled with the device, showing the template's display for that device's pin.
        assertEquals("Kitchen sensor", tileScreen.getTitle().toString());
        DashboardLayout layout = tileScreen.findViewById(ViewIds.layout_dashboard);
        // Widget 101 is the template's display, copied onto this tile's dashboard.
        OnePinWidget display = (OnePinWidget) layout.getWidgetById(101);
        assertNotNull(display);
        // The copied display must target the tapped device, not the template's own target.
        assertEquals(SENSOR_ID, display.getTargetId());
        server.sendValue(EMAIL, PROJECT_ID, SENSOR_ID, 'v', 5, "23");
        waitFor("device value on its dashboard", () -> "23".equals(display.getValue()));
    }

    @Test
    public void tileScreenOfADeviceWithoutTileCloses() throws Exception {
        // Tile 99 does not exist in the seeded widget, so the screen finishes itself while it is
        // created, and setup still returns it.
        Intent intent = new Intent(app, DeviceTileActivity.class);
        intent.putExtra("id", PROJECT_ID);
        intent.putExtra("widget_id", TILES_ID);
        intent.putExtra("tile_id", 99);
        assertTrue(start(intent).isFinishing());
    }

    //---------------------------------------------------------------------------------------------
    // Device screen and meta fields

    @Test
    public void deviceScreenShowsInfoAndSavesARename() throws Exception {
        // createIntent takes an AbstractActivity as its first argument, which hostActivity
        // supplies.
        Activity screen = start(DeviceActivity.createIntent(hostActivity(), PROJECT_ID, SENSOR_ID, true, true));

        EditText name = screen.findViewById(ViewIds.edit_name);
        assertEquals("Kitchen sensor", name.getText().toString());
        assertEquals("0.6.1", ((TextView) screen.findViewById(ViewIds.firmware)).getText().toString());

        // A new name leaves with the screen, through the device's name field.
        name.setText("Pantry sensor");
        screen.onBackPressed();
        // Pauses every started screen, as leaving them would, and then idles before the server is
        // polled.
        pauseAll();
        waitFor("renamed on the server", () -> "Pantry sensor".equals(storedDevice(SENSOR_ID).get("name").getAsString()));
        // The device's name field (meta field 1) carries the new name as well as the device
        // itself.
        assertEquals("Pantry sensor", storedMetaField(SENSOR_ID, 1).get("value").getAsString());
    }

    @Test
    public void renameOfADeviceWithoutNameFieldSendsTheWholeDevice() throws Exception {
        // The switch is used here because the test's subject is a device without a name field.
        Activity screen = start(DeviceActivity.createIntent(hostActivity(), PROJECT_ID, SWITCH_ID, true, true));
        ((EditText) screen.findViewById(ViewIds.edit_name)).setText("Hall switch");
        screen.onBackPressed();
        pauseAll();
        waitFor("renamed on the server", () -> "Hall switch".equals(storedDevice(SWITCH_ID).get("name").getAsString()));
        // The server's connection state is its own.
        assertEquals("ONLINE", storedDevice(SWITCH_ID).get("status").getAsString());
    }

    @Test
    public void unknownFieldOrDeviceClosesTheEditScreen() throws Exception {
        // Field 42 does not exist on the sensor.
        Activity screen = start(DeviceMetaFieldEditActivity.createIntent(app, PROJECT_ID, SENSOR_ID, 42));
        assertTrue(screen.isFinishing());
        // Device 77 does not exist in the project, while field 2 is a real field id.
        screen = start(DeviceMetaFieldEditActivity.createIntent(app, PROJECT_ID, 77, 2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editedTextFieldIsSavedToTheServer() throws Exception {
        Activity screen = start(DeviceMetaFieldEditActivity.createIntent(app, PROJECT_ID, SENSOR_ID, 2));
        EditText edit = screen.findViewById(ViewIds.edit);
        assertEquals("Kitchen", edit.getText().toString());

        edit.setText("Garage");
        screen.onBackPressed();
        waitFor("stored text", () -> "Garage".equals(storedMetaField(SENSOR_ID, 2).get("value").getAsString()));
        // The local model holds the edit too, not only the server.
        assertEquals("Garage", project().getDevice(SENSOR_ID).getMetaField(2).getAsText(false));
    }

    @Test
    public void editedNumberFieldIsSavedToTheServer() throws Exception {
        Activity screen = start(DeviceMetaFieldEditActivity.createIntent(app, PROJECT_ID, SENSOR_ID, 3));

        // The plus button steps the value by the field's step.
        screen.findViewById(ViewIds.button_plus).performClick();
        screen.onBackPressed();
        // One press of the plus button must turn field 3's seeded value into 45 with the field's
        // step; changing either in device-jobs.json changes this number.
        waitFor("stored number", () -> storedMetaField(SENSOR_ID, 3).get("value").getAsFloat() == 45f);
    }

    @Test
    public void editedContactFieldIsSavedToTheServer() throws Exception {
        Activity screen = start(DeviceMetaFieldEditActivity.createIntent(app, PROJECT_ID, SENSOR_ID, 4));

        // Only the enabled parts are shown.
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.edit_first_name).getVisibility());
        // edit_city is the part of field 4 that is not enabled, so it stays GONE.
        assertEquals(View.GONE, screen.findViewById(ViewIds.edit_city).getVisibility());

        ((EditText) screen.findViewById(ViewIds.edit_phone)).setText("555-0199");
        screen.onBackPressed();
        waitFor("stored contact", () -> "555-0199".equals(storedMetaField(SENSOR_ID, 4).get("phone").getAsString()));
        // The unedited first-name part is sent along unchanged with the new phone.
        assertEquals("Ann", storedMetaField(SENSOR_ID, 4).get("firstName").getAsString());
    }

    @Test
    public void unchangedFieldIsNotSent() throws Exception {
        Activity screen = start(DeviceMetaFieldEditActivity.createIntent(app, PROJECT_ID, SENSOR_ID, 2));
        screen.onBackPressed();
        // A rename sent afterwards arrives, so anything sent before it would have too.
        Activity device = start(DeviceActivity.createIntent(hostActivity(), PROJECT_ID, SENSOR_ID, true, true));
        ((EditText) device.findViewById(ViewIds.edit_name)).setText("Marker");
        device.onBackPressed();
        pauseAll();
        waitFor("marker rename", () -> "Marker".equals(storedDevice(SENSOR_ID).get("name").getAsString()));
        // Still the seeded value, so backing out of the unchanged text field sent nothing.
        assertEquals("Kitchen", storedMetaField(SENSOR_ID, 2).get("value").getAsString());
    }

    @Test
    public void emptyRequiredFieldIsMarkedAndTheMarkClearsOnceFilled() throws Exception {
        // The review screen comes from the appexport package, so its list id comes from that
        // package's R.
        Activity review = start(cc.zenbefen.appexport.activity.DeviceSetupActivity.createReviewIntent(app, PROJECT_ID, SENSOR_ID));
        RecyclerView list = review.findViewById(cc.zenbefen.appexport.modelaiot.R.id.list_metafields);
        // Rows appear only once the adapter has bound and the list has been laid out during the
        // looper's idle.
        waitFor("meta field rows", () -> list.getChildCount() > 0);

        // The empty "Serial" text field fails its check and shows the alert.
        assertEquals(Boolean.FALSE, stateOfRow(list, "Serial"));
        // Room already holds the text "Kitchen", so its check passes and shows the checkmark.
        assertEquals(Boolean.TRUE, stateOfRow(list, "Room"));

        // Its row opens the field's editor; once filled and saved, the review shows it as done.
        rowWithText(list, "Serial").performClick();
        // The row click only records the editor's intent; start opens it.
        Activity edit = start(shadowOf(review).getNextStartedActivity());
        ((EditText) edit.findViewById(ViewIds.edit)).setText("SN-1");
        edit.onBackPressed();
        waitFor("stored serial", () -> "SN-1".equals(storedMetaField(SENSOR_ID, 5).get("value").getAsString()));
        // Pauses and resumes the review, as returning to it from the editor would; the wait then
        // expects the Serial row to flip to the checkmark.
        controllerOf(review).pause().resume();
        waitFor("serial marked done", () -> Boolean.TRUE.equals(stateOfRow(list, "Serial")));
    }

    @Test
    public void deviceReferenceFieldOffersTheOtherDevicesAndSavesTheChoice() throws Exception {
        Activity review = start(cc.zenbefen.appexport.activity.DeviceSetupActivity.createReviewIntent(app, PROJECT_ID, SENSOR_ID));
        RecyclerView list = review.findViewById(cc.zenbefen.appexport.modelaiot.R.id.list_metafields);
        waitFor("meta field rows", () -> list.getChildCount() > 0);
        rowWithText(list, "Paired with").performClick();
        AppCompatActivity edit = (AppCompatActivity) start(shadowOf(review).getNextStartedActivity());

        // The server's answer lists the project's other devices; the picker offers them.
        Fragment field = edit.getSupportFragmentManager().findFragmentById(ViewIds.layout_fr);
        // The reference field's device list arrives in a server answer, so it must be present
        // before the picker is opened.
        waitFor("referable devices", () -> ((DeviceReferenceMetaField) project().getDevice(SENSOR_ID).getMetaField(6)).getDevices() != null);
        edit.findViewById(ViewIds.action_reference).performClick();
        // The picker lives in the field fragment's child manager; position 1 is the device
        // asserted on the next line.
        pick(field.getChildFragmentManager(), "options", 1);
        assertEquals("Attic dimmer", ((TextView) edit.findViewById(ViewIds.action_reference)).getText().toString());

        edit.onBackPressed();
        // The stored reference holds the chosen device's id, here DIMMER_ID.
        waitFor("stored reference", () -> storedMetaField(SENSOR_ID, 6).get("selectedDeviceId").getAsInt() == DIMMER_ID);
    }

    //---------------------------------------------------------------------------------------------
    // Delete and erase

    @Test
    public void deleteRemovesTheDeviceOnlyAfterItsConfirmation() throws Exception {
        AppCompatActivity screen = (AppCompatActivity) start(DeviceActivity.createIntent(hostActivity(), PROJECT_ID, DIMMER_ID, true, true));

        screen.findViewById(ViewIds.button_delete).performClick();
        // Lets the confirmation dialog fragment commit, so findFragmentByTag can see it.
        idle();
        Fragment confirm = screen.getSupportFragmentManager().findFragmentByTag("confirm_delete_device");
        assertTrue(confirm instanceof ConfirmDialogFragment);
        // Nothing is deleted while the question is open.
        assertNotNull(storedDevice(DIMMER_ID));

        ((DeviceActivity) screen).onPositiveClick("confirm_delete_device");
        assertEquals(2, shadowOf(screen).getResultCode());
        waitFor("device gone from the server", () -> storedDevice(DIMMER_ID) == null);
        // Its tile and its place in the selector go with it.
        assertEquals(2, storedWidget(TILES_ID).getAsJsonArray("tiles").size());
        // JsonArray.contains compares elements by value, so a fresh JsonPrimitive of the id finds
        // a stored entry.
        assertFalse(storedWidget(SELECTOR_ID).getAsJsonArray("deviceIds").contains(new com.google.gson.JsonPrimitive(DIMMER_ID)));
    }

    @Test
    public void eraseAllDropsTheDevicesDataAfterConfirmation() throws Exception {
        activate();
        // Both devices get data first, so the test can show that only the chosen device's pin is
        // cleared.
        server.sendValue(EMAIL, PROJECT_ID, SENSOR_ID, 'v', 5, "20");
        server.sendValue(EMAIL, PROJECT_ID, SWITCH_ID, 'v', 1, "1");

        AppCompatActivity screen = (AppCompatActivity) start(EraseDeviceActivity.createIntent(app, PROJECT_ID, SENSOR_ID));
        assertEquals("Kitchen sensor", screen.getTitle().toString());
        RecyclerView list = screen.findViewById(ViewIds.list);

        // Cancelled: nothing is erased.
        row(list, 0).performClick();
        answer(screen, "erase_confirm", ViewIds.action_cancel);
        // After cancel the sensor's pin still holds "20" on the server.
        assertEquals("20", server.getPinValue(EMAIL, PROJECT_ID, SENSOR_ID, 'v', 5));

        row(list, 0).performClick();
        answer(screen, "erase_confirm", ViewIds.action_erase);
        // A pin is erased when the server has no value left for it, so getPinValue returns null.
        waitFor("sensor data erased", () -> server.getPinValue(EMAIL, PROJECT_ID, SENSOR_ID, 'v', 5) == null);
        // Other devices keep theirs.
        assertEquals("1", server.getPinValue(EMAIL, PROJECT_ID, SWITCH_ID, 'v', 1));
    }

    @Test
    public void eraseOfChosenStreamsKeepsTheOthers() throws Exception {
        activate();
        server.sendValue(EMAIL, PROJECT_ID, SENSOR_ID, 'v', 5, "20");
        server.sendValue(EMAIL, PROJECT_ID, SENSOR_ID, 'v', 6, "40");

        AppCompatActivity screen = (AppCompatActivity) start(EraseDeviceActivity.createIntent(app, PROJECT_ID, SENSOR_ID));
        RecyclerView list = screen.findViewById(ViewIds.list);
        // Rows: erase all, header, then the streams (Temperature on pin 5, Humidity on pin 6).
        row(list, 2).performClick();
        screen.findViewById(ViewIds.button_erase).performClick();
        answer(screen, "erase_confirm", ViewIds.action_erase);

        waitFor("temperature erased", () -> server.getPinValue(EMAIL, PROJECT_ID, SENSOR_ID, 'v', 5) == null);
        // Humidity on pin 6 was not chosen, so it keeps "40".
        assertEquals("40", server.getPinValue(EMAIL, PROJECT_ID, SENSOR_ID, 'v', 6));
    }

    //---------------------------------------------------------------------------------------------
    // Device selector

    @Test
    public void deviceSelectorSwitchesTheDeviceItsWidgetsTarget() throws Exception {
        activate();
        AppCompatActivity dashboard = (AppCompatActivity) openDashboard();
        DashboardLayout layout = dashboard.findViewById(ViewIds.layout_dashboard);

        View selector = layout.findViewForWidget(project().getWidget(SELECTOR_ID));
        selector.performClick();
        // Lets the selector's click show its picker fragment before pick looks it up by tag.
        idle();
        // The picker lists the selector's devices in project order: sensor, switch, dimmer.
        pick(dashboard.getSupportFragmentManager(), "devices", 1);

        // The choice is stored on device 0 under the virtual pin numbered SELECTOR_ID. Position 1
        // of sensor, switch, dimmer is the switch, whose id 2 is the value.
        waitFor("selection on the server", () -> "2".equals(server.getPinValue(EMAIL, PROJECT_ID, 0, 'v', SELECTOR_ID)));
        OnePinWidget level = (OnePinWidget) project().getWidget(LEVEL_ID);
        // The model's selector holds the switch too, not only the server.
        assertEquals(SWITCH_ID, ((com.zenbefen.android.model.widget.interfaces.DeviceSelector) project().getWidget(SELECTOR_ID)).getSelectedDeviceId());

        // The display now follows the switch, not the sensor.
        server.sendValue(EMAIL, PROJECT_ID, SENSOR_ID, 'v', 7, "11");
        server.sendValue(EMAIL, PROJECT_ID, SWITCH_ID, 'v', 7, "22");
        // The sensor's 11 is ignored; the level display shows only the selected switch's 22.
        waitFor("switch value", () -> "22".equals(level.getValue()));
        assertEquals("Bedroom switch", ((TextView) selector.findViewById(ViewIds.value)).getText().toString());
    }

    //---------------------------------------------------------------------------------------------

    private Project project() {
        // Looked up from the singleton on every call rather than cached, so each check sees the
        // current project object.
        return UserProfile.INSTANCE.getProjectById(PROJECT_ID);
    }

    private DeviceTiles tiles() {
        return (DeviceTiles) project().getWidget(TILES_ID);
    }

    private void activate() throws InterruptedException {
        binder.sendAction(new ActivateAction(PROJECT_ID));
        // Waits for both the local flag and the server's stored JSON; the text match expects
        // "isActive":true written with no spaces.
        waitFor("activation", () -> project().isActive() && server.getProfileJson(EMAIL).contains("\"isActive\":true"));
    }

    /** The app's main screen, as the app opens it for a logged-in user. */
    @SuppressWarnings("unchecked")
    private Activity openDashboard() throws Exception {
        Intent main = app.createMainIntent();
        // The main screen class is loaded from the intent's component name, so the test opens
        // whatever screen createMainIntent names.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, and makes it visible, before
        // the looper is idled.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, main).setup();
        activities.add(controller);
        idle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        // The intent must name its component explicitly; an implicit intent has a null component
        // and would throw here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        idle();
        return controller.get();
    }

    /** A screen that opens the device screen, as the dashboard does. */
    private AbstractActivity hostActivity() throws Exception {
        // Started without extras, only to have a live AbstractActivity to pass to
        // DeviceActivity.createIntent.
        return (AbstractActivity) start(new Intent(app, DeviceMetaFieldEditActivity.class));
    }

    private void pauseAll() {
        for (ActivityController<?> controller : activities) {
            try {
                // Screens that are already paused or finished throw here, and the catch skips
                // them.
                controller.pause();
            } catch (RuntimeException ignored) {
                // already paused or finished
            }
        }
        // Runs the work that the pauses posted before the caller polls the server.
        idle();
    }

    private static List<String> tileNames(RecyclerView tilesView) {
        idle();
        // Width is exactly 1080 and height at most 1920; only children that fit once laid out
        // exist, so only those are named.
        tilesView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Layout makes the RecyclerView create and bind its child views, which are otherwise
        // absent under Robolectric.
        tilesView.layout(0, 0, tilesView.getMeasuredWidth(), tilesView.getMeasuredHeight());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tilesView.getChildCount(); i++) {
            View child = tilesView.getChildAt(i);
            // Children of other view types are skipped; only TileLayout rows carry a device name.
            if (child instanceof TileLayout) {
                names.add(((TileLayout) child).getDeviceNameTextView().getText().toString());
            }
        }
        return names;
    }

    /**
     * Does no layout itself, so it finds only tiles that an earlier tileNames call attached.
     */
    private static TileLayout tileOf(RecyclerView tilesView, String deviceName) {
        for (int i = 0; i < tilesView.getChildCount(); i++) {
            View child = tilesView.getChildAt(i);
            if (child instanceof TileLayout
                    && deviceName.equals(((TileLayout) child).getDeviceNameTextView().getText().toString())) {
                return (TileLayout) child;
            }
        }
        // fail throws an AssertionError, so the return below never runs.
        fail("no tile for " + deviceName);
        return null;
    }

    /** A finger tap on the tile, through the tiles view's touch handling. */
    private static void tap(RecyclerView tilesView, View tile) {
        // getLeft and getTop are relative to tilesView, so the tap lands at the tile's centre in
        // the coordinates that dispatchTouchEvent expects.
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event's time is 50 ms after the down event's, but the looper clock is not moved,
        // so only the event times differ.
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        tilesView.dispatchTouchEvent(press);
        tilesView.dispatchTouchEvent(release);
        // Returns both events to MotionEvent's pool once they are dispatched.
        press.recycle();
        release.recycle();
        // Runs the click or write that the touch handling posted.
        idle();
    }

    /** Turns a bottom-sheet wheel picker to a row and closes it with its done action. */
    private static void pick(FragmentManager fragments, String tag, int position) {
        idle();
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        assertNotNull("picker " + tag, dialog);
        // Finds the wheel in the dialog, then takes the window's root, so the close action outside
        // the wheel can be found as well.
        View content = dialog.getDialog().findViewById(ViewIds.wheel).getRootView();
        WheelRecyclerView wheel = content.findViewById(ViewIds.wheel);
        wheel.setSelection(position);
        // Lets the selection settle before done reads it.
        idle();
        content.findViewById(ViewIds.action_close).performClick();
        idle();
    }

    private static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // Returns null for a position that is not laid out, which the assertion reports by its
        // position.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Presses a button of the dialog shown under the tag. */
    private static void answer(AppCompatActivity activity, String tag, int buttonId) {
        idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, dialog);
        // getView() is the dialog fragment's own view, which holds the named button.
        dialog.getView().findViewById(buttonId).performClick();
        idle();
    }

    /** The state icon of a meta field row: true for the checkmark, false for the alert. */
    private static Boolean stateOfRow(RecyclerView list, String fieldName) {
        // Returns null when the state icon has no tag, which fails the callers' assertEquals
        // against TRUE or FALSE.
        return (Boolean) rowWithText(list, fieldName).findViewById(ViewIds.state).getTag();
    }

    /**
     * Searches only the currently attached children and, unlike row, does no measuring or layout
     * of its own.
     */
    private static View rowWithText(RecyclerView list, String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (containsText(row, text)) {
                return row;
            }
        }
        fail("no row for " + text);
        return null;
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : activities) {
            // Matched by identity, so only a screen that start or openDashboard created is found.
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    private static boolean containsText(View view, String text) {
        // Needs the whole text to be equal, not a substring, and searches the view tree depth
        // first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject storedProject() {
        // Parses the server's profile anew on each call, so every lookup reflects the latest
        // stored state.
        JsonObject profile = JsonParser.parseString(server.getProfileJson(EMAIL)).getAsJsonObject();
        for (JsonElement project : profile.getAsJsonArray("projects")) {
            if (project.getAsJsonObject().get("id").getAsInt() == PROJECT_ID) {
                return project.getAsJsonObject();
            }
        }
        throw new AssertionError("no stored project");
    }

    private JsonObject storedDevice(int deviceId) {
        for (JsonElement device : storedProject().getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("id").getAsInt() == deviceId) {
                return device.getAsJsonObject();
            }
        }
        // Returns null rather than failing, so the delete test can wait for the device to be gone.
        return null;
    }

    private JsonObject storedMetaField(int deviceId, int fieldId) {
        // Expects the device to exist; a missing device returns null above, so this line throws a
        // NullPointerException.
        JsonArray fields = storedDevice(deviceId).getAsJsonArray("metaFields");
        for (JsonElement field : fields) {
            if (field.getAsJsonObject().get("id").getAsInt() == fieldId) {
                return field.getAsJsonObject();
            }
        }
        throw new AssertionError("no stored field " + fieldId);
    }

    private JsonObject storedWidget(int widgetId) {
        for (JsonElement widget : storedProject().getAsJsonArray("widgets")) {
            if (widget.getAsJsonObject().get("id").getAsInt() == widgetId) {
                return widget.getAsJsonObject();
            }
        }
        throw new AssertionError("no stored widget " + widgetId);
    }

    private static void idle() {
        // Runs only the main-looper tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, where the service handles what its socket threads post, until the
     * condition holds.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit of 15 seconds, since server answers come from other threads in real
        // time.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Delivers what the service's socket threads posted to the main looper, so the
            // condition can see it.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            // Gives the socket threads 20 ms to post more work before the next idle.
            Thread.sleep(20);
        }
    }
}
