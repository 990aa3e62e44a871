package com.zenbefen.android;

import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.DeviceNameMetaField;
import com.zenbefen.android.model.device.metafields.DeviceOwnerMetaField;
import com.zenbefen.android.model.device.metafields.TemplateIdMetaField;

import java.util.ArrayList;
import java.util.List;

/**
 * Meta field steps of a WiFi provisioning: whether the build runs them, the fields a freshly
 * provisioned device gets, and the fields that may be copied from another device.
 */
public final class MetaFieldHelper {

    private final boolean enabled;

    MetaFieldHelper(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The fields of a device that was just provisioned with this board, for the setup to fill:
     * its provisioning fields, or null when it has none and there is nothing to set up.
     */
    public MetaField[] createMetaFields(BaseApplication app, Project project, Device device, BoardInfo boardInfo) {
        List<MetaField> fields = app.getConfig().filterProvisionFields(device.getMetaFields());
        if (fields.isEmpty()) {
            return null;
        }
        return fields.toArray(new MetaField[0]);
    }

    /**
     * The fields one device may pass to another: every field but the name, the owner and the
     * template, which belong to the device itself.
     */
    public List<MetaField> getCopyableMetaFields(MetaField[] fields) {
        ArrayList<MetaField> result = new ArrayList<>();
        if (fields != null) {
            for (MetaField field : fields) {
                if (!(field instanceof DeviceNameMetaField)
                        && !(field instanceof DeviceOwnerMetaField)
                        && !(field instanceof TemplateIdMetaField)) {
                    result.add(field);
                }
            }
        }
        return result;
    }
}
