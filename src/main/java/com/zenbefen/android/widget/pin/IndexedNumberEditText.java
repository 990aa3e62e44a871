/*
 * Numeric input whose background is a labeled rectangle outline that changes stroke color when
 * focused. Each change to color, index, label name or theme builds a fresh StateListDrawable of
 * two IndexedRectDrawables from the current fields, so a field must be set before the rebuild that
 * should show it. Theme changes supply the corner radius, font, text and hint colors, stroke
 * colors and width, and an optional fill color. Color, index and label name survive state save and
 * restore through NumberEditSavedState, and releasing Enter hides the soft keyboard.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.RColor;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.FontManager;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.util.OsUtil;

public class IndexedNumberEditText extends NumberEditText {

    private Typeface typeface;

    private int strokeWidth;
    private int strokeColorSelected;
    private int strokeColorUnselected;
    private float cornerRadius = 0;
    private int color;
    private int index;
    private String indexName;

    /**
     * Zero means no fill; each drawable gets this value and, when it is zero, draws an outline
     * instead of a filled rectangle.
     */
    @ColorInt
    private int backgroundColor = 0;

    /**
     * When false, createDrawable passes -1 as the index, so no label is drawn.
     */
    private boolean showIndex = true;

    public IndexedNumberEditText(Context context) {
        super(context);
        init();
    }

    public IndexedNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The focused entry must come before WILD_CARD, because a StateListDrawable uses the first
     * entry whose states match and WILD_CARD matches every state.
     */
    private void updateBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        IndexedRectDrawable selected = createDrawable(index, color, strokeWidth, strokeColorSelected);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selected);

        IndexedRectDrawable unselected = createDrawable(index, color, strokeWidth, strokeColorUnselected);
        stateListDrawable.addState(StateSet.WILD_CARD, unselected);

        setBackground(stateListDrawable);
    }

    private void refreshBackground() {
        updateBackground();
    }

    @Override
    public void onThemeChanged(@NonNull AppTheme appTheme) {
        InputField inputField = appTheme.widgetSettings.inputField;

        Context context = getContext();

        // -1 marks the percent radius as unset. Otherwise the radius is that percent of the
        // standard field height: 50 percent of a 48 px height gives 24 px. If the percent is
        // unset, the dp radius is converted to pixels.
        if (inputField.getCornerRadiusInPercent() != -1) {
            int size = getResources().getDimensionPixelSize(DimenRes.edittext_height);
            cornerRadius = size * inputField.getCornerRadiusInPercent() / 100;
        } else {
            cornerRadius = OsUtil.dpToPx(inputField.getCornerRadius(), context);
        }

        TextStyle textStyle = appTheme.getTextStyle(inputField.getTextStyle());

        typeface = ThemesManager.getInstance().loadTypeface(context, textStyle.getFont(appTheme));
        setTypeface(typeface);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        setTextColor(appTheme.parseColor(textStyle));

        setHintTextColor(appTheme.parseColor(textStyle.getColor(), inputField.getHintAlpha()));

        setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) textStyle.getSize());

        // The same stroke color is used with two alphas, one for the focused outline and one for
        // the unfocused outline.
        strokeColorSelected = appTheme.parseColor(inputField.getStrokeColor(), inputField.getStrokeAlpha());
        strokeColorUnselected = appTheme.parseColor(inputField.getStrokeColor(), inputField.getStrokeUnselectedAlpha());

        // -1 means no fill color; 0 is transparent, so the drawables fall back to outlines.
        if (inputField.getBackgroundColor() == -1) {
            backgroundColor = 0;
        } else {
            backgroundColor = appTheme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());
        }

        strokeWidth = OsUtil.dpToPxInt(inputField.getStrokeWidth(), context);

        // Drawables built earlier keep their old radius, stroke and fill, so the background is
        // rebuilt here to show the new theme values.
        updateBackground();
    }

    public int getColor() {
        return color;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Runs from both constructors after the superclass constructor. Index -1 means no label until
     * setIndex is called. The first background uses the default green and the switch stroke width
     * until a theme arrives.
     */
    @Override
    protected void init() {
        super.init();
        color = ContextCompat.getColor(getContext(), RColor.zenbefen_green);
        index = -1;
        typeface = FontManager.getInstance().getPfDinTypeface(getContext());

        strokeWidth = getResources().getDimensionPixelSize(DimenRes.switch_stroke);
        cornerRadius = 0;

        refreshBackground();

        // Consumes only the release of Enter and hides the keyboard; every other event, including
        // the Enter press, returns false and goes to normal handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager in = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (in != null) {
                        in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach builds a new drawable from the current fields.
        updateBackground();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast requires a state produced by onSaveInstanceState below. Each setter rebuilds
        // the background, and the last one builds it with all three restored values.
        NumberEditSavedState savedState = (NumberEditSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setColor(savedState.color);
        setIndex(savedState.index);
        setIndexName(savedState.indexName);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is wrapped so the superclass can restore its own data first.
        Parcelable parcelable = super.onSaveInstanceState();
        NumberEditSavedState savedState = new NumberEditSavedState(parcelable);
        savedState.color = color;
        savedState.index = index;
        savedState.indexName = indexName;
        return savedState;
    }

    public void setColor(int color) {
        this.color = color;
        refreshBackground();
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
     * Label text size comes from the pin_button_index dimension. The stroke color and fill are set
     * after construction. The typeface is the one from init or from the last theme.
     */
    public IndexedRectDrawable createDrawable(int index, int color, int strokeWidth, int strokeColor) {
        IndexedRectDrawable drawable = new IndexedRectDrawable(showIndex ? index : -1,
                strokeWidth,
                color,
                getResources().getDimensionPixelSize(DimenRes.pin_button_index),
                indexName,
                cornerRadius);
        drawable.setStrokeColor(strokeColor);
        drawable.setBackgroundColor(backgroundColor);
        drawable.setTypeface(typeface);
        return drawable;
    }

    /**
     * writeToParcel and the Parcel constructor must use the same field order: color, index, then
     * indexName.
     */
    static class NumberEditSavedState extends BaseSavedState {
        public static final ClassLoaderCreator<NumberEditSavedState> CREATOR =
                new ClassLoaderCreator<NumberEditSavedState>() {
                    @Override
                    public NumberEditSavedState createFromParcel(Parcel source) {
                        return new NumberEditSavedState(source);
                    }

                    @Override
                    public NumberEditSavedState createFromParcel(Parcel source, ClassLoader loader) {
                        // The loader is not used, because only two ints and a string follow the
                        // superclass data.
                        return new NumberEditSavedState(source);
                    }

                    @Override
                    public NumberEditSavedState[] newArray(int size) {
                        return new NumberEditSavedState[size];
                    }
                };

        int index;
        int color;
        String indexName;

        NumberEditSavedState(Parcelable superState) {
            super(superState);
        }

        private NumberEditSavedState(Parcel in) {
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
