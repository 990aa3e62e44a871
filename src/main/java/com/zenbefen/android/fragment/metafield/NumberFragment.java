/*
 * Edits a plain numeric meta field. It supplies the number layout and an override of bindValue
 * that puts the field's value into the number input with no suffix.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.device.metafields.NumberMetaField;
import com.zenbefen.android.widget.dashboard.views.numberinput.NumberInputEditText;

public class NumberFragment  extends NumberMetaFieldFragment<NumberMetaField> {

    public static NumberFragment newInstance(int projectId, int deviceId, NumberMetaField metaField) {
        NumberFragment fragment = new NumberFragment();
        // The capacity of 3 matches the three entries put in below.
        Bundle args = new Bundle(3);
        args.putInt("deviceId", deviceId);
        args.putInt("projectId", projectId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fr_device_metafield_number;
    }

    @Override
    protected void bindValue(NumberInputEditText numberInputEdit, NumberMetaField metaField) {
        numberInputEdit.setValue(metaField.getValue());
    }

}
