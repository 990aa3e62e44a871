/*
 * Draws a one-line text button as a circle or rounded rectangle behind its label, outlined when
 * unselected and filled when selected, with touch and selection handling inherited from
 * PressableTextView. onMeasure records the padded area and segment width and marks the radius as
 * stale. onDraw then derives the radius, trims the rectangle to it, and paints the shape before
 * the text. Theme changes set stroke, corner and text styling, while setColor, setTexts,
 * setValueText and setState drive the paints and the label, and their values are parceled in the
 * saved state.
 */
package com.zenbefen.android.widget.dashboard.views.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.widgets.ButtonStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;

public class ButtonStateView extends PressableTextView implements ThemeListener {

    /**
     * Values for shape, as passed to setShape and returned by getStyle.
     */
    private final static int CIRCLE_STYLE_ID = 0;
    private final static int RECT_STYLE_ID = 1;

    /**
     * Padded content area from onMeasure; for the rectangle shape onDraw trims its top and bottom
     * to the centre line plus or minus radius.
     */
    private final RectF bounds = new RectF();
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Computed only in onDraw, so it stays 0 until the first draw.
     */
    private float radius;
    /**
     * Colour of both paints and of the text while unselected.
     */
    private int color;
    private int shape = CIRCLE_STYLE_ID;
    /**
     * Used by onMeasure to size segmentWidth; values below 2 count as 2.
     */
    private int segmentCount = 2;
    private float segmentWidth = 0;
    private int selectedTextColor;
    private int strokeWidth;
    private int cornerRadius;
    /**
     * When 0 or more, a percentage of the bounds height that replaces cornerRadius; a negative
     * value keeps the dp-based cornerRadius.
     */
    private int cornerRadiusInPercent;

    /**
     * Name of the last applied theme, used by onThemeChanged to skip reapplying the same theme.
     */
    private String themeName;

    public ButtonStateView(Context context) {
        super(context);
    }

    /**
     * Runs from the PressableTextView constructor, before this class's field initializers, so
     * bounds, shape, segmentCount and segmentWidth get their declared values only after it returns
     * and must not be set here.
     */
    @Override
    protected void initView(Context context) {
        setMaxLines(1);
        setFontSize(FontSize.LARGE);
        // A 1 dp default that onThemeChanged replaces with the theme's stroke.
        strokeWidth = OsUtil.dpToPxInt(1, context);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(strokeWidth);

        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // Goes through super because this class turns setBackgroundColor into a no-op.
        super.setBackgroundColor(Color.TRANSPARENT);

        super.initView(context);

        // strokePaint must already exist here because onThemeChanged sets its width.
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        if (TextUtils.equals(themeName, theme.getName())) {
            return;
        }
        themeName = theme.getName();

        ButtonStyle buttonStyle = theme.widget.button;

        strokeWidth = OsUtil.dpToPxInt(buttonStyle.getStroke(), getContext());

        cornerRadius = OsUtil.dpToPxInt(buttonStyle.getCornerRadius(), getContext());
        cornerRadiusInPercent = buttonStyle.getCornerRadiusInPercent();

        strokePaint.setStrokeWidth(strokeWidth);

        selectedTextColor = theme.parseColor(buttonStyle.getTextSelectedColor());

        super.applyTextStyle(theme, theme.getTextStyle(buttonStyle.getTextStyle()));

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (needsRadiusUpdate) {
            // Example: segmentWidth 200, bounds height 80 and strokeWidth 2 give 80 / 2 - 2 = 38.
            radius = Math.min(segmentWidth, bounds.height()) / 2f - strokeWidth;
            // The rectangle is trimmed to a height of 2 * radius; the flag is cleared only here
            // because recomputing from trimmed bounds would shrink them on every draw, while the
            // circle leaves bounds unchanged.
            if (shape == RECT_STYLE_ID) {
                float y = bounds.centerY();
                bounds.top = y - radius;
                bounds.bottom = y + radius;
                needsRadiusUpdate = false;
            }
        }

        // Before the view has a size, only the text below is drawn.
        if (width > 0 && height > 0) {
            if (shape == CIRCLE_STYLE_ID) {
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, isSelected() ? fillPaint : strokePaint);
            } else if (shape == RECT_STYLE_ID) {
                int cornerRadiusRect = cornerRadius;
                // Example: bounds height 76 at 50 percent gives corners of 38, a pill shape.
                if (cornerRadiusInPercent >= 0) {
                    cornerRadiusRect = (int) (bounds.height() * cornerRadiusInPercent / 100f);
                }
                canvas.drawRoundRect(bounds, cornerRadiusRect, cornerRadiusRect, isSelected() ? fillPaint : strokePaint);
            }
        }

        // Drawn last so the label sits on top of the shape.
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only for views inflated from XML; ButtonWidgetLayout creates this view in code and
        // sets the gravity itself.
        setGravity(Gravity.CENTER);
    }

    private boolean needsRadiusUpdate;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Rebuilt on every measure, which also undoes an earlier rectangle trim.
        bounds.left = getPaddingLeft();
        bounds.top = getPaddingTop();
        bounds.right = getMeasuredWidth() - getPaddingRight();
        bounds.bottom = getMeasuredHeight() - getPaddingBottom();

        needsRadiusUpdate = true;

        if (segmentCount == 2) {
            segmentWidth = bounds.width();
        } else {
            // Integer maths: measured width 300, segmentCount 3 and 10 px padding per side give
            // 600 / 3 - 20 = 180; a segmentCount below 2 yields the full padded width.
            segmentWidth = getMeasuredWidth() * 2 / Math.max(segmentCount, 2) - getPaddingLeft() - getPaddingRight();
        }
    }

    static class ButtonStateSavedState extends BaseSavedState {
        int color;
        int strokeWidth;
        int selectedTextColor;
        String valueText;
        String offText;
        String onText;
        boolean stateEnabled;

        ButtonStateSavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in the same order writeToParcel writes them; changing one order without
         * the other mixes up the values.
         */
        private ButtonStateSavedState(Parcel in) {
            super(in);
            color = in.readInt();
            strokeWidth = in.readInt();
            selectedTextColor = in.readInt();
            offText = in.readString();
            onText = in.readString();
            valueText = in.readString();
            stateEnabled = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(color);
            out.writeInt(strokeWidth);
            out.writeInt(selectedTextColor);
            out.writeString(offText);
            out.writeString(onText);
            out.writeString(valueText);
            out.writeInt(stateEnabled ? 1 : 0);
        }

        public static final ClassLoaderCreator<ButtonStateSavedState> CREATOR
                = new ClassLoaderCreator<ButtonStateSavedState>() {
            @Override
            public ButtonStateSavedState createFromParcel(Parcel in) {
                return new ButtonStateSavedState(in);
            }

            @Override
            public ButtonStateSavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new ButtonStateSavedState(in);
            }

            @Override
            public ButtonStateSavedState[] newArray(int size) {
                return new ButtonStateSavedState[size];
            }
        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ButtonStateSavedState state = new ButtonStateSavedState(superState);

        state.color = color;
        state.strokeWidth = strokeWidth;
        state.selectedTextColor = selectedTextColor;
        state.offText = offText;
        state.onText = onText;
        state.valueText = valueText;
        state.stateEnabled = stateEnabled;

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        ButtonStateSavedState savedState = (ButtonStateSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        int color = savedState.color;
        strokeWidth = savedState.strokeWidth;
        selectedTextColor = savedState.selectedTextColor;
        // The field alone does not affect drawing, so the paint is updated too.
        strokePaint.setStrokeWidth(strokeWidth);

        // setColor updates both paints, but only if the colour differs from the current one.
        setColor(color);

        offText = savedState.offText;
        onText = savedState.onText;
        valueText = savedState.valueText;
        stateEnabled = savedState.stateEnabled;

        // Each of these calls runs updateText; after the last one the label matches the restored
        // mode, texts and selection.
        setTexts(offText, onText);
        setValueText(valueText);
        setState(stateEnabled);
    }

    @Override
    protected boolean hitTest(float x, float y) {
        if (shape == CIRCLE_STYLE_ID) {
            // Tests the square around the circle, so points just outside the curve near its
            // corners also hit, and with radius 0 before the first draw nothing hits.
            return Math.abs(bounds.centerY() - y) < radius && Math.abs(bounds.centerX() - x) < radius;
        } else {
            // Uses the bounds as trimmed in onDraw; points on the edge miss.
            return x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom;
        }
    }

    private String offText;
    private String onText;
    private String valueText;
    private boolean stateEnabled;

    /**
     * In state mode the label follows selection; otherwise a non-empty valueText wins and an empty
     * or null one falls back to the on/off texts.
     */
    private void updateText() {
        if (stateEnabled) {
            if (isSelected()) {
                setText(onText);
            } else {
                setText(offText);
            }
        } else if (TextUtils.isEmpty(valueText)) {
            if (isSelected()) {
                setText(onText);
            } else {
                setText(offText);
            }
        } else {
            setText(valueText);
        }
    }

    @Override
    public String getThemeName() {
        return themeName;
    }

    public int getColor() {
        return color;
    }

    public int getStyle() {
        return shape;
    }

    public void setTexts(String offText, String onText) {
        this.offText = offText;
        this.onText = onText;
        updateText();
    }

    /**
     * The text colour is not changed here; it follows the next setSelected call.
     */
    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            strokePaint.setColor(color);
            fillPaint.setColor(color);
            invalidate();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? selectedTextColor : color);
        // Outside state mode the label is left as it is until updateText runs again.
        if (stateEnabled) {
            setText(selected ? onText : offText);
        }
        invalidate();
    }

    public void setState(boolean state) {
        this.stateEnabled = state;
        updateText();
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
        updateText();
    }

    /**
     * segmentCount takes effect only at the next onMeasure, since no layout is requested here.
     */
    public void setShape(int shape, int segmentCount) {
        this.segmentCount = segmentCount;
        if (this.shape != shape) {
            this.shape = shape;
            invalidate();
        }
    }

    /**
     * These four overrides ignore every background change, so only the drawn shape shows behind
     * the text.
     */
    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public void setBackgroundResource(int resid) {
    }

}
