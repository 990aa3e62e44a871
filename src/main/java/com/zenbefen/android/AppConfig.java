/*
 * Holds build-wide device setup settings and answers three questions for setup screens. A
 * package-private setter turns local mode on or off, and isLocalMode reports it.
 * filterProvisionFields and filterMetaFields walk a device's meta field array and keep the fields
 * flagged for provisioning; the second also drops the device name field. createFragment then turns
 * one of those fields into its edit screen by testing its runtime type.
 */
package com.zenbefen.android;

import com.zenbefen.android.fragment.metafield.AddressMetaFieldFragment;
import com.zenbefen.android.fragment.metafield.ContactMetaFieldFragment;
import com.zenbefen.android.fragment.metafield.DeviceNameMetaFieldFragment;
import com.zenbefen.android.fragment.metafield.DeviceOwnerMetaFieldFragment;
import com.zenbefen.android.fragment.metafield.DeviceReferenceMetaFieldFragment;
import com.zenbefen.android.fragment.metafield.EmailMetaFieldFragment;
import com.zenbefen.android.fragment.metafield.ListMetaFieldFragment;
import com.zenbefen.android.fragment.metafield.LocationFragment;
import com.zenbefen.android.fragment.metafield.MeasurementUnitFragment;
import com.zenbefen.android.fragment.metafield.MetaFieldFragment;
import com.zenbefen.android.fragment.metafield.NumberFragment;
import com.zenbefen.android.fragment.metafield.TextFragment;
import com.zenbefen.android.fragment.metafield.TimeZoneFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.AddressMetaField;
import com.zenbefen.android.model.device.metafields.ContactMetaField;
import com.zenbefen.android.model.device.metafields.DeviceNameMetaField;
import com.zenbefen.android.model.device.metafields.DeviceOwnerMetaField;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.device.metafields.EmailMetaField;
import com.zenbefen.android.model.device.metafields.ListMetaField;
import com.zenbefen.android.model.device.metafields.LocationMetaField;
import com.zenbefen.android.model.device.metafields.MeasurementUnitMetaField;
import com.zenbefen.android.model.device.metafields.NumberMetaField;
import com.zenbefen.android.model.device.metafields.TextMetaField;
import com.zenbefen.android.model.device.metafields.TimeZoneMetaField;

import java.util.ArrayList;
import java.util.List;

/**
 * Device setup settings of the build: whether the app runs in local mode, which meta fields a
 * setup asks for, and the screen that edits each of them.
 */
public final class AppConfig {

    /**
     * Starts false, and only code in this package can change it, through setLocalMode.
     */
    private boolean localMode;

    public boolean isLocalMode() {
        return localMode;
    }

    void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    /**
     * The fields a setup step asks for: those marked for provisioning, in device order.
     */
    public List<MetaField> filterProvisionFields(MetaField[] fields) {
        // A null array yields an empty list, never null, so callers can iterate the result
        // directly.
        ArrayList<MetaField> result = new ArrayList<>();
        if (fields != null) {
            for (MetaField field : fields) {
                // The provisioning flag is the only test here, so a field that appears twice in
                // the array appears twice in the result.
                if (field.isIncludeInProvision()) {
                    result.add(field);
                }
            }
        }
        return result;
    }

    /**
     * The provisioning fields a review lists, without the device name field, which the review
     * shows on its own. The list is a new ArrayList that callers may change.
     */
    public List<MetaField> filterMetaFields(MetaField[] fields) {
        ArrayList<MetaField> result = new ArrayList<>();
        if (fields != null) {
            for (MetaField field : fields) {
                // The instanceof test drops any device name field whatever its flag, so [name,
                // email, text] with all three flagged becomes [email, text].
                if (field.isIncludeInProvision() && !(field instanceof DeviceNameMetaField)) {
                    result.add(field);
                }
            }
        }
        return result;
    }

    /**
     * The edit screen for one field of the device; null for a field type without one.
     */
    public MetaFieldFragment<?> createFragment(int projectId, Device device, MetaField field) {
        // The device id is read before any type test, so device must be non-null even for a field
        // type that gets no screen.
        int deviceId = device.getId();
        // The first instanceof that matches decides, so a field class that extends another listed
        // class only gets its own screen if it is tested before its parent.
        if (field instanceof DeviceNameMetaField) {
            // Every branch passes the same project id and device id, with the field cast to its
            // own type.
            return DeviceNameMetaFieldFragment.newInstance(projectId, deviceId, (DeviceNameMetaField) field);
        } else if (field instanceof DeviceOwnerMetaField) {
            return DeviceOwnerMetaFieldFragment.newInstance(projectId, deviceId, (DeviceOwnerMetaField) field);
        } else if (field instanceof EmailMetaField) {
            return EmailMetaFieldFragment.newInstance(projectId, deviceId, (EmailMetaField) field);
        } else if (field instanceof TextMetaField) {
            return TextFragment.newInstance(projectId, deviceId, (TextMetaField) field);
        } else if (field instanceof MeasurementUnitMetaField) {
            return MeasurementUnitFragment.newInstance(projectId, deviceId, (MeasurementUnitMetaField) field);
        } else if (field instanceof NumberMetaField) {
            return NumberFragment.newInstance(projectId, deviceId, (NumberMetaField) field);
        } else if (field instanceof AddressMetaField) {
            return AddressMetaFieldFragment.newInstance(projectId, deviceId, (AddressMetaField) field);
        } else if (field instanceof ContactMetaField) {
            return ContactMetaFieldFragment.newInstance(projectId, deviceId, (ContactMetaField) field);
        } else if (field instanceof DeviceReferenceMetaField) {
            return DeviceReferenceMetaFieldFragment.newInstance(projectId, deviceId, (DeviceReferenceMetaField) field);
        } else if (field instanceof ListMetaField) {
            return ListMetaFieldFragment.newInstance(projectId, deviceId, (ListMetaField) field);
        } else if (field instanceof LocationMetaField) {
            return LocationFragment.newInstance(projectId, deviceId, (LocationMetaField) field);
        } else if (field instanceof TimeZoneMetaField) {
            return TimeZoneFragment.newInstance(projectId, deviceId, (TimeZoneMetaField) field);
        }
        // Also reached for a null field, since instanceof is false for null, so callers must
        // handle a null screen.
        return null;
    }
}
