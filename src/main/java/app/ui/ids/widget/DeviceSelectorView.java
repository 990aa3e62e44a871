package app.ui.ids.widget;

import android.view.View;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.devicewidgets.DeviceSelectorWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;

/**
 * Device selector of the exported app. The chosen device is shown only while it is connected,
 * which in WiFi tiles mode also counts a device that has ever connected to the cloud (see
 * Device.isConnected); otherwise the hint is shown, as for no choice.
 */
public class DeviceSelectorView extends DeviceSelectorWidget {

    private final boolean wifiTiles;

    public DeviceSelectorView(boolean wifiTiles) {
        super();
        this.wifiTiles = wifiTiles;
    }

    @Override
    public void onBind(View view, Project project, Widget widget) {
        super.onBind(view, project, widget);

        DeviceSelector deviceSelector = (DeviceSelector) widget;
        int deviceId = NumberParser.parseIntOrDefault(deviceSelector.getValue(), -1);
        if (deviceId != -1 && project.containsDevice(deviceId)) {
            Device device = project.getDevice(deviceId);
            if (!device.isConnected(wifiTiles)) {
                showHint(((WidgetValueLayout) view).getValueView(), deviceSelector.getHint(), deviceSelector);
            }
        }
    }
}
