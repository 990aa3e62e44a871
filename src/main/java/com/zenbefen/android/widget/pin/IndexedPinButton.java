/*
 * Pin button whose background is an IndexedRectDrawable outline labeled with its index or name,
 * and whose text color follows the selected state. Both constructors call setupPressState for
 * defaults. setColor, setIndex, setIndexName and setBackgroundStyle each rebuild the background
 * StateListDrawable from the current fields, and setColor also resets the selected text color.
 * Theme changes apply at most once per theme name and set the text size, font, colors, caps,
 * stroke width and corner radius. Color, index and label name are carried through state save and
 * restore by PinButtonSavedState.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.RColor;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.FontManager;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputPinField;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.PinButton;

public class IndexedPinButton extends PinButton {

    private Typeface typeface;

    private int strokeWidth;
    private float cornerRadius = 0;
    private int color;
    private int index;
    private String indexName;

    /**
     * Kept in fields so updateTextColors can rebuild the ColorStateList whenever color or theme
     * changes.
     */
    private int selectedTextColor;
    private int unselectedTextColor;

    public IndexedPinButton(Context context) {
        super(context);
        setupPressState();
    }

    public IndexedPinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPressState();
    }

    /**
     * Runs from each constructor after the superclass constructor. Index -1 means no label until
     * setIndex is called, and the selected text color starts equal to the green index color.
     */
    private void setupPressState() {
        color = ContextCompat.getColor(getContext(), RColor.zenbefen_green);
        selectedTextColor = color;
        unselectedTextColor = Color.GRAY;
        index = -1;
        typeface = FontManager.getInstance().getPfDinTypeface(getContext());

        strokeWidth = getResources().getDimensionPixelSize(DimenRes.switch_stroke);
        cornerRadius = 0;

        refreshAppearance();
    }

    private void updateBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // All four entries are built from the same arguments, so every state shows the same
        // outline. WILD_CARD must stay last, because StateListDrawable takes the first matching
        // entry and WILD_CARD matches everything.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, createDrawable(index, color, strokeWidth));
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, createDrawable(index, color, strokeWidth));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createDrawable(index, color, strokeWidth));

        IndexedRectDrawable unselected = createDrawable(index, color, strokeWidth);
        stateListDrawable.addState(StateSet.WILD_CARD, unselected);

        setBackground(stateListDrawable);
    }

    private void refreshAppearance() {
        updateTextColors();
        updateBackground();
    }

    private void updateTextColors() {
        // ColorStateList takes the first row that matches, so a pressed but unselected state gets
        // the unselected color from the second row.
        ColorStateList textColorStates = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        selectedTextColor,
                        unselectedTextColor,
                        selectedTextColor,
                        selectedTextColor
                }
        );
        setTextColor(textColorStates);
    }

    /**
     * Neither a stroke color nor a fill is set, so the outline and the label are both drawn in
     * color, and the fill stays 0.
     */
    public IndexedRectDrawable createDrawable(int index, int color, int strokeWidth) {
        IndexedRectDrawable drawable = new IndexedRectDrawable(index,
                strokeWidth,
                color,
                getResources().getDimensionPixelSize(DimenRes.pin_button_index),
                indexName,
                cornerRadius);
        drawable.setTypeface(typeface);
        return drawable;
    }

    /**
     * Only the text colors are rebuilt; the background keeps its current drawable.
     */
    public void setTextColors(int selectedTextColor, int unselectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        this.unselectedTextColor = unselectedTextColor;
        updateTextColors();
    }

    @Override
    public void onThemeChanged(@NonNull AppTheme appTheme) {
        // themeName belongs to the superclass; TextUtils.equals treats two nulls as equal and a
        // null against a name as different.
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        themeName = appTheme.getName();

        InputPinField inputField = appTheme.widgetSettings.inputPinField;

        TextStyle textStyle = appTheme.getTextStyle(inputField.getTextStyle());
        TextStyle pressedStyle = appTheme.getTextStyle(inputField.getSelectedTextStyle());

        int textSize = textStyle.getSize();
        String typefaceName = textStyle.getFont(appTheme);

        // The normal style gives the unselected color and the selected style gives the selected
        // color.
        int unselectedTextColor = appTheme.parseColor(textStyle);
        int selectedTextColor = appTheme.parseColor(pressedStyle);

        // Any state with state_selected gets the selected color; every other state matches the
        // empty row and gets the text style color.
        ColorStateList textColorStates = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{},

                },
                new int[]{
                        selectedTextColor,
                        unselectedTextColor
                }
        );

        int strokeWidth = OsUtil.dpToPxInt(inputField.getStrokeWidth(), getContext());
        float cornerRadius = OsUtil.dpToPx(inputField.getCornerRadius(), getContext());

        // A state with state_selected matches the first row and gets the selected style color. An
        // empty state matches only the last row and gets the text style color.
        setTextColors(textColorStates.getColorForState(new int[]{
                android.R.attr.state_selected, -android.R.attr.state_pressed}, Color.BLACK),
                textColorStates.getColorForState(new int[]{}, Color.GRAY));

        // If the font cannot be loaded, this theme's typeface, stroke width and corner radius are
        // all skipped and the previous values stay.
        Typeface typeface = ThemesManager.getInstance().loadTypeface(getContext(), typefaceName);
        if (typeface != null) {
            setTypeface(typeface);
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

            setBackgroundStyle(typeface, strokeWidth, cornerRadius);
        }

        setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) textSize);
        // Replaces the four-row list that setTextColors just installed with this two-row list. The
        // two give the same color for every state, and updateTextColors later reuses the fields
        // that setTextColors stored.
        setTextColor(textColorStates);

        setAllCaps(textStyle.isUppercase());
        if (textStyle.isUppercase()) {
            // setAllCaps changes only how the text is displayed; this line also upper-cases the
            // stored text, so getText returns capitals.
            setText(getText().toString().toUpperCase());
        }
    }

    public int getColor() {
        return color;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Stores the font, stroke and radius for every later rebuild, then rebuilds at once.
     */
    public void setBackgroundStyle(Typeface typeface, int strokeWidth, float cornerRadius) {
        this.typeface = typeface;
        this.strokeWidth = strokeWidth;
        this.cornerRadius = cornerRadius;
        updateBackground();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateBackground();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast requires a state produced by onSaveInstanceState below; the last setter
        // rebuilds with all three restored values.
        PinButtonSavedState savedState = (PinButtonSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setColor(savedState.color);
        setIndex(savedState.index);
        setIndexName(savedState.indexName);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        PinButtonSavedState savedState = new PinButtonSavedState(parcelable);
        savedState.color = color;
        savedState.index = index;
        savedState.indexName = indexName;
        return savedState;
    }

    public void setColor(int color) {
        this.color = color;
        // The selected text color follows the index color until the next setTextColors call or
        // theme change.
        selectedTextColor = color;
        refreshAppearance();
        postInvalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        updateBackground();
        postInvalidate();
    }

    public void setIndexName(String name) {
        this.indexName = name;
        updateBackground();
        postInvalidate();
    }

    /**
     * writeToParcel and the Parcel constructor must use the same field order: color, index, then
     * indexName.
     */
    static class PinButtonSavedState extends BaseSavedState {
        public static final ClassLoaderCreator<PinButtonSavedState> CREATOR =
                new ClassLoaderCreator<PinButtonSavedState>() {
                    @Override
                    public PinButtonSavedState createFromParcel(Parcel source) {
                        return new PinButtonSavedState(source);
                    }

                    @Override
                    public PinButtonSavedState createFromParcel(Parcel source, ClassLoader loader) {
                        // The loader is not used, because only two ints and a string follow the
                        // superclass data.
                        return new PinButtonSavedState(source);
                    }

                    @Override
                    public PinButtonSavedState[] newArray(int size) {
                        return new PinButtonSavedState[size];
                    }
                };

        int index;
        int color;
        String indexName;

        PinButtonSavedState(Parcelable superState) {
            super(superState);
        }

        private PinButtonSavedState(Parcel in) {
            super(in);
            color = in.readInt();
            index = in.readInt();
            indexName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(color);
            dest.writeInt(index);
            dest.writeString(indexName);
        }
    }

}
