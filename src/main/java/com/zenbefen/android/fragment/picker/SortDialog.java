/*
 * Offers the sort types of a device-tiles widget in a wheel and reports the widget id with the
 * chosen SortType to an activity implementing SortListener. The widget id and current sort type go
 * into the arguments as an int and a Serializable. onCreateDialog reads them back, or the saved
 * state after recreation, before the superclass builds the dialog, and onSaveInstanceState stores
 * them again. getInitialSelection looks up the current type among the SortTypePicker's items.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.widget.picker.SortTypePicker;
import com.zenbefen.android.widget.wheel.WheelAdapter;

/**
 * SortDialog. Provide ability to choose sort type of device tiles
 *
 */
public final class SortDialog extends WheelBottomSheetFragment<SortType> {

    public interface SortListener {
        void onSortSelected(int widgetId, SortType sortType);
    }

    private int widgetId;

    private SortType sortType;

    public SortDialog() {
    }

    public static SortDialog newInstance(DeviceTiles deviceTiles) {
        SortDialog f = new SortDialog();

        Bundle args = new Bundle(2);
        args.putInt("widget_id", deviceTiles.getId());
        args.putSerializable("sortType", deviceTiles.getSortType());

        f.setArguments(args);
        return f;
    }

    @NonNull
    @Override
    protected WheelAdapter<SortType> createAdapter(Context context) {
        return new SortTypePicker(context);
    }

    @Override
    protected int getInitialSelection(WheelAdapter<SortType> wheelAdapter) {
        // Asks the adapter for the row of the restored sort type, so the wheel opens on the
        // widget's current ordering.
        return wheelAdapter.indexOfItemOrZero(sortType);
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.action_sort);
    }

    @Override
    protected void onItemSelected(SortType value, int pos) {
        // The picked SortType itself is passed on, and pos is not used.
        if (getActivity() instanceof SortListener) {
            ((SortListener) getActivity()).onSortSelected(widgetId, value);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            widgetId = savedInstanceState.getInt("widget_id");
            // The cast matches the Serializable stored by newInstance; a missing key gives null.
            sortType = (SortType) savedInstanceState.getSerializable("sortType");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("widget_id", widgetId);
        // The same keys as newInstance, so onCreateDialog reads arguments and saved state alike.
        outState.putSerializable("sortType", sortType);
    }
}
