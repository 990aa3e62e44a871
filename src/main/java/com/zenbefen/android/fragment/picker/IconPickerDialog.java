/*
 * Shows a bottom sheet with a five-column grid of device icons, lets the user highlight one, and
 * reports the choice when the close action is tapped. The selected icon name and an opaque tag
 * arrive as fragment arguments, and the tag is handed back with the result. The view is built in
 * createContentView and the adapter in styleView, which also applies the theme colours, while
 * onCreateDialog reads the arguments and pre-selects the icon. The adapter holds the current
 * selection, and confirmSelection reads it when the sheet is closed.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.PinnedMenuIds;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.ThemedBottomSheetFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeViews;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.SquareImageView;
import com.zenbefen.android.widget.themed.ThemedToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

/**
 * Fragment arguments hold "selection" (initial icon name) and "tag" (caller data returned
 * unchanged with the result).
 */
public final class IconPickerDialog extends ThemedBottomSheetFragment {

    private RecyclerView grid;
    private IconAdapter adapter;
    /**
     * Copied from the "tag" argument in onCreateDialog and passed back untouched in the callback.
     */
    private String selectedTag;
    private ThemedToolbar toolbar;

    public IconPickerDialog() {
    }

    /**
     * Needs a public no-argument constructor plus arguments so the framework can recreate the
     * fragment after a configuration change; newInstance is the intended entry point.
     */
    public static IconPickerDialog newInstance(String imageName, String tag) {
        IconPickerDialog fragment = new IconPickerDialog();
        Bundle args = new Bundle(2);
        args.putString("selection", imageName);
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Notifies the hosting activity if it implements the listener, otherwise the parent fragment;
     * only one of them is told, and the activity wins if both qualify.
     */
    private void confirmSelection() {
        if (getActivity() instanceof OnIconSelectedListener) {
            ((OnIconSelectedListener) getActivity()).onIconSelected(adapter.getSelectedIcon(), selectedTag);
        } else if (getParentFragment() instanceof OnIconSelectedListener) {
            ((OnIconSelectedListener) getParentFragment()).onIconSelected(adapter.getSelectedIcon(), selectedTag);
        }
        // Allowing state loss lets the sheet close even if the host has already saved its state,
        // rather than throwing.
        dismissAllowingStateLoss();
    }

    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmSelection();
        }
    };

    @Override
    protected void styleView(View view, AppTheme appTheme) {
        toolbar.onThemeChanged(appTheme);
        view.setBackgroundColor(appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));
        ActionMenuItemView buttonClose = view.findViewById(ViewIds.action_close);
        ThemeViews.themeHeaderText(buttonClose, appTheme);
        // The adapter is rebuilt on every theme change because it copies the tint and highlight
        // colours once in its constructor.
        adapter = new IconAdapter(appTheme);
        grid.setAdapter(adapter);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(LayoutIds.fr_images_picker, null);
        toolbar = contentView.findViewById(ViewIds.toolbar);
        toolbar.setTitle(StringIds.title_choose_icon);
        toolbar.inflateMenu(PinnedMenuIds.dialog_ok);
        ActionMenuItemView buttonClose = contentView.findViewById(ViewIds.action_close);
        buttonClose.setOnClickListener(closeListener);
        grid = contentView.findViewById(ViewIds.grid);
        // Five columns; this count must match the spanCount given to GridSpacingDecoration below,
        // or its first-row and last-row checks misfire.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(inflater.getContext(), 5);
        grid.setLayoutManager(gridLayoutManager);
        // 8 dp is converted to pixels so the gap looks the same on any screen density.
        int margin = OsUtil.dpToPxInt(8F, grid.getContext());
        GridSpacingDecoration decoration = new GridSpacingDecoration(margin, 5);
        grid.addItemDecoration(decoration);
        return contentView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog)
                super.onCreateDialog(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            String selectedImage = args.getString("selection");
            if (selectedImage != null) {
                // Marks the icon from the arguments as selected and redraws its cell; a name not
                // in the list still becomes the selection but redraws nothing.
                adapter.selectIcon(selectedImage);
            }

            selectedTag = args.getString("tag");
        }

        return dialog;
    }

    /**
     * Grid adapter over every icon URI; the selected cell is drawn with the primary colour behind
     * it, and all icons are tinted dark on light themes and light on dark ones.
     */
    private static final class IconAdapter extends RecyclerView.Adapter<IconViewHolder> {

        private final List<String> icons;
        private String selectedIcon;
        private int primaryColor;
        private int iconTint;
        /**
         * One listener is shared by all cells; each cell's tag holds its URI, which is set in
         * onBindViewHolder.
         */
        private final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String icon = (String) v.getTag();
                // Looks up the old position before overwriting selectedIcon, so both the old and
                // the new cell can be rebound and only one ever looks selected.
                int prevSelection = icons.indexOf(selectedIcon);
                selectedIcon = icon;
                if (prevSelection >= 0 && prevSelection < icons.size()) {
                    notifyItemChanged(prevSelection);
                }
                int nextSelection = icons.indexOf(selectedIcon);
                if (nextSelection >= 0 && nextSelection < icons.size()) {
                    notifyItemChanged(nextSelection);
                }
            }
        };

        IconAdapter(AppTheme appTheme) {
            iconTint = appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor();
            primaryColor = appTheme.getPrimaryColor();
            icons = DeviceIcons.getIconUris();
            // Defaults to the first icon, so getIconUris must return a non-empty list or this
            // throws.
            selectedIcon = icons.get(0);
        }

        @Override
        public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new SquareImageView(parent.getContext());
            imageView.setOnClickListener(itemClickListener);

            int padding = OsUtil.dpToPxInt(8F, parent.getContext());
            imageView.setPaddingRelative(padding, padding, padding, padding);

            float cornerRadius = OsUtil.dpToPx(3F, parent.getContext());

            // A StateListDrawable uses the first state that matches, so the selected entry must be
            // added before the wildcard, which matches every state.
            StateListDrawable backgroundSelector = new StateListDrawable();
            //selected
            GradientDrawable selectedDrawable = new GradientDrawable();
            selectedDrawable.setShape(GradientDrawable.RECTANGLE);
            selectedDrawable.setColor(primaryColor);
            selectedDrawable.setCornerRadius(cornerRadius);
            backgroundSelector.addState(new int[]{android.R.attr.state_selected},
                    selectedDrawable);
            //normal
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // Zero-width stroke and transparent fill leave unselected cells with no visible
            // background.
            drawable.setStroke(0, 0);
            drawable.setColor(0);
            drawable.setCornerRadius(cornerRadius);
            backgroundSelector.addState(StateSet.WILD_CARD,
                    drawable);

            imageView.setBackground(backgroundSelector);

            return new IconViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(IconViewHolder holder, int position) {
            SquareImageView imageView = holder.imageView;
            String uri = icons.get(position);
            imageView.setImageResource(DeviceIcons.getIconId(uri, imageView.getContext()));
            // View selection drives the StateListDrawable from onCreateViewHolder, and it must be
            // set on every bind because recycled views keep their old state.
            imageView.setSelected(uri.equals(selectedIcon));
            imageView.setColorFilter(iconTint);
            imageView.setTag(uri);
        }

        @Override
        public int getItemCount() {
            return icons.size();
        }

        String getSelectedIcon() {
            return selectedIcon;
        }

        /**
         * Only redraws the new cell; callers rely on this being done before any other cell was
         * shown as selected.
         */
        void selectIcon(String selectedImage) {
            selectedIcon = selectedImage;
            int prevIdx = icons.indexOf(selectedIcon);
            if (prevIdx >= 0 && prevIdx < icons.size()) {
                notifyItemChanged(prevIdx);
            }
        }

    }

    private static final class IconViewHolder extends RecyclerView.ViewHolder {
        SquareImageView imageView;

        IconViewHolder(View itemView) {
            super(itemView);
            imageView = (SquareImageView) itemView;
        }
    }

    /**
     * Spaces grid cells evenly: each side gets spacing, inner rows get half on top and bottom, and
     * the first and last rows get the full spacing on their outer edge, so adjacent rows total one
     * spacing between them.
     */
    public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spanCount;
        private final int spacing;

        GridSpacingDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = outRect.left = spacing;

            if (parent.getChildLayoutPosition(view) < spanCount) {
                // Sets top to spacing and bottom to half of it in one statement; with spacing 16 a
                // first-row cell gets top 16 and bottom 8.
                outRect.bottom = (outRect.top = spacing) / 2;
            } else {
                // index of the first item in the last row
                int items = parent.getAdapter().getItemCount();
                int lastLineIdx = spanCount;
                // Finds the first index of the last row: with 5 columns and 23 items rest is 3 and
                // the last row starts at 20; with 25 items rest is 0, so a full row of 5 is taken
                // and it also starts at 20.
                int rest = items % spanCount;
                if (rest != 0) {
                    lastLineIdx = rest;
                }

                lastLineIdx = items - lastLineIdx;
                if (parent.getChildLayoutPosition(view) >= lastLineIdx) {
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing;
                } else {
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing / 2;
                }
            }
        }
    }

    /**
     * Implemented by the host activity or parent fragment; imageName may be the default first icon
     * if the user never tapped one.
     */
    public interface OnIconSelectedListener {
        void onIconSelected(String imageName, String tag);
    }

}
