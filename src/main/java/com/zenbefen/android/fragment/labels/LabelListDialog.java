/*
 * Shows a wheel of label strings for one meta field and reports the chosen index and label to the
 * hosting activity, the parent fragment, or both when they implement ItemSelectListener. The
 * labels, the preselected index and the field name travel in the argument bundle. onCreateDialog
 * reads them, or the saved state after recreation, before the superclass builds the dialog, so
 * createAdapter, getInitialSelection and getTitle see filled fields. onSaveInstanceState writes
 * the same three keys back.
 */
package com.zenbefen.android.fragment.labels;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.widget.picker.StringPicker;
import com.zenbefen.android.widget.wheel.WheelAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * LabelListDialog dialog. Provide ability to select label
 *
 */
public final class LabelListDialog extends WheelBottomSheetFragment<String> {

    public interface ItemSelectListener {
        void onLabelSelected(int index, String label);
    }

    private String[] labels;

    /**
     * Stays -1 only until onCreateDialog runs, which replaces it with the stored index or 0.
     */
    private int selectedIndex = -1;
    private String fieldName;

    public LabelListDialog() {
    }

    public static LabelListDialog newInstance(String[] labels, int index, MetaField field) {
        LabelListDialog f = new LabelListDialog();

        Bundle args = new Bundle(3);
        args.putStringArray("labels", labels);
        args.putInt("idx", index);
        // A null field name is stored as an empty string, so the title format always gets a
        // non-null argument; field itself must not be null.
        args.putString("name", field.getName() == null ? "" : field.getName());

        f.setArguments(args);
        return f;
    }

    @NonNull
    @Override
    protected WheelAdapter<String> createAdapter(Context context) {
        WheelAdapter<String> wheelAdapter = new StringPicker();
        List<String> itemList = new LinkedList<>();
        if (labels != null) {
            // Empty or null entries become the hint format filled with their zero-based position,
            // so the row count equals labels.length and a wheel position maps straight back to a
            // label index.
            String hintFormat = context.getString(StringIds.format_menu_item_hint);
            int index = 0;
            for (String menuItem : labels) {
                if (TextUtils.isEmpty(menuItem)) {
                    itemList.add(String.format(Locale.ENGLISH, hintFormat, index));
                } else {
                    itemList.add(menuItem);
                }
                index++;
            }
        }
        wheelAdapter.replaceItems(itemList);
        return wheelAdapter;
    }

    @Override
    protected int getInitialSelection(WheelAdapter<String> wheelAdapter) {
        // Clamps the stored index into the wheel: -1 becomes 0, and an index past the end, such as
        // 5 with three rows, also falls back to 0.
        int pos = Math.max(selectedIndex, 0);
        return (pos < wheelAdapter.getItemCount()) ? pos : 0;
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.format_title_select_list, fieldName);
    }

    @Override
    protected void onItemSelected(String value, int pos) {
        // The callback hands back labels[pos], the raw entry, so an empty label arrives empty and
        // not as its hint text.
        if (labels != null && pos >= 0 && pos < labels.length) {
            if (getActivity() instanceof ItemSelectListener) {
                ((ItemSelectListener) getActivity()).onLabelSelected(pos, labels[pos]);
            }
            if (getParentFragment() instanceof ItemSelectListener) {
                ((ItemSelectListener) getParentFragment()).onLabelSelected(pos, labels[pos]);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            labels = savedInstanceState.getStringArray("labels");
            // A missing idx key yields 0, the first row.
            selectedIndex = savedInstanceState.getInt("idx", 0);
            fieldName = savedInstanceState.getString("name", "");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The saved state uses the same keys as newInstance, so onCreateDialog reads both sources
        // the same way.
        outState.putStringArray("labels", labels);
        outState.putInt("idx", selectedIndex);
        outState.putString("name", fieldName);
    }
}
