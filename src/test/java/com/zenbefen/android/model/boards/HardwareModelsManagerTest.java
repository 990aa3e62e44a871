package com.zenbefen.android.model.boards;

import android.app.Application;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ProjectJsonTest;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.OnePinWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Board models come from the boards asset and are found through the device a widget targets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwareModelsManagerTest {

    @Test
    public void modelsAndPinsAreFoundThroughTheTargetDevice() {
        HardwareModelsManager manager = HardwareModelsManager.getInstance();
        manager.load(RuntimeEnvironment.getApplication());
        assertFalse(manager.hasNoModels());

        Project project = ProjectJsonTest.readProject();
        HardwareModel model = manager.getModelByTargetId(project, 0);
        assertEquals("Generic Board", model.getName());
        assertEquals(1023, model.getArMax());
        assertEquals(255, model.getPwmMax());

        // The button is bound to D13 of device 0.
        Pin pin = manager.getPinByWidget(project, (OnePinWidget) project.getWidget(1));
        assertEquals("D13", pin.getName());
        assertTrue(model.getPin(3, PinType.DIGITAL).isPWM());
        assertFalse(model.getPin(4, PinType.DIGITAL).isPWM());
        assertEquals("V255", model.getPin(255, PinType.VIRTUAL).getName());
        assertNull(model.getPin(256, PinType.VIRTUAL));

        // Device 1 has a board the app does not know; the tag holding device 0 first gives its model.
        assertNull(manager.getModelByTargetId(project, 1));
        assertEquals("Generic Board", manager.getModelByTargetId(project, 100001).getName());
    }
}
