/*
 * Lets the user pick another device as the value of a device-reference metafield. The candidate
 * devices come from the metafield itself. When it has none, they come from a
 * GetDeviceReferenceMetaFieldAction, whose response is cached back into the metafield.
 * populateDevices turns the devices into option names and a preselected index. Tapping the picker
 * opens a LabelListDialog over those names, fetching the list first if needed, and onLabelSelected
 * stores the chosen device's id.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import android.view.View;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.fragment.labels.LabelListDialog;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDeviceReferenceMetaFieldAction;
import com.zenbefen.android.model.protocol.response.GetDeviceReferenceMetaFieldResponse;
import com.zenbefen.android.widget.themed.PickerButton;

public class DeviceReferenceMetaFieldFragment extends IconMetaFieldFragment<DeviceReferenceMetaField>
        implements LabelListDialog.ItemSelectListener {

    public static DeviceReferenceMetaFieldFragment newInstance(int projectId, int deviceId,
                                                               DeviceReferenceMetaField deviceReferenceMetaField) {
        DeviceReferenceMetaFieldFragment fragment = new DeviceReferenceMetaFieldFragment();
        Bundle args = new Bundle();
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", deviceReferenceMetaField);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * options and selectedIndex are rebuilt together by populateDevices, so options[i] is the name
     * of devices[i].
     */
    private String[] options = new String[0];
    private PickerButton picker;
    private int selectedIndex = 0;

    /**
     * Set when a tap arrives before the device list is loaded, so that the dialog opens once the
     * server response delivers the list.
     */
    private boolean awaitingDevices = false;

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fr_device_metafield_device_reference;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        picker = rootView.findViewById(ViewIds.action_reference);
        picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDevicePicker();
            }
        });
    }

    /**
     * Builds the option names and finds the device whose id equals the metafield's selected id.
     * When none matches, the no-references hint stays and the index is 0. Example: for devices
     * with ids 5 and 7 and a selected id of 7, selectedIndex becomes 1 and the picker shows the
     * second name. The loop runs backwards, so with duplicate ids the lowest index wins. A bound
     * metaField is required.
     */
    private void populateDevices(Device[] devices) {
        picker.setText(StringIds.hint_metafield_no_references);
        selectedIndex = 0;

        this.options = new String[devices.length];
        for (int i = devices.length - 1; i >= 0; i--) {
            Device device = devices[i];
            options[i] = device.getName();
            if (device.getId() == metaField.getSelectedDeviceId()) {
                picker.setText(device.getName());
                selectedIndex = i;
            }
        }
    }

    @Override
    protected void bindMetaField(DeviceReferenceMetaField metaField) {
        super.bindMetaField(metaField);

        // Shows the selected device's name from the project straight away. populateDevices below
        // overwrites this text once it runs.
        Project project = getProject();
        if (project != null) {
            int deviceId = metaField.getSelectedDeviceId();
            if (project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                picker.setText(device.getName());
            }
        }

        Device[] devices = metaField.getDevices();
        if (devices == null) {
            // this.deviceId is the fragment's own device, not the selected device held in the
            // local deviceId above.
            handleServerAction(new GetDeviceReferenceMetaFieldAction(this.deviceId, metaField.getId()));
        } else {
            populateDevices(devices);
        }
    }

    @Override
    public void onServerResponse(ServerResponse serverResponse) {
        if (serverResponse instanceof GetDeviceReferenceMetaFieldResponse) {
            GetDeviceReferenceMetaFieldResponse response = (GetDeviceReferenceMetaFieldResponse) serverResponse;
            Device[] devices = response.getDevices();
            if (devices != null) {
                if (metaField != null) {
                    metaField.setDevices(devices);
                }
                populateDevices(devices);

                // Completes a tap that arrived while the list was loading. The flag stays set if
                // the response carries no devices.
                if (awaitingDevices) {
                    LabelListDialog.newInstance(options, selectedIndex, metaField)
                            .show(getChildFragmentManager(), "options");
                    awaitingDevices = false;
                }
            }
        }
    }

    private void showDevicePicker() {
        if (metaField == null) {
            return;
        }

        Device[] devices = metaField.getDevices();
        if (devices == null) {
            //request for devices
            awaitingDevices = true;
            handleServerAction(new GetDeviceReferenceMetaFieldAction(deviceId, metaField.getId()));
            return;
        }

        // An empty list opens nothing, so the picker keeps the no-references hint.
        if (devices.length == 0) {
            //no sense to show picker
            return;
        }

        LabelListDialog.newInstance(options, selectedIndex, metaField)
                .show(getChildFragmentManager(), "options");
    }

    @Override
    public void onLabelSelected(int index, String label) {
        selectedIndex = index;
        if (metaField != null && metaField.getDevices() != null) {
            if (index >= 0 && index < metaField.getDevices().length) {
                Device device = metaField.getDevices()[index];
                int deviceId = device.getId();
                if (deviceId != metaField.getSelectedDeviceId()) {
                    metaField.setSelectedDeviceId(deviceId);
                    modified = true;
                }
            }
        }
        picker.setText(label);
    }

}
