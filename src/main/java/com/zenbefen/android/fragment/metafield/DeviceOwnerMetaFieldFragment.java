/*
 * Edits the device owner as a plain text metafield, reusing the email layout and replacing its
 * hint with one for the device owner.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.device.metafields.DeviceOwnerMetaField;

public class DeviceOwnerMetaFieldFragment extends TextMetaFieldFragment<DeviceOwnerMetaField> {

    public static DeviceOwnerMetaFieldFragment newInstance(int projectId, int deviceId,
                                                           DeviceOwnerMetaField deviceOwnerMetaField) {
        DeviceOwnerMetaFieldFragment fragment = new DeviceOwnerMetaFieldFragment();
        // The bundle is sized for exactly the three arguments stored in it.
        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", deviceOwnerMetaField);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fr_device_metafield_email;
    }

    /**
     * The hint is set after the base onViewCreated has run, so it overrides whatever hint the
     * email layout gives the shared edit text.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getEditText().setHint(StringIds.hint_metafield_device_owner);
    }

}
