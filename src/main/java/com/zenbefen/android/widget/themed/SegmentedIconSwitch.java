/*
 * A horizontal row of icon buttons in which one item is shown as selected; its children are
 * SelectableIconButton items tagged with Integer indices. The row forwards theme changes and its
 * accent colour to every child, and setSelectedIndex sets the selected state by matching each
 * child's tag against the index. Each item puts two GradientDrawables in a StateListDrawable, so
 * the selected state alone swaps the background. The icon is recoloured through a colour filter
 * that setSelected, the image setters and onThemeChanged each re-apply. Both the row and its items
 * skip theme work when the theme name has not changed.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.StyleableAttrs;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;

public class SegmentedIconSwitch extends LinearLayout implements ThemeListener {

    /**
     * Child marked selected by the last matching setSelectedIndex call; it is unselected first on
     * the next call.
     */
    private View selectedView = null;
    /**
     * Accent colour that setSelectedColor pushes to every child; -1 until that method is called.
     */
    private int selectedColor = -1;
    private IconSelectionListener listener;
    /**
     * Name of the last applied theme; onThemeChanged returns early while the new theme's name
     * equals it.
     */
    private String themeName;

    public SegmentedIconSwitch(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public SegmentedIconSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);

        int margin = OsUtil.dpToPxInt(2, context);
        boolean backgroundItems = true;
        boolean defaultSizeItems = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SegmentedIconSwitch);

            backgroundItems = a.getBoolean(StyleableAttrs.SegmentedIconSwitch_itemsBackgroundOn, backgroundItems);
            defaultSizeItems = a.getBoolean(StyleableAttrs.SegmentedIconSwitch_itemsDefaultSize, defaultSizeItems);

            a.recycle();
        }

        // At construction the row has no children yet, so this call only records the theme name.
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    public IconSelectionListener getOnSelectionChangedListener() {
        return listener;
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public void onThemeChanged(final AppTheme appTheme) {
        // TextUtils.equals treats two nulls as equal, so the first call proceeds unless the
        // theme's name is null.
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        this.themeName = appTheme.getName();

        int count = getChildCount();
        // Every child must be a SelectableIconButton, because any other view type fails this cast.
        for (int i = 0; i < count; i++) {
            ((SelectableIconButton) getChildAt(i)).onThemeChanged(appTheme);
        }
    }

    public void setOnSelectionChangedListener(IconSelectionListener onSelectionChangedListener) {
        this.listener = onSelectionChangedListener;
    }

    public void setSelectedColor(int color) {
        // Children keep this accent across later theme changes, because setAccentColor marks the
        // colour as set on each item.
        this.selectedColor = color;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ((SelectableIconButton) getChildAt(i)).setAccentColor(selectedColor);
        }
    }

    public void setSelectedIndex(int index) {
        // Clears the earlier selection first; the loop below also resets every other child.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            SelectableIconButton selectableIconButton = ((SelectableIconButton) getChildAt(i));
            // Tags are unboxed for the comparison, so every child needs an Integer tag. If no tag
            // equals index, all children end up unselected and selectedView still refers to the
            // previous child.
            if (((Integer) selectableIconButton.getTag()) == index) {
                selectableIconButton.setSelected(true);
                selectedView = selectableIconButton;
            } else {
                selectableIconButton.setSelected(false);
            }
        }
    }

    public interface IconSelectionListener {
    }

    /**
     * Icon item of the row: its background drawables switch on the selected state, and its icon
     * colour filter uses selectedTint or unselectedTint.
     */
    static final class SelectableIconButton extends AppCompatImageButton implements ThemeListener {

        // 0: rounded left corners, 2: rounded right corners, otherwise square
        private int cornerStyle = 1;

        /**
         * Icon tint while selected. onThemeChanged replaces it, and setAccentColor also replaces
         * it when the item has no background drawables.
         */
        private int selectedTint = -16711936;
        /**
         * Icon tint while not selected; it keeps this value until a theme is applied.
         */
        private int unselectedTint = -1;

        /**
         * Both drawables are null only after setupBackground(false), and several methods branch on
         * that case.
         */
        private GradientDrawable selectedDrawable;
        private GradientDrawable unselectedDrawable;

        /**
         * Radius in pixels from the theme. It is zero before onThemeChanged, so a corner style set
         * earlier draws square until the theme pass applies it again.
         */
        private float cornerRadius;
        /**
         * Records that setAccentColor was called, so onThemeChanged can apply color again after it
         * resets the selected fill.
         */
        private boolean colorSet = false;
        private int color = -1;

        private String themeName;

        public SelectableIconButton(Context context) {
            super(context);
            // Only the background variant is built here; the tints keep their defaults until
            // onThemeChanged runs.
            setupBackground(true);
        }

        private void setupBackground(boolean backgroundItems) {
            setPaddingRelative(0, 0, 0, 0);

            if (backgroundItems) {
                StateListDrawable bg = new StateListDrawable();

                selectedDrawable = new GradientDrawable();
                selectedDrawable.setShape(GradientDrawable.RECTANGLE);

                unselectedDrawable = new GradientDrawable();
                unselectedDrawable.setShape(GradientDrawable.RECTANGLE);

                // StateListDrawable uses the first matching entry, so the selected entry must come
                // before the wildcard, which matches every state.
                bg.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
                bg.addState(StateSet.WILD_CARD, unselectedDrawable);
                setBackground(bg);
            } else {
                // Without drawables, selection shows only through the icon tint.
                setBackground(null);
            }
        }

        public void setCornerStyle(int cornerStyle) {
            this.cornerStyle = cornerStyle;

            // Nothing can be shaped without background drawables, but cornerStyle is still stored.
            if (unselectedDrawable == null || selectedDrawable == null) {
                return;
            }

            // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left. Style
            // 2 rounds the two right corners and style 0 the two left ones; with cornerRadius 8
            // px, style 2 gives {0,0,8,8,8,8,0,0}.
            if (cornerStyle == 2) {
                unselectedDrawable.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
                selectedDrawable.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
            } else if (cornerStyle == 0) {
                unselectedDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
                selectedDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
            } else {
                unselectedDrawable.setCornerRadius(0);
                selectedDrawable.setCornerRadius(0);
            }
        }

        public void setAccentColor(int color) {
            this.colorSet = true;
            this.color = color;
            if (selectedDrawable != null) {
                // Gradient colours are resolved against the palette of the current app theme, not
                // of a theme passed in.
                if (Color.isGradient(color)) {
                    selectedDrawable.setColors(Color.getGradient(color, ThemesManager.getInstance().getCurrentAppTheme().getPalette()));
                } else {
                    // Two equal stops give a solid fill through the same setColors call that
                    // gradients use.
                    selectedDrawable.setColors(new int[]{color, color});
                }
            } else {
                // With no selected background, the accent becomes the selected icon tint. It is
                // applied at once only if this item is selected.
                selectedTint = color;
                if (isSelected() && getDrawable() != null) {
                    getDrawable().setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        @Override
        public void onThemeChanged(final AppTheme appTheme) {
            if (TextUtils.equals(themeName, appTheme.getName())) {
                return;
            }
            this.themeName = appTheme.getName();

            // All values come from the theme's selectable-button style, with dp sizes converted to
            // pixels for this context.
            ButtonStyle.SelectableButtonStyleDetails btnStyle = appTheme.widgetSettings.button.selectableButton;

            int stroke = appTheme.parseColor(btnStyle.getStrokeColor(), btnStyle.getStrokeAlpha());
            int strokeSize = OsUtil.dpToPxInt(btnStyle.getStrokeWidth(), getContext());
            cornerRadius = OsUtil.dpToPx(btnStyle.getCornerRadius(), getContext());

            if (selectedDrawable != null && unselectedDrawable != null) {
                selectedDrawable.setShape(GradientDrawable.RECTANGLE);
                // Theme fill for the selected state; setAccentColor below overrides it when an
                // accent has been set.
                selectedDrawable.setColor(appTheme.parseColor(btnStyle.getBackgroundColor()));

                unselectedDrawable.setShape(GradientDrawable.RECTANGLE);
                unselectedDrawable.setStroke(strokeSize, stroke);
                // An unselected background of -1 means no fill, and colour 0 is fully transparent.
                unselectedDrawable.setColor(btnStyle.getUnselectedBackgroundColor() == -1 ? 0
                        : appTheme.parseColor(btnStyle.getUnselectedBackgroundColor(),
                        btnStyle.getUnselectedBackgroundAlpha()));
                // Sets a uniform radius first; setCornerStyle below narrows it to the item's left
                // corners, right corners or none.
                unselectedDrawable.setCornerRadius(cornerRadius);

                TextStyle selectedTitleStyle = appTheme.getTextStyle(btnStyle.getSelectedTextStyle());
                // With backgrounds, the icon tints follow the selected and normal text colours of
                // the style.
                selectedTint = appTheme.parseColor(selectedTitleStyle);
                TextStyle normalTextStyle = appTheme.getTextStyle(btnStyle.getNormalTextStyle());
                unselectedTint = appTheme.parseColor(normalTextStyle);
            } else {
                // Without backgrounds the icon carries the state by itself, so the tints take the
                // background colours instead.
                selectedTint = appTheme.parseColor(btnStyle.getBackgroundColor());
                unselectedTint = btnStyle.getUnselectedBackgroundColor() == -1 ? 0
                        : appTheme.parseColor(btnStyle.getUnselectedBackgroundColor(),
                        btnStyle.getUnselectedBackgroundAlpha());
            }

            // Runs after cornerRadius is updated so that the new radius reaches both drawables.
            setCornerStyle(cornerStyle);

            // Applied last so the accent survives the theme's reset of the selected fill.
            if (colorSet) {
                setAccentColor(color);
            }

            if (getDrawable() != null) {
                // SRC_ATOP keeps the icon's alpha shape and paints the tint over it.
                getDrawable().setColorFilter(isSelected() ? selectedTint : unselectedTint, PorterDuff.Mode.SRC_ATOP);
            }
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            // A newly set image has no colour filter, so each image setter applies the tint for
            // the current selection again.
            super.setImageBitmap(bm);
            if (getDrawable() != null) {
                getDrawable().setColorFilter(isSelected() ? selectedTint : unselectedTint, PorterDuff.Mode.SRC_ATOP);
            }
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            // Checks the argument itself: a null drawable clears the image and needs no tint.
            if (drawable != null) {
                getDrawable().setColorFilter(isSelected() ? selectedTint : unselectedTint, PorterDuff.Mode.SRC_ATOP);
            }
        }

        @Override
        public void setImageResource(int resId) {
            super.setImageResource(resId);
            if (getDrawable() != null) {
                getDrawable().setColorFilter(isSelected() ? selectedTint : unselectedTint, PorterDuff.Mode.SRC_ATOP);
            }
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            super.setOnClickListener(l);
        }

        @Override
        public void setSelected(boolean selected) {
            // super switches the background through state_selected; only the icon tint is updated
            // here.
            super.setSelected(selected);
            if (getDrawable() != null) {
                getDrawable().setColorFilter(selected ? selectedTint : unselectedTint, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

}
