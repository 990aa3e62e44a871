package com.zenbefen.android.model;

import android.app.Application;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.TextMetaField;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.util.GsonFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Rules the project and device model hold: pin lookups through tags, value parsing into split
 * pins, nested widget lookup and meta field handling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProjectRulesTest {

    @Test
    public void pinValueOfTaggedDeviceFillsTheSplitPinsInOrder() {
        Project project = ProjectJsonTest.readProject();

        // Device 1 is in tag 100001, which the RGB widget targets.
        Widget[] widgets = project.findWidgetsByPinAndTargetId(1, PinType.VIRTUAL, 1, false);
        assertEquals(1, widgets.length);
        RGB rgb = (RGB) widgets[0];

        rgb.setValue(1, PinType.VIRTUAL, 1, "10\u000020\u000030", false);
        assertEquals("10", rgb.getValue(0));
        assertEquals("20", rgb.getValue(1));
        assertEquals("30", rgb.getValue(2));

        // A device outside the tag reaches nothing.
        assertEquals(0, project.findWidgetsByPinAndTargetId(7, PinType.VIRTUAL, 1, false).length);
    }

    @Test
    public void widgetsInsideParentWidgetsAreFoundAndCounted() {
        Project project = ProjectJsonTest.readProject();

        assertEquals(71, project.getWidget(71).getId());
        assertNull(project.getWidget(72));
        // Nine dashboard widgets plus the one inside the tile template.
        assertEquals(10, project.getAllWidgets().size());
        assertTrue(project.hasWidgetsAndSelectorByDeviceId(0));
        assertFalse(project.hasWidgetsAndSelectorByDeviceId(5));
    }

    @Test
    public void deviceNameFieldAndMetaFieldUpdates() {
        Project project = ProjectJsonTest.readProject();
        Device kitchen = project.getDevice(0);
        Device garage = project.getDevice(1);

        assertEquals("Kitchen", kitchen.getNameMetaField().getValue());
        assertNull(garage.getNameMetaField());

        TextMetaField timezone = GsonFactory.getGson().fromJson(
                "{\"type\":\"Text\",\"id\":2,\"name\":\"Zone\",\"value\":\"UTC\"}", TextMetaField.class);
        kitchen.updateMetaField(timezone);
        assertSame(timezone, kitchen.getMetaField(2));

        // A field the device lacks is neither added nor copied.
        TextMetaField other = GsonFactory.getGson().fromJson(
                "{\"type\":\"Text\",\"id\":9,\"name\":\"Other\",\"value\":\"x\"}", TextMetaField.class);
        kitchen.updateMetaField(other);
        kitchen.copy(new MetaField[] {other});
        assertNull(kitchen.getMetaField(9));
        assertEquals(4, kitchen.getMetaFields().length);
    }

    @Test
    public void widgetPropertiesMatchTheirWireNames() {
        assertEquals(WidgetProperty.ON_BACK_COLOR, WidgetProperty.getProperty("onBackColor"));
        assertEquals("onBackColor", WidgetProperty.ON_BACK_COLOR.toString());
        assertNull(WidgetProperty.getProperty("ON_BACK_COLOR"));
    }
}
