package com.zenbefen.android.widget.dashboard.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.widget.dashboard.controls.DisplaysDashboard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The phone's sensors streamed to a device's pins (issue 11): the project of sensors-profile.json
 * on a dashboard that a new user opens from the app's start, the stand-in server behind it, and
 * Robolectric's sensor manager standing in for the phone's sensors.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SensorWidgetsTest {

    private DisplaysDashboard run;

    @After
    public void tearDown() {
        if (run != null) {
            run.close();
        }
    }

    @Test
    public void sensorWidgetsSendTheirReadingsWhileTheProjectRunsAndStopWhenItStops() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        ShadowSensorManager[] phoneSensors = new ShadowSensorManager[1];

        run = DisplaysDashboard.openWith(SensorWidgetsTest.class, "sensors-profile.json", server -> {
        }, run -> {
            // The sensors of the phone, as the app's communication service sees them.
            SensorManager sensorManager = (SensorManager) run.service().getSystemService(Context.SENSOR_SERVICE);
            phoneSensors[0] = shadowOf(sensorManager);
            phoneSensors[0].addSensor(accelerometer);
            phoneSensors[0].addSensor(light);
        });
        ShadowSensorManager phone = phoneSensors[0];

        // The widgets show their names on the dashboard. The app started the project after log-in
        // and synced it, and it listens to the phone's sensors.
        assertEquals("Tilt", ((TextView) run.view(1).findViewById(ViewIds.title)).getText().toString());
        run.serve("the app listening to the sensors", () -> !phone.getListeners().isEmpty());
        assertEquals("Light", ((TextView) run.view(2).findViewById(ViewIds.title)).getText().toString());

        phone.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.5f, -9.81f, 1.25f}).build());
        phone.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{123.7f}).build());
        run.serve("the acceleration on V20", () -> "0.5\u0000-9.81\u00001.25".equals(run.pinValue(20)));
        // Light goes as a whole number.
        run.serve("the light on V21", () -> "123".equals(run.pinValue(21)));

        phone.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{80.2f}).build());
        run.serve("the next light reading on V21", () -> "80".equals(run.pinValue(21)));

        // The server stops the project: the app lets go of the sensors, and a reading goes nowhere.
        run.server.setProjectActive(DisplaysDashboard.EMAIL, DisplaysDashboard.PROJECT_ID, false);
        run.serve("the sensors released", () -> phone.getListeners().isEmpty());
        assertFalse(run.project().isActive());
        phone.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{5f}).build());
        DisplaysDashboard.idleFor(500);
        assertEquals("80", run.pinValue(21));
    }
}
