/*
 * Holds one table row's indicator image, name view and value view, and binds a Table.Row to them.
 * bind rebuilds the styling only when the theme name differs from the last one applied: a
 * selected-state background and a name color list taken from the theme's table style. On every
 * call, bind then sets selection state, alpha, text and the indicator tint. TableAdapter may clear
 * indicatorView or valueView for two-column tables, and bind skips whichever is null.
 * onItemSelected and onItemCleared scale the item to 110% and back to normal size.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.TableStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.touch.SelectionCallback;
import com.zenbefen.android.widget.themed.ThemedTextView;

final class TableViewHolder extends RecyclerView.ViewHolder implements SelectionCallback {

    ImageView indicatorView;
    TextView nameView;
    TextView valueView;

    private String lastThemeName;
    private float unselectedAlpha;

    TableViewHolder(View itemView) {
        super(itemView);

        // The ids come from the inflated table item layout. TableAdapter reorders these views by
        // column name through findViewByKey.
        indicatorView = itemView.findViewById(ViewIds.indicator);
        nameView = itemView.findViewById(ViewIds.name);
        valueView = itemView.findViewById(ViewIds.value);
    }

    /**
     * Returns null for an unknown name, and also for a field that TableAdapter has already
     * cleared.
     */
    View findViewByKey(String name) {
        if ("icon".equals(name)) {
            return indicatorView;
        } else if ("name".equals(name)) {
            return nameView;
        } else if ("value".equals(name)) {
            return valueView;
        }
        return null;
    }

    /**
     * isCheckable sets the name view's selected state, which picks the current-row color.
     * row.isSelected drives the item background and the alpha. A null theme name keeps the earlier
     * styling. Until a theme has been applied, unselectedAlpha is 0, so unselected parts are drawn
     * fully transparent.
     */
    public void bind(@NonNull Table.Row row, boolean isCheckable, @ColorInt int color, @Nullable String selectedThemeName) {
        // Holders are reused across binds, so the drawables and styles are rebuilt only when the
        // theme really changes.
        if (selectedThemeName != null && (lastThemeName == null || !TextUtils.equals(selectedThemeName, lastThemeName))) {
            lastThemeName = selectedThemeName;

            AppTheme appTheme = ThemesManager.getInstance().findTheme(selectedThemeName);
            TableStyle style = appTheme.widget.table;

            // Stored for later binds that reuse the same theme.
            unselectedAlpha = style.unselectedAlpha;

            StateListDrawable bg = new StateListDrawable();

            GradientDrawable selectedBg = new GradientDrawable();
            selectedBg.setShape(GradientDrawable.RECTANGLE);
            selectedBg.setColor(appTheme.parseColor(style.backgroundColor, style.backgroundAlpha));
            selectedBg.setCornerRadius(OsUtil.dpToPx(style.cornersSize, itemView.getContext()));

            // StateListDrawable uses the first state that matches. The wildcard matches any state,
            // so it must come after the selected entry.
            bg.addState(new int[]{android.R.attr.state_selected}, selectedBg);
            bg.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
            itemView.setBackground(bg);

            TextStyle nameStyle = appTheme.getTextStyle(style.nameTextStyle);
            ThemedTextView.applyStyle(nameView, appTheme, nameStyle);
            ThemedTextView.applyStyle(valueView, appTheme, appTheme.getTextStyle(style.valueTextStyle));

            int selectColor = appTheme.parseColor(style.currentRowColor);
            int textColor = appTheme.parseColor(nameStyle);

            // The empty state set matches any state, so it comes last. The current-row color
            // applies only while the name view is selected.
            ColorStateList stateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{},
                    },
                    new int[]{
                            selectColor,
                            textColor
                    }
            );
            nameView.setTextColor(stateList);
        }

        boolean isSelected = row.isSelected();

        itemView.setSelected(isSelected);
        // Example: with unselectedAlpha 0.5, an unselected row's name is drawn at half opacity and
        // a selected one fully opaque.
        nameView.setAlpha(isSelected ? 1 : unselectedAlpha);
        nameView.setSelected(isCheckable);
        nameView.setText(row.getName());

        if (indicatorView != null) {
            indicatorView.setImageResource(isSelected ? DrawableIds.bg_table_checkbox_selected : DrawableIds.bg_table_checkbox_unselected);
            indicatorView.setAlpha(isSelected ? 1 : unselectedAlpha);
            // SRC_IN keeps the checkbox drawable's shape and alpha but replaces its color with the
            // adapter's tint.
            indicatorView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        if (valueView != null) {
            valueView.setAlpha(isSelected ? 1 : unselectedAlpha);
            valueView.setText(row.getValue());
        }
    }

    @Override
    public void onItemCleared() {
        // Returns the item to normal scale over the system's short animation time.
        ViewCompat.animate(itemView).scaleX(1).scaleY(1).setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }

    @Override
    public void onItemSelected() {
        ViewCompat.animate(itemView).scaleX(1.1f).scaleY(1.1f).setDuration(itemView.getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }
}
