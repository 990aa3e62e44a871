/*
 * Builds a button whose background is a state list of three rectangular gradient drawables
 * (pressed, focused, everything else) and whose stroke, corners, text style and colors come from
 * the app theme. Construction reads the optional details name and single-color flag from XML,
 * installs the drawables, then applies the current theme through onThemeChanged. onThemeChanged
 * picks a ButtonStyleDetails entry via resolveDetails and pushes it into the drawables through
 * setStrokeColors, setCornersRadius and setBackgroundColors, so those setters only work after
 * initAttributes has created the drawables. A corner radius given as a percentage is recomputed
 * from the measured height in onLayout.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;

import com.zenbefen.android.StyleableAttrs;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.OffsetButton;
import com.zenbefen.android.widget.ThemeListener;

public class ThemedButton extends OffsetButton implements ThemeListener {

    /**
     * Focused and pressed drawables always receive the same selected stroke and fill colors; only
     * normalDrawable gets the normal ones.
     */
    private GradientDrawable focusedDrawable;
    private GradientDrawable normalDrawable;
    private GradientDrawable pressedDrawable;
    private View.OnClickListener clickListener;
    private String detailsName;
    /**
     * Percentage of the measured height used as corner radius, or -1 when the radius is a fixed dp
     * value; onLayout reads it to decide whether to recompute the radius.
     */
    private int cornerRadiusPercent = -1;
    /**
     * Name of the last theme applied; onThemeChanged skips any theme whose name matches it, so the
     * same theme is not applied twice.
     */
    protected String themeName;

    /**
     * When true, setTextColors uses the normal text color for every state instead of a
     * pressed/focused variant.
     */
    private boolean forceOneTextColor = false;

    public ThemedButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Maps the XML details name to the matching style entry of the theme; a null or unrecognized
     * name falls back to the primary button style, and onThemeChanged stops if the entry returned
     * is null.
     */
    private ButtonStyle.ButtonStyleDetails resolveDetails(AppTheme theme) {
        String detailsName = this.detailsName;
        if (detailsName == null) {
            return theme.widgetSettings.button.primaryButton;
        }
        switch (detailsName) {
            case "SecondaryButton1":
                return theme.widgetSettings.button.secondaryButton1;
            case "SecondaryButton2":
                return theme.widgetSettings.button.secondaryButton2;
            case "SecondaryButton3":
                return theme.widgetSettings.button.secondaryButton3;
            case "CriticalButton":
                return theme.widgetSettings.button.criticalButton;
            case "NormalButton":
                return theme.widgetSettings.button.normalButton;
            case "NormalButton2":
                return theme.widgetSettings.button.normalButton2;
            case "SelectableButton":
                return theme.widgetSettings.button.selectableButton;
            case "Login.ActionButton":
                return theme.login.actionButton;
            case "Login.ResetOkButton":
                return theme.login.resetOkButton;
            case "Purchases.BuyButton":
                return theme.purchases.buyButton;
            case "EnergyTutorial.OkButton":
                return theme.energyTutorial.okButton;
            case "Twitter.Button":
                return theme.widgetSettings.twitter.getButtonStyle();
            case "Eventor.Element":
                return theme.widgetSettings.eventor.elementButton;
            case "PrimaryButton":
            default:
                return theme.widgetSettings.button.primaryButton;
        }
    }

    private void setTextColors(int pressedActiveText, int normalText) {
        if (forceOneTextColor) {
            setTextColor(normalText);
        } else {
            // ColorStateList uses the first matching state set, so pressed and focused get the
            // selected-alpha color and the empty set, placed last, catches every other state.
            setTextColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{},
                    }, new int[]{
                    pressedActiveText,
                    pressedActiveText,
                    normalText,
            }));
        }
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        // Without XML attributes the details name stays null (primary style) and the single-color
        // flag stays false.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.ThemedButton);
            detailsName = ta.getString(StyleableAttrs.ThemedButton_details);
            forceOneTextColor = ta.getBoolean(StyleableAttrs.ThemedButton_forceOneTextColor, false);
            ta.recycle();
        }

        StateListDrawable drawable = new StateListDrawable();

        pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);

        focusedDrawable = new GradientDrawable();
        focusedDrawable.setShape(GradientDrawable.RECTANGLE);

        normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);

        // The state list checks entries in insertion order, so the wildcard normal drawable must
        // be added last or it would shadow pressed and focused.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        drawable.addState(StateSet.WILD_CARD, normalDrawable);

        setBackground(drawable);

        // Applying the current theme here means a freshly built button is already styled; the
        // drawables must exist by now because onThemeChanged writes into them.
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    /**
     * The normal fill goes to the idle drawable, the selected fill to both focused and pressed.
     */
    public void setBackgroundColors(int normalColor, int selectedColor) {
        normalDrawable.setColor(normalColor);
        focusedDrawable.setColor(selectedColor);
        pressedDrawable.setColor(selectedColor);
        postInvalidate();
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        // A theme whose name is null matches the initial null themeName and is skipped.
        if (TextUtils.equals(themeName, theme.getName())) {
            return;
        }
        // The name is stored before the details lookup, so a theme whose entry is null is still
        // recorded and a repeat call with it does nothing.
        themeName = theme.getName();

        ButtonStyle.ButtonStyleDetails themedDetails = resolveDetails(theme);
        if (themedDetails == null) {
            return;
        }
        ButtonStyle themeButton = theme.widgetSettings.button;

        // stroke
        int strokeColor = themedDetails.getStrokeColor();
        // -1 means no stroke for this entry; the else branch clears any earlier stroke with width
        // 0.
        if (strokeColor != -1) {
            int selectedColor = theme.parseColor(strokeColor, themeButton.getSelectedAlpha());
            int normalColor = theme.parseColor(strokeColor);

            int strokeWidth = themedDetails.getStrokeWidth();
            // A width of -1 falls back to the theme-wide button stroke width; the value is in dp
            // and is converted to pixels before use.
            if (strokeWidth == -1) {
                strokeWidth = themeButton.getStrokeWidth();
            }
            strokeWidth = OsUtil.dpToPxInt(strokeWidth, getContext());
            setStrokeColors(strokeWidth, normalColor, selectedColor);
        } else {
            setStrokeColors(0, 0, 0);
        }

        // text properties
        TextStyle textStyle = theme.getTextStyle(themedDetails.getLabelTextStyle());
        ThemedTextView.applyStyle(this, theme, textStyle);
        // Pressed and focused text use the style color with the button's selected alpha, normal
        // text the plain style color.
        setTextColors(theme.parseColor(textStyle.getColor(), themeButton.getSelectedAlpha()), theme.parseColor(textStyle.getColor()));

        // corners: a percentage of the height is applied again on every layout
        Context context = getContext();
        // An entry with neither a percentage nor a fixed radius inherits the theme-wide button
        // setting; at both levels a percentage wins over a dp radius.
        if (themedDetails.getCornerRadiusInPercent() == -1 && themedDetails.getCornerRadius() == -1) {
            if (themeButton.getCornerRadiusInPercent() != -1) {
                cornerRadiusPercent = themeButton.getCornerRadiusInPercent();
                // Before the first layout the measured height is 0, so this gives radius 0 until
                // onLayout recomputes it; e.g. a height of 45 px at 50% gives 45*50/100 = 22 px
                // after integer division.
                setCornersRadius(getMeasuredHeight() * cornerRadiusPercent / 100);
            } else {
                cornerRadiusPercent = -1;
                setCornersRadius(OsUtil.dpToPx(themeButton.getCornerRadius(), context));
            }
        } else {
            // The assignment stores the entry's percentage, or -1, in cornerRadiusPercent, so
            // onLayout keeps or stops rescaling to match.
            if ((cornerRadiusPercent = themedDetails.getCornerRadiusInPercent()) != -1) {
                setCornersRadius(getMeasuredHeight() * cornerRadiusPercent / 100);
            } else {
                setCornersRadius(OsUtil.dpToPx(themedDetails.getCornerRadius(), context));
            }
        }

        // background
        if (themedDetails.getBackgroundColor() >= 0) {
            // A negative background color skips this and sets both fills to 0, which is fully
            // transparent; the selected fill multiplies the entry's background alpha by the
            // selected alpha.
            int normalColor = theme.parseColor(themedDetails.getBackgroundColor(), themedDetails.getBackgroundAlpha());
            int selectedColor = theme.parseColor(themedDetails.getBackgroundColor(),
                    themedDetails.getBackgroundAlpha() * themeButton.getSelectedAlpha());
            setBackgroundColors(normalColor, selectedColor);
        } else {
            setBackgroundColors(0, 0);
        }
    }

    protected GradientDrawable getFocusedDrawable() {
        return focusedDrawable;
    }

    protected GradientDrawable getNormalDrawable() {
        return normalDrawable;
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    protected GradientDrawable getPressedDrawable() {
        return pressedDrawable;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * The stroke width is in pixels; width 0 with color 0, as onThemeChanged passes when there is
     * no stroke, removes the visible stroke.
     */
    public void setStrokeColors(int strokeWidth, int normalColor, int selectedColor) {
        normalDrawable.setStroke(strokeWidth, normalColor);
        focusedDrawable.setStroke(strokeWidth, selectedColor);
        pressedDrawable.setStroke(strokeWidth, selectedColor);
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds changed and only for a positive percentage; a fixed dp radius
        // needs no recomputation.
        if (changed) {
            if (cornerRadiusPercent > 0) {
                setCornersRadius(getMeasuredHeight() * cornerRadiusPercent / 100);
            }
        }
    }

    public void setCornersRadius(float radius) {
        normalDrawable.setCornerRadius(radius);
        focusedDrawable.setCornerRadius(radius);
        pressedDrawable.setCornerRadius(radius);
        postInvalidate();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // The listener is kept so getOnClickListener can return it.
        this.clickListener = l;
    }
}
