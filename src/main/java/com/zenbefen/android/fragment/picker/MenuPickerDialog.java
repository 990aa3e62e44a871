/*
 * Shows the labels of a menu widget on a wheel in a bottom sheet and reports the chosen index and
 * label to the hosting activity. newInstance packs the labels, hint, menu id and current value
 * into arguments; onCreateDialog reads them, or saved state if present, before the base class
 * builds the wheel through createAdapter and getInitialSelection. The stored "idx" is one-based,
 * while selectedIndex and wheel positions are zero-based, so reads subtract one and saves add one.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.picker.StringPicker;
import com.zenbefen.android.widget.wheel.WheelAdapter;

import java.util.LinkedList;
import java.util.Locale;

/**
 * String single choice selection dialog implementation.
 *
 */
public final class MenuPickerDialog extends WheelBottomSheetFragment<String> {

    private String[] labels;
    private int menuId;
    private String hint;
    /**
     * Zero-based; -1 means nothing was preselected, and getInitialSelection turns it into 0.
     */
    private int selectedIndex = -1;

    public interface OnMenuItemPickedListener {
        /**
         * Invoked once the item is picked.
         *
         * @param menuId menu id.
         * @param index  item index.
         * @param value  selected item.
         */
        void onMenuItemPicked(int menuId, int index, String value);
    }

    public MenuPickerDialog() {
    }

    public static MenuPickerDialog newInstance(Menu menuWidget) {
        MenuPickerDialog fragment = new MenuPickerDialog();
        Bundle args = new Bundle(4);
        args.putStringArray("labels", menuWidget.getLabels());
        args.putString("hint", menuWidget.getHint());
        args.putInt("menu_id", menuWidget.getId());

        String value = menuWidget.getValue();
        if (value != null) {
            // The widget value is stored as a one-based index; onCreateDialog subtracts one, so a
            // value of "3" preselects the third label.
            args.putInt("idx", NumberParser.parseInt(value));
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected WheelAdapter<String> createAdapter(Context context) {
        StringPicker stringPicker = new StringPicker();

        LinkedList<String> items = new LinkedList<>();
        if (labels != null && labels.length > 0) {
            String itemHint = context.getString(StringIds.format_menu_item_hint);
            int idx = 1;
            for (String label : labels) {
                // Empty labels are replaced by a numbered placeholder using their one-based
                // position, so the wheel never shows a blank row while indices stay aligned with
                // labels.
                if (TextUtils.isEmpty(label)) {
                    items.add(String.format(Locale.ENGLISH, itemHint, idx));
                } else {
                    items.add(label);
                }
                idx++;
            }
        }

        stringPicker.replaceItems(items);

        return stringPicker;
    }

    @Override
    protected int getInitialSelection(WheelAdapter<String> wheelAdapter) {
        // Clamps to a valid row: -1 becomes 0, and an index past the end, such as 7 with 5 labels,
        // also falls back to 0.
        int idx = Math.max(selectedIndex, 0);
        if (idx >= wheelAdapter.getItemCount()) {
            idx = 0;
        }
        return idx;
    }

    @Override
    protected String getTitle() {
        return TextUtils.isEmpty(hint) ? getString(StringIds.prompt_menu_edit_hint) : hint;
    }

    @Override
    protected void onItemSelected(String item, int position) {
        if (labels == null) {
            return;
        }
        // Passes the original label rather than the wheel text, so a placeholder row reports an
        // empty or null label.
        if (getActivity() instanceof OnMenuItemPickedListener) {
            ((OnMenuItemPickedListener) getActivity()).onMenuItemPicked(
                    menuId, position, labels[position]
            );
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            labels = savedInstanceState.getStringArray("labels");
            menuId = savedInstanceState.getInt("menu_id");
            hint = savedInstanceState.getString("hint");
            // A missing "idx" yields 0, so selectedIndex becomes -1.
            selectedIndex = savedInstanceState.getInt("idx", 0) - 1;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("labels", labels);
        outState.putInt("menu_id", menuId);
        outState.putString("hint", hint);
        outState.putInt("idx", selectedIndex + 1);
    }

}
