/*
 * Builds this app's own controls for video, Bluetooth and Bluetooth serial widgets, and reports
 * which widget types it covers.
 */
package cc.zenbefen.appexport.widget;

import android.content.Context;

import cc.zenbefen.appexport.widget.control.BluetoothControl;
import cc.zenbefen.appexport.widget.control.BluetoothSerialControl;
import cc.zenbefen.appexport.widget.control.VideoControl;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetFactory;

public class WidgetControlFactory implements WidgetFactory.WidgetProvider {

    public static WidgetControlFactory create() {
        return new WidgetControlFactory();
    }

    @Override
    public boolean handles(WidgetType type) {
        // Returns true for exactly the three types that create builds below.
        switch (type) {
            case VIDEO:
            case BLUETOOTH:
            case BLUETOOTH_SERIAL: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public BaseWidget create(Context context, WidgetType type) {
        // Returns a new control on each call. Any other type gives null, and handles returns false
        // for those types.
        switch (type) {
            case VIDEO: {
                return new VideoControl();
            }
            case BLUETOOTH: {
                return new BluetoothControl();
            }
            case BLUETOOTH_SERIAL: {
                return new BluetoothSerialControl();
            }
            default: {
                return null;
            }
        }
    }
}
