/*
 * Lists the kinds of device metadata fields and links each kind to the MetaField subclass that
 * implements it. find turns a text name into a constant, and getMetafieldClass turns a constant
 * into a class, so callers can go from a type string to a concrete class. The constant order also
 * matters: MetaField parcels its type by ordinal, so inserting or reordering constants changes how
 * stored parcels decode.
 */
package com.zenbefen.android.model.device;

import com.zenbefen.android.model.device.metafields.AddressMetaField;
import com.zenbefen.android.model.device.metafields.ContactMetaField;
import com.zenbefen.android.model.device.metafields.CoordinatesMetaField;
import com.zenbefen.android.model.device.metafields.CostMetaField;
import com.zenbefen.android.model.device.metafields.DeviceNameMetaField;
import com.zenbefen.android.model.device.metafields.DeviceOwnerMetaField;
import com.zenbefen.android.model.device.metafields.DeviceReferenceMetaField;
import com.zenbefen.android.model.device.metafields.EmailMetaField;
import com.zenbefen.android.model.device.metafields.ListMetaField;
import com.zenbefen.android.model.device.metafields.LocationMetaField;
import com.zenbefen.android.model.device.metafields.MeasurementUnitMetaField;
import com.zenbefen.android.model.device.metafields.MultiTextMetaField;
import com.zenbefen.android.model.device.metafields.NumberMetaField;
import com.zenbefen.android.model.device.metafields.RangeTimeMetaField;
import com.zenbefen.android.model.device.metafields.ShiftMetaField;
import com.zenbefen.android.model.device.metafields.SwitchMetaField;
import com.zenbefen.android.model.device.metafields.TemplateIdMetaField;
import com.zenbefen.android.model.device.metafields.TextMetaField;
import com.zenbefen.android.model.device.metafields.TimeMetaField;
import com.zenbefen.android.model.device.metafields.TimeZoneMetaField;

/**
 * Enum represent different field types.
 *
 */
public enum MetaFieldType {

    MultiText,
    Text,
    Number,
    Range, //Time
    Shift,
    Switch,
    Cost,
    Contact,
    Measurement,
    Time,
    Coordinates,
    Address,
    List,
    DeviceReference,
    Email,
    Location,
    Tz, //Timezone
    DeviceName,
    DeviceOwner,
    TemplateId;

    /**
     * Compares against each constant's name, which toString returns because the enum does not
     * override it; matching is case-sensitive, so "text" or a null argument falls through to Text.
     */
    public static MetaFieldType find(String typeText) {
        for (MetaFieldType type : values()) {
            if (type.toString().equals(typeText)) {
                return type;
            }
        }

        // Unknown names fall back to Text rather than failing; for example, find("Foo") gives
        // Text.
        return MetaFieldType.Text;
    }

    /**
     * Every constant has a case, so the trailing return is reached only for a constant added
     * without one, which then maps to TextMetaField.
     */
    public Class<? extends MetaField> getMetafieldClass() {
        switch (this) {
            case MultiText:
                return MultiTextMetaField.class;
            case Text:
                return TextMetaField.class;
            case Number:
                return NumberMetaField.class;
            // Constant names do not always match class names: Range maps to RangeTimeMetaField,
            // Measurement to MeasurementUnitMetaField and Tz to TimeZoneMetaField.
            case Range:
                return RangeTimeMetaField.class;
            case Shift:
                return ShiftMetaField.class;
            case Switch:
                return SwitchMetaField.class;
            case Cost:
                return CostMetaField.class;
            case Contact:
                return ContactMetaField.class;
            case Measurement:
                return MeasurementUnitMetaField.class;
            case Time:
                return TimeMetaField.class;
            case Coordinates:
                return CoordinatesMetaField.class;
            case Address:
                return AddressMetaField.class;
            case List:
                return ListMetaField.class;
            case DeviceReference:
                return DeviceReferenceMetaField.class;
            case Email:
                return EmailMetaField.class;
            case Location:
                return LocationMetaField.class;
            case Tz:
                return TimeZoneMetaField.class;
            case DeviceName:
                return DeviceNameMetaField.class;
            case DeviceOwner:
                return DeviceOwnerMetaField.class;
            case TemplateId:
                return TemplateIdMetaField.class;
        }

        return TextMetaField.class;
    }

}
