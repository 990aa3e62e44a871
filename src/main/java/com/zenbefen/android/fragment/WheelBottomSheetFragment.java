/*
 * Bottom sheet with one scroll wheel and a toolbar whose close action confirms the current wheel
 * position. createContentView first inflates the wheel, builds the adapter through the subclass
 * and sets the starting position from getInitialSelection. It then titles the toolbar and wires
 * its menu, and styleView later themes the toolbar and the close action. Subclasses supply the
 * adapter, title, initial position and the handling of the chosen item.
 */
package com.zenbefen.android.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import com.zenbefen.android.PinnedMenuIds;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeViews;
import com.zenbefen.android.widget.themed.ThemedToolbar;
import com.zenbefen.android.widget.wheel.WheelAdapter;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

public abstract class WheelBottomSheetFragment<T> extends PickerBottomSheetFragment {

    protected WheelRecyclerView wheel;
    protected ThemedToolbar toolbar;

    protected WheelAdapter<T> wheelAdapter;

    protected abstract WheelAdapter<T> createAdapter(Context context);

    protected abstract String getTitle();

    protected abstract void onItemSelected(T item, int position);

    protected abstract int getInitialSelection(WheelAdapter<T> adapter);

    @Override
    protected void styleView(View view, AppTheme appTheme) {
        super.styleView(view, appTheme);

        toolbar.onThemeChanged(appTheme);

        ActionMenuItemView actionClose = view.findViewById(ViewIds.action_close);
        ThemeViews.themeHeaderText(actionClose, appTheme);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = createWheelView(inflater);
        // The toolbar must be bound here because styleView, which runs after this method, calls
        // onThemeChanged on it.
        toolbar = (ThemedToolbar) view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getTitle());
        setupToolbar(toolbar);

        return view;
    }

    /**
     * The close action confirms the choice: it reads the wheel's current selection and passes a
     * non-null item and its position to onItemSelected. A null item skips the callback, and the
     * sheet closes either way.
     */
    protected void setupToolbar(Toolbar toolbar) {
        toolbar.inflateMenu(PinnedMenuIds.bottomsheet_dialog);

        ActionMenuItemView actionClose = toolbar.findViewById(ViewIds.action_close);
        actionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedPosition = wheel.getSelection();
                //here position will be the selected position
                WheelAdapter<T> adapter = wheelAdapter;
                T selectedItem = adapter.getItem(selectedPosition);
                if (selectedItem != null) {
                    onItemSelected(selectedItem, selectedPosition);
                }
                // dismissAllowingStateLoss lets the sheet close even after the host's state has
                // been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    protected View createWheelView(LayoutInflater inflater) {
        // Inflated with a null parent because the view reaches the dialog through setContentView
        // rather than through a container.
        View view = inflater.inflate(LayoutIds.dlg_bottomsheet_onewheel, null);

        wheel = view.findViewById(ViewIds.wheel);

        wheelAdapter = createAdapter(inflater.getContext());
        wheel.setAdapter(wheelAdapter);
        // getInitialSelection receives the same adapter the wheel now holds, so the position it
        // returns indexes that adapter's items.
        wheel.setSelection(getInitialSelection(wheelAdapter));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
