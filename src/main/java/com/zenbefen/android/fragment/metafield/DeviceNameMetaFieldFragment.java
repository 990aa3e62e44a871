/*
 * Edits a device's name as a text metafield in the shared text layout. When the metafield is read
 * back, its value is also written onto the Device from getDevice, so that object carries the same
 * name.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.device.metafields.DeviceNameMetaField;

public class DeviceNameMetaFieldFragment extends TextMetaFieldFragment<DeviceNameMetaField> {

    public static DeviceNameMetaFieldFragment newInstance(int projectId, int deviceId,
                                                          DeviceNameMetaField nameMetaField) {
        DeviceNameMetaFieldFragment fragment = new DeviceNameMetaFieldFragment();
        // The bundle is sized for the three arguments it receives.
        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", nameMetaField);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fr_device_metafield_text;
    }

    /**
     * super.getMetaField() supplies the updated metafield first. The name is copied only when both
     * the metafield and the device exist, and the returned metafield is the same either way.
     */
    @Override
    public DeviceNameMetaField getMetaField() {
        DeviceNameMetaField metaField = super.getMetaField();
        if (metaField != null) {
            Device device = getDevice();
            if (device != null) {
                device.setName(metaField.getValue());
            }
        }
        return metaField;
    }

}
