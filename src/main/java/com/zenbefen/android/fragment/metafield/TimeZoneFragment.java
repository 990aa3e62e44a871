/*
 * Edits a time-zone meta field through a picker button that opens a time-zone dialog. The button
 * shows the current value, and the chosen zone comes back through onTimeZoneSelected, which stores
 * it in the field, updates the button and sets modified. bindViews must run before bindMetaField
 * or onTimeZoneSelected, since both use the picker button.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.picker.TimeZonePickerDialog;
import com.zenbefen.android.model.device.metafields.TimeZoneMetaField;
import com.zenbefen.android.widget.themed.PickerButton;

public class TimeZoneFragment extends IconMetaFieldFragment<TimeZoneMetaField> implements TimeZonePickerDialog.TimeZoneSelectListener {

    public static TimeZoneFragment newInstance(int projectId, int deviceId, TimeZoneMetaField metaField) {
        TimeZoneFragment fragment = new TimeZoneFragment();
        Bundle args = new Bundle(3);
        args.putInt("deviceId", deviceId);
        args.putInt("projectId", projectId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);
        return fragment;
    }

    private PickerButton timeZonePicker;

    /**
     * Does nothing until a field is bound; otherwise it opens the dialog preset to the current
     * value.
     */
    private void showTimeZoneDialog() {
        TimeZoneMetaField metaField = this.metaField;
        if (metaField == null) {
            return;
        }

        TimeZonePickerDialog dialog = TimeZonePickerDialog.newInstance(metaField.getValue());
        // The dialog is shown by the child fragment manager under a fixed tag, so it is attached
        // to this fragment.
        dialog.show(getChildFragmentManager(), "tz_dialog");
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fr_device_metafield_timezone;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        // The picker button is looked up by the action_list id, and each click opens the dialog.
        timeZonePicker = rootView.findViewById(ViewIds.action_list);
        timeZonePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeZoneDialog();
            }
        });
    }

    @Override
    protected void bindMetaField(TimeZoneMetaField metaField) {
        super.bindMetaField(metaField);
        timeZonePicker.setText(metaField.getValue());
    }

    /**
     * The button text and modified are updated even when no field is bound; the value is stored
     * only when there is one.
     */
    @Override
    public void onTimeZoneSelected(String val) {
        if (metaField != null) {
            metaField.setValue(val);
        }
        timeZonePicker.setText(val);
        modified = true;
    }

}
