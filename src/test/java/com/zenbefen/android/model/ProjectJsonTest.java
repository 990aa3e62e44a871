/*
 * Loads the bundled project.json, parses it with the app's shared Gson, and runs one set of
 * assertions over the parsed project. It then serializes that project, checks the unsupported
 * widget's raw members in the output, parses the output again and repeats the same assertions, so
 * both passes must agree. readProject is also the fixture other model tests start from.
 */
package com.zenbefen.android.model;

import android.app.Application;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.ContactMetaField;
import com.zenbefen.android.model.device.metafields.DeviceNameMetaField;
import com.zenbefen.android.model.device.metafields.NumberMetaField;
import com.zenbefen.android.model.device.metafields.TimeZoneMetaField;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NotSupportedWidget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.model.widget.displays.Gauge;
import com.zenbefen.android.model.widget.displays.LabeledValueDisplay;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.other.eventor.Eventor;
import com.zenbefen.android.model.widget.other.eventor.Rule;
import com.zenbefen.android.model.widget.other.eventor.model.action.Notify;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetPin;
import com.zenbefen.android.model.widget.other.eventor.model.action.Wait;
import com.zenbefen.android.model.widget.other.eventor.model.condition.GreaterThan;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.util.GsonFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: a project as the server sends it is read into the model and written back through the
 * app's Gson, and the written JSON reads back into the same widgets, pins and devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProjectJsonTest {

    public static String projectJson() {
        InputStream in = ProjectJsonTest.class.getResourceAsStream("project.json");
        // The "\A" delimiter matches only at the start of input, so next() returns the whole
        // resource as one token; an empty resource would make next() throw instead of returning an
        // empty string.
        try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    /**
     * Every call parses afresh, so each test gets its own Project and can change it without
     * affecting other tests.
     */
    public static Project readProject() {
        return GsonFactory.getGson().fromJson(projectJson(), Project.class);
    }

    @Test
    public void projectRoundTripKeepsWidgetTypesPinsAndDevices() {
        Project read = readProject();
        checkProject(read);

        // Serializes the parsed model, not the resource text, so the second check exercises the
        // writer as well as the reader.
        String written = GsonFactory.getGson().toJson(read);
        // The unsupported widget goes back out with the raw members it came with.
        assertTrue(written, written.contains("\"type\":\"HOLOGRAM\""));
        // "beam" is not checked on the read side, so finding it here shows that members the model
        // does not know are still written back.
        assertTrue(written, written.contains("\"beam\":\"wide\""));

        // Passing the same checks on the re-read copy proves the written JSON carries every value
        // checked below.
        checkProject(GsonFactory.getGson().fromJson(written, Project.class));
    }

    /**
     * Widgets are looked up by id, not by position; id 71 sits inside the tile widget, which is
     * why it is found although only nine widgets are counted at the top level.
     */
    private static void checkProject(Project project) {
        assertEquals(123, project.getId());
        assertEquals("Home", project.getName());
        assertTrue(project.isActive());
        assertEquals(9, project.getWidgets().size());

        // Target 0 is device 0 directly, while the RGB's target 100001 is a tag that holds device
        // 1.
        Button button = (Button) project.getWidget(1);
        assertEquals(0, button.getTargetId());
        assertEquals(13, button.getPinIndex());
        assertEquals(PinType.DIGITAL, button.getPinType());
        assertEquals("1", button.getValue());

        RGB rgb = (RGB) project.getWidget(2);
        assertEquals(100001, rgb.getTargetId());
        assertEquals(3, rgb.getPinsCount());
        // Index 2 is the last of the RGB's three split pins.
        assertEquals(PinType.VIRTUAL, rgb.getPinType(2));

        Gauge gauge = (Gauge) project.getWidget(3);
        assertEquals(PinType.ANALOG, gauge.getPinType());
        assertEquals("512", gauge.getValue());
        // The widget hook raises frequencies under a second to one second.
        assertEquals(1000, gauge.getFrequency());

        Menu menu = (Menu) project.getWidget(4);
        assertEquals("2", menu.getValue());

        assertTrue(project.getWidget(5) instanceof Notification);

        // The actions are checked by position, so the order set pin, wait, notify must survive
        // both reads.
        Rule rule = ((Eventor) project.getWidget(6)).getRules().get(0);
        assertTrue(rule.condition instanceof GreaterThan);
        assertEquals(3, rule.actions.size());
        assertEquals(13, ((SetPin) rule.actions.get(0)).pin.getPinIndex());
        assertEquals(5, ((Wait) rule.actions.get(1)).delay);
        assertEquals("Too hot", ((Notify) rule.actions.get(2)).message);

        DeviceTiles tiles = (DeviceTiles) project.getWidget(7);
        assertTrue(tiles.getTemplates().get(0) instanceof ButtonTileTemplate);
        LabeledValueDisplay child = (LabeledValueDisplay) project.getWidget(71);
        assertEquals("21.5", child.getValue());

        assertTrue(project.getWidget(8) instanceof GPSStream);

        NotSupportedWidget unknown = (NotSupportedWidget) project.getWidget(9);
        assertEquals(WidgetType.NOT_SUPPORTED, unknown.getType());

        // Two devices exist, so id 5 checks that an absent device yields null rather than an
        // exception.
        assertEquals(2, project.getDevices().size());
        Device kitchen = project.getDevice(0);
        assertEquals(Status.ONLINE, kitchen.getStatus());
        assertEquals("token-0", kitchen.getToken());
        MetaField[] fields = kitchen.getMetaFields();
        assertTrue(fields[0] instanceof DeviceNameMetaField);
        // A text field named "DEVICE TIMEZONE" is read as the time zone field.
        assertTrue(fields[1] instanceof TimeZoneMetaField);
        assertEquals("Ann", ((ContactMetaField) fields[2]).getFirstName());
        assertEquals(30f, ((NumberMetaField) fields[3]).getValue(), 0f);
        assertEquals(Status.OFFLINE, project.getDevice(1).getStatus());
        assertNull(project.getDevice(5));

        // This tag membership is what lets the RGB widget's tag target reach device 1.
        assertEquals(1, project.getTags().size());
        assertTrue(project.getTags().get(0).containsDeviceId(1));
    }
}
