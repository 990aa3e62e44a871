/*
 * Edits a list metafield by showing its selected option on a picker button and letting the user
 * choose another option in a LabelListDialog. bindMetaField sets the button text, and
 * showOptionsPicker opens the dialog at the current option. onLabelSelected stores the chosen
 * label as the new selection and marks the fragment modified when the label differs from the
 * stored one.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.labels.LabelListDialog;
import com.zenbefen.android.model.device.metafields.ListMetaField;
import com.zenbefen.android.widget.themed.PickerButton;

import org.apache.commons.lang3.ArrayUtils;

public class ListMetaFieldFragment extends IconMetaFieldFragment<ListMetaField>
        implements LabelListDialog.ItemSelectListener {

    public static ListMetaFieldFragment newInstance(int projectId, int deviceId,
                                                    ListMetaField listMetaField) {
        ListMetaFieldFragment fragment = new ListMetaFieldFragment();
        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", listMetaField);
        fragment.setArguments(args);
        return fragment;
    }

    private PickerButton picker;

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fr_device_metafield_list;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        picker = rootView.findViewById(ViewIds.action_list);
        picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsPicker();
            }
        });
    }

    /**
     * Does nothing until a metafield is bound, so a tap before binding is ignored.
     */
    private void showOptionsPicker() {
        if (metaField == null) {
            return;
        }

        String[] options = metaField.getOptions();
        String selectedOption = metaField.getSelectedOption();
        // ArrayUtils.indexOf returns -1 when the selected option is null or not among the options,
        // and the dialog then opens at the first entry. Example: with options Red and Blue and a
        // stored Green, the index goes from -1 to 0.
        int selectedIndex = ArrayUtils.indexOf(options, selectedOption);
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        LabelListDialog.newInstance(options, selectedIndex, metaField)
                .show(getChildFragmentManager(), "options");
    }

    @Override
    protected void bindMetaField(ListMetaField metaField) {
        super.bindMetaField(metaField);
        String option = metaField.getSelectedOption();
        // A null or empty selection shows a prompt formatted with the metafield's name instead of
        // a blank button.
        if (TextUtils.isEmpty(option)) {
            picker.setText(getString(StringIds.hint_metafield_list, metaField.getName()));
        } else {
            picker.setText(option);
        }
    }

    @Override
    public void onLabelSelected(int index, String label) {
        if (metaField != null) {
            // TextUtils.equals treats two nulls as equal, so only a real change sets modified. The
            // label is stored either way.
            if (!TextUtils.equals(metaField.getSelectedOption(), label)) {
                modified = true;
            }
            metaField.setSelectedOption(label);
        }
        picker.setText(label);
    }
}
