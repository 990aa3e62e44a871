/*
 * Registers the device sensors that a project's sensor widgets need and counts users per sensor
 * type, so each sensor stays registered while any acquired widget uses it. Every reading reaches
 * one shared listener, which maps it back to a widget type, formats it as a string and posts it
 * through CommunicationHandler. releaseProjectSensors recounts from project.getWidgets(), so
 * acquire and release should be paired over the same widget set. When no SensorManager is
 * available, the public methods do nothing.
 */
package com.zenbefen.android.communication;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetGroup;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.Widget;

public final class SensorController {

    /**
     * Registered Sensor per type code. An entry exists only while its sensor is registered with
     * the shared listener.
     */
    private final SparseArray<Sensor> sensorsByType = new SparseArray<>();
    private final SensorManager sensorManager;
    /**
     * Number of acquired widgets per sensor type code. Two accelerometer widgets give a count of
     * 2.
     */
    private final SparseIntArray sensorUsage = new SparseIntArray();
    private final CommunicationHandler handler;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Sensor sensor = event.sensor;

            // Readings from sensor types with no widget mapping are ignored.
            WidgetType widgetType = widgetTypeOf(sensor.getType());
            if (widgetType == null) {
                return;
            }

            String value;
            float[] values = event.values;
            switch (widgetType) {
                case ACCELEROMETER:
                case GRAVITY: {
                    // The three axis values are combined into one string by
                    // HardwareMessage.create.
                    value = HardwareMessage.create(values[0], values[1], values[2]);
                    break;
                }
                case PROXIMITY: {
                    // Proximity is reduced to a two-state value: a reading below half the maximum
                    // range gives "1", otherwise "0". With a maximum range of 5.0 the threshold is
                    // 2.5, so 0.0 gives "1" and 5.0 gives "0".
                    value = Float.compare(values[0], sensor.getMaximumRange() / 2.0f) < 0 ? "1" : "0";
                    break;
                }
                case HUMIDITY:
                case BAROMETER:
                case LIGHT:
                case TEMPERATURE: {
                    // The cast truncates toward zero, so 23.7 becomes "23" and -0.5 becomes "0".
                    value = String.valueOf((int) values[0]);
                    break;
                }
                default: {
                    return;
                }
            }

            handler.postWidgetValue(widgetType, value);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    SensorController(Context context, CommunicationHandler handler) {
        // getSystemService may return null. Each method checks for that before using
        // sensorManager.
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.handler = handler;
    }

    private Sensor registerSensor(int sensorType) {
        if (sensorManager == null) {
            return null;
        }

        // A device without this sensor type gets null here, and nothing is registered.
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        if (sensor != null) {
            // Every sensor shares sensorListener, which tells readings apart by event.sensor.
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            return sensor;
        }

        return null;
    }

    /**
     * Inverse of sensorTypeCode. The two switches must be kept in step, or readings will not map
     * back to the widgets that requested them.
     */
    private static WidgetType widgetTypeOf(int type) {
        switch (type) {
            case Sensor.TYPE_ACCELEROMETER: {
                return WidgetType.ACCELEROMETER;
            }
            case Sensor.TYPE_GRAVITY: {
                return WidgetType.GRAVITY;
            }
            case Sensor.TYPE_AMBIENT_TEMPERATURE: {
                return WidgetType.TEMPERATURE;
            }
            case Sensor.TYPE_LIGHT: {
                return WidgetType.LIGHT;
            }
            case Sensor.TYPE_PRESSURE: {
                return WidgetType.BAROMETER;
            }
            case Sensor.TYPE_PROXIMITY: {
                return WidgetType.PROXIMITY;
            }
            case Sensor.TYPE_RELATIVE_HUMIDITY: {
                return WidgetType.HUMIDITY;
            }
        }
        return null;
    }

    private static int sensorTypeCode(WidgetType widgetType) {
        switch (widgetType) {
            case ACCELEROMETER: {
                return Sensor.TYPE_ACCELEROMETER;
            }
            case GRAVITY: {
                return Sensor.TYPE_GRAVITY;
            }
            case TEMPERATURE: {
                return Sensor.TYPE_AMBIENT_TEMPERATURE;
            }
            case LIGHT: {
                return Sensor.TYPE_LIGHT;
            }
            case BAROMETER: {
                return Sensor.TYPE_PRESSURE;
            }
            case PROXIMITY: {
                return Sensor.TYPE_PROXIMITY;
            }
            case HUMIDITY: {
                return Sensor.TYPE_RELATIVE_HUMIDITY;
            }
        }
        // -1 marks widget types that have no hardware sensor, and callers skip them.
        return -1;
    }

    public void acquireProjectSensors(Project project) {
        acquireSensors(project, project.getWidgets());
    }

    public void acquireSensors(Project project, WidgetList widgetList) {
        if (sensorManager == null) {
            return;
        }

        Widget[] widgetsByGroup = widgetList.getWidgetsByGroup(WidgetGroup.SENSORS);
        for (Widget widget : widgetsByGroup) {
            int sensorType = sensorTypeCode(widget.getType());
            if (sensorType == -1) {
                continue;
            }
            // A sensor is registered only the first time its type is needed. Later widgets of that
            // type reuse the cached instance.
            Sensor sensor = sensorsByType.get(sensorType);
            if (sensor == null) {
                sensor = registerSensor(sensorType);
                if (sensor != null) {
                    sensorsByType.put(sensorType, sensor);
                }
            }
            // Usage is counted only when a sensor exists, so on devices without it no count builds
            // up, and release skips it because the cache has no entry.
            if (sensor != null) {
                int count = sensorUsage.get(sensorType, 0);
                count++;
                sensorUsage.put(sensorType, count);
            }
        }
    }

    public void releaseProjectSensors(Project project) {
        if (sensorManager == null) {
            return;
        }

        Widget[] widgetsByGroup = project.getWidgets().getWidgetsByGroup(WidgetGroup.SENSORS);
        for (Widget widget : widgetsByGroup) {
            int sensorType = sensorTypeCode(widget.getType());
            if (sensorType == -1) {
                continue;
            }
            Sensor sensor = sensorsByType.get(sensorType);
            if (sensor == null) {
                continue;
            }
            // The count is decremented and stored no lower than zero. Going from 1 to 0
            // unregisters the sensor and drops it from the cache, while 2 to 1 keeps it running.
            int count = sensorUsage.get(sensorType, 0);
            count--; //decrement
            sensorUsage.put(sensorType, Math.max(count, 0));

            if (count <= 0) {
                sensorManager.unregisterListener(sensorListener, sensor);
                sensorsByType.remove(sensorType);
            }
        }
    }

    public void releaseAllSensors() {
        if (sensorManager == null) {
            return;
        }

        // Every cached sensor is unregistered and both maps are cleared, whatever their usage
        // counts.
        int size = sensorsByType.size();
        for (int i = 0; i < size; i++) {
            Sensor sensor = sensorsByType.valueAt(i);
            if (sensor != null) {
                sensorManager.unregisterListener(sensorListener, sensor);
            }
        }

        sensorUsage.clear();
        sensorsByType.clear();
    }

}
