/*
 * A horizontal segmented control of text buttons, filled from strings or string resource ids
 * through one ItemSource path. populateItems reuses existing SegmentButtons, trims or appends
 * buttons to match the item count, tags each button with its position and fixes the corner shape
 * of the end buttons. A click selects the tapped button through its tag and then notifies the
 * SelectionListener. The selected fill colour is held here and pushed to each button after any
 * theme change, because a button's own onThemeChanged resets it. Both the switch and its buttons
 * skip theme work when the theme name has not changed.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;

public class SegmentedTextSwitch extends LinearLayout implements ThemeListener {

    /**
     * Start margin in pixels between neighbouring buttons, set to 2dp in init.
     */
    private int itemMargin = 0;

    private SelectionListener listener;

    /**
     * Fill of the selected button; onThemeChanged replaces it with the theme colour and setColor
     * replaces it with the caller's colour.
     */
    private int color = -16711936;
    /**
     * Last index passed to setSelectedIndex; it is not checked against the child count.
     */
    private int selectedIndex = 0;
    private String themeName;

    public SegmentedTextSwitch(Context context) {
        super(context);
        init(context);
    }

    public SegmentedTextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by every button that populateItems creates; a view without an Integer tag is ignored.
     */
    private final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                int selected = ((Integer) tag).intValue();
                // Selection is updated before the listener runs, so getSelectedIndex already
                // returns the new index inside onSelected. Clicking the already selected button
                // still notifies the listener.
                setSelectedIndex(selected);
                if (listener != null) {
                    listener.onSelected(selected);
                }
            }
        }
    };

    private void populateItems(final ItemSource itemSource) {
        final int count = itemSource.getCount();
        // An empty source removes every button and leaves the weight sum as it was.
        if (count == 0) {
            removeAllViews();
            return;
        }

        // Drops surplus buttons from the end, so the reused buttons keep their click listener and
        // theme.
        while (getChildCount() > count) {
            removeViewAt(count);
        }
        int index;
        int childCount = getChildCount();
        for (index = 0; index < childCount; index++) {
            SegmentButton button = (SegmentButton) getChildAt(index);
            // Uppercased with the default locale on every populate.
            String text = itemSource.getItem(index).toUpperCase();
            button.setText(text);
            button.setSelectedColor(color);
            button.setTag(index);

            // Only the last reused button can need a new corner shape. Going from 3 buttons to 2,
            // index 1 is last and childCount equals count, so it gets style 2. Going from 3 to 5,
            // index 2 is last but more buttons follow, so it becomes style 1 (square).
            if (index == childCount - 1) {
                if (childCount == count) {
                    button.setCornerStyle(2);
                } else {
                    // Going from 1 button to 3, the single reused button is index 0 and gets style
                    // 0, with rounded left corners.
                    button.setCornerStyle(index == 0 ? 0 : 1);
                }
            }
        }

        if (count > childCount) {
            // The theme is looked up by the name this switch last applied, so new buttons match
            // the switch's theme.
            final AppTheme appTheme = ThemesManager.getInstance().findTheme(themeName);
            for (index = childCount; index < count; index++) {
                SegmentButton button = new SegmentButton(getContext());
                // The constructor already applied the current app theme, so this call does work
                // only when the switch's theme has a different name.
                button.onThemeChanged(appTheme);
                // Must follow onThemeChanged, which resets the button's fill to the theme colour.
                button.setSelectedColor(color);

                // The index check comes first, so a single new button with count 1 gets style 0
                // (left corners) rather than style 2.
                if (index == 0) {
                    button.setCornerStyle(0);
                } else if (index == (count - 1)) {
                    button.setCornerStyle(2);
                } else {
                    button.setCornerStyle(1);
                }

                button.setOnClickListener(onItemClickListener);

                LinearLayout.LayoutParams params = generateDefaultLayoutParams();
                // The first button gets no start margin.
                if (index > 0) {
                    params.setMarginStart(itemMargin);
                }
                String text = itemSource.getItem(index).toUpperCase();
                button.setText(text);

                button.setTag(index);
                // Hook for subclasses to change size and weight before the button is added.
                configureButton(button, index, params);
                addView(button, params);
            }
        }

        // The weight sum equals the button count, so weight 1 per button shares the width equally;
        // 4 buttons get a quarter each.
        updateWeightSum();
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        itemMargin = OsUtil.dpToPxInt(2, context);
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    public void disableItem(int index) {
        // Out-of-range indices are ignored; half alpha marks the button as unavailable.
        if (index >= 0 && index < getChildCount()) {
            getChildAt(index).setEnabled(false);
            getChildAt(index).setAlpha(0.5f);
        }
    }

    public void enableItem(int index) {
        if (index >= 0 && index < getChildCount()) {
            getChildAt(index).setEnabled(true);
            getChildAt(index).setAlpha(1.0f);
        }
    }

    public SelectionListener getOnSelectionChangedListener() {
        return listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public void onThemeChanged(final AppTheme appTheme) {
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        this.themeName = appTheme.getName();

        int count = getChildCount();

        // The theme fill replaces any colour that setColor gave earlier.
        this.color = appTheme.parseColor(appTheme.widgetSettings.button.selectableButton.getBackgroundColor());

        for (int i = 0; i < count; i++) {
            SegmentButton s = (SegmentButton) getChildAt(i);
            // onThemeChanged runs first and setSelectedColor second, because the button's theme
            // pass overwrites its fill.
            s.onThemeChanged(appTheme);
            s.setSelectedColor(color);
        }
    }

    protected void configureButton(AppCompatButton button, int index, LinearLayout.LayoutParams layoutParams) {
        // Fixed height from resources and equal weight; populateItems has already set the margins.
        layoutParams.height = getResources().getDimensionPixelSize(DimenRes.segmented_button_height);
        layoutParams.weight = 1.0f;
    }

    protected void updateWeightSum() {
        setWeightSum(getChildCount());
    }

    public void setColor(int color) {
        // Skips the loop when the colour has not changed.
        if (this.color == color) {
            return;
        }

        this.color = color;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            ((SegmentButton) getChildAt(i)).setSelectedColor(color);
        }
    }

    public void setItemsFromResources(final int[] resources) {
        populateItems(new ItemSource() {
            @Override
            public String getItem(int index) {
                // Strings are read from resources one index at a time, while populateItems runs.
                return getResources().getString(resources[index]);
            }

            @Override
            public int getCount() {
                return resources.length;
            }
        });
    }

    public void setItems(final String... items) {
        populateItems(new ItemSource() {
            @Override
            public String getItem(int index) {
                return items[index];
            }

            @Override
            public int getCount() {
                return items.length;
            }
        });
    }

    public void setOnSelectionChangedListener(SelectionListener onSelectionChangedListener) {
        this.listener = onSelectionChangedListener;
    }

    public void setSelectedIndex(int index) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            SegmentButton button = ((SegmentButton) getChildAt(i));
            // Matches by child position, which equals the tag that populateItems assigns. An index
            // outside 0..count-1 leaves every button unselected but is still stored.
            button.setSelected(i == index);
        }
        this.selectedIndex = index;
    }

    public interface SelectionListener {
        void onSelected(int index);
    }

    /**
     * Text button whose background switches on state_selected between a filled drawable and a
     * stroked drawable, and whose typeface switches between the theme's selected and normal fonts.
     */
    static final class SegmentButton extends AppCompatButton implements ThemeListener {

        // 0: rounded left corners, 2: rounded right corners, otherwise square
        private int cornerStyle = 1;

        /**
         * Current fill of the selected state, from setSelectedColor or from the theme.
         */
        private int color = -16711936;

        /**
         * Null until onThemeChanged loads them; setSelected skips the typeface switch while they
         * are null.
         */
        private Typeface selectedTypeface;
        private Typeface normalTypeface;
        private GradientDrawable selectedDrawable;
        private GradientDrawable unselectedDrawable;
        /**
         * Theme radius in pixels; setCornerStyle reads it, so it must be set before that call.
         */
        private float cornerRadius;

        private String themeName;

        public SegmentButton(Context context) {
            super(context);
            init();
        }

        private void init() {
            setPaddingRelative(0, 0, 0, 0);

            StateListDrawable bg = new StateListDrawable();

            selectedDrawable = new GradientDrawable();
            selectedDrawable.setShape(GradientDrawable.RECTANGLE);

            unselectedDrawable = new GradientDrawable();
            unselectedDrawable.setShape(GradientDrawable.RECTANGLE);

            bg.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            bg.addState(StateSet.WILD_CARD, unselectedDrawable);

            setBackground(bg);

            // Themes the button as soon as it is built, so a later onThemeChanged call with the
            // same theme name returns early.
            onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
        }

        public void setCornerStyle(int cornerStyle) {
            this.cornerStyle = cornerStyle;

            // No null checks are needed because init always creates both drawables. Radius pairs
            // run top-left, top-right, bottom-right, bottom-left.
            if (cornerStyle == 0) {
                unselectedDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
                selectedDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
            } else if (cornerStyle == 2) {
                unselectedDrawable.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
                selectedDrawable.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
            } else {
                unselectedDrawable.setCornerRadius(0);
                selectedDrawable.setCornerRadius(0);
            }
        }

        public void setSelectedColor(int color) {
            this.color = color;
            selectedDrawable.setColor(color);
            // postInvalidate requests a redraw and may be called from any thread.
            this.postInvalidate();
        }

        @Override
        public void onThemeChanged(final AppTheme appTheme) {
            if (TextUtils.equals(themeName, appTheme.getName())) {
                return;
            }
            this.themeName = appTheme.getName();

            Context context = getContext();
            ThemesManager themesManager = ThemesManager.getInstance();

            ButtonStyle.SelectableButtonStyleDetails btnStyle = appTheme.widgetSettings.button.selectableButton;

            TextStyle selectedTitleStyle = appTheme.getTextStyle(btnStyle.getSelectedTextStyle());
            TextStyle normalTitleStyle = appTheme.getTextStyle(btnStyle.getNormalTextStyle());

            // An unselected background of -1 means no fill and gives transparent colour 0.
            int background = btnStyle.getUnselectedBackgroundColor() == -1 ? 0
                    : appTheme.parseColor(btnStyle.getUnselectedBackgroundColor(),
                    btnStyle.getUnselectedBackgroundAlpha());

            int stroke = appTheme.parseColor(btnStyle.getStrokeColor(), btnStyle.getStrokeAlpha());
            // Both typefaces are loaded from the fonts of the selected and normal text styles.
            selectedTypeface = themesManager.loadTypeface(context, selectedTitleStyle.getFont(appTheme));
            normalTypeface = themesManager.loadTypeface(context, normalTitleStyle.getFont(appTheme));
            int strokeSize = OsUtil.dpToPxInt(btnStyle.getStrokeWidth(), getContext());
            cornerRadius = OsUtil.dpToPx(btnStyle.getCornerRadius(), getContext());

            // This theme color replaces any earlier setSelectedColor value. The switch calls
            // setSelectedColor right after onThemeChanged to restore its own color.
            color = appTheme.parseColor(btnStyle.getBackgroundColor());

            selectedDrawable.setShape(GradientDrawable.RECTANGLE);
            selectedDrawable.setColor(color);

            unselectedDrawable.setShape(GradientDrawable.RECTANGLE);
            unselectedDrawable.setStroke(strokeSize, stroke);
            unselectedDrawable.setColor(background);
            unselectedDrawable.setCornerRadius(cornerRadius);

            // Must follow setCornerRadius above, which set all four corners; this call restores
            // the end-button shape.
            setCornerStyle(cornerStyle);

            // The normal text style is applied to the whole button, and the colour list below then
            // makes the text colour follow selection.
            ThemedTextView.applyStyle(this, appTheme, normalTitleStyle);

            int selectedTextColor = appTheme.parseColor(selectedTitleStyle);
            int normalTextColor = appTheme.parseColor(normalTitleStyle);

            // The first matching state wins, so the selected entry must come before the wildcard.
            ColorStateList textColor = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            StateSet.WILD_CARD
                    },
                    new int[]{
                            selectedTextColor,
                            normalTextColor,
                    }
            );
            setTextColor(textColor);

            // setSelected swaps typefaces only when it is called, so a button that is already
            // selected gets the new selected typeface here.
            if (isSelected()) {
                setTypeface(selectedTypeface);
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }

        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            super.setOnClickListener(l);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);

            if (selected) {
                if (selectedTypeface != null) {
                    setTypeface(selectedTypeface);
                }
            } else {
                if (normalTypeface != null) {
                    setTypeface(normalTypeface);
                }
            }
        }
    }

    /**
     * Lets string arrays and resource id arrays share populateItems; getItem is called for indices
     * 0 to getCount()-1.
     */
    private interface ItemSource {
        String getItem(int index);

        int getCount();
    }

}
