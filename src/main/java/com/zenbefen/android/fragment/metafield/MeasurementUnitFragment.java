/*
 * Edits a numeric meta field that may carry a measurement unit, using the measurement-input
 * layout. It overrides bindValue to show the field's value in the number input, with the unit's
 * suffix attached when a unit is set.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.device.metafields.MeasurementUnit;
import com.zenbefen.android.model.device.metafields.MeasurementUnitMetaField;
import com.zenbefen.android.widget.dashboard.views.numberinput.NumberInputEditText;

public class MeasurementUnitFragment extends NumberMetaFieldFragment<MeasurementUnitMetaField> {

    /**
     * Stores both ids and the field in the arguments so the framework can recreate the fragment
     * with them.
     */
    public static MeasurementUnitFragment newInstance(int projectId, int deviceId, MeasurementUnitMetaField metaField) {
        MeasurementUnitFragment fragment = new MeasurementUnitFragment();
        Bundle args = new Bundle();
        args.putInt("deviceId", deviceId);
        args.putInt("projectId", projectId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fr_device_metafield_measurement_input;
    }

    @Override
    protected void bindValue(NumberInputEditText numberInputEdit, MeasurementUnitMetaField metaField) {
        MeasurementUnit units = metaField.getUnits();
        // A field without a unit still shows its plain value instead of failing on the missing
        // suffix.
        if (units == null) {
            numberInputEdit.setValue(metaField.getValue());
        } else {
            numberInputEdit.setValueWithSuffix(metaField.getValue(), units.getSuffix());
        }
    }

}
