/*
 * Background for a text input that switches among three rectangles: one for the pressed state, one
 * for focused, and one for every other state. applyTheme pushes an InputField style into all
 * three. The pressed and focused ones use the stroke alpha and the normal one the unselected
 * alpha. The corner radius is given either in dp or as a percentage of the height. When it is a
 * percentage, onBoundsChange recomputes it on every resize, so applyTheme may run before the
 * drawable has bounds.
 */
package com.zenbefen.android.widget.themed.drawable;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.util.OsUtil;

public class EditTextBackgroundDrawable extends StateListDrawable {

    /**
     * -1 means the radius is fixed in dp; set by each applyTheme call.
     */
    private int cornerRadiusInPercent = -1;

    final private GradientDrawable pressedDrawable;
    final private GradientDrawable focusedDrawable;
    final private GradientDrawable normalDrawable;

    public EditTextBackgroundDrawable() {
        pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);

        focusedDrawable = new GradientDrawable();
        focusedDrawable.setShape(GradientDrawable.RECTANGLE);

        normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);

        addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
        // The wildcard must be added last, since the first matching state wins and it matches
        // everything.
        addState(StateSet.WILD_CARD, normalDrawable);
    }

    public void applyTheme(Context ctx,
                           AppTheme appTheme,
                           InputField style) {
        float radius;
        if ((cornerRadiusInPercent = style.getCornerRadiusInPercent()) != -1) {
            // Integer math truncates, e.g. height 45 and 50 percent give 2250 / 100 = 22; with no
            // bounds yet it gives 0 until onBoundsChange runs.
            radius = getBounds().height() * cornerRadiusInPercent / 100;
        } else {
            radius = OsUtil.dpToPx(style.getCornerRadius(), ctx);
        }
        int strokeWidth = OsUtil.dpToPxInt(style.getStrokeWidth(), ctx);
        int strokeColor = appTheme.parseColor(style.getStrokeColor(), style.getStrokeAlpha());
        int strokeColorUnselected = appTheme.parseColor(style.getStrokeColor(), style.getStrokeUnselectedAlpha());

        // A background color of -1 means none, so the fill is transparent.
        int backgroundColor = style.getBackgroundColor() == -1 ? 0 :
                appTheme.parseColor(style.getBackgroundColor(), style.getBackgroundAlpha());
        pressedDrawable.setStroke(strokeWidth, strokeColor);
        pressedDrawable.setColor(backgroundColor);
        pressedDrawable.setCornerRadius(radius);

        focusedDrawable.setStroke(strokeWidth, strokeColor);
        focusedDrawable.setColor(backgroundColor);
        focusedDrawable.setCornerRadius(radius);

        normalDrawable.setStroke(strokeWidth, strokeColorUnselected);
        normalDrawable.setColor(backgroundColor);
        normalDrawable.setCornerRadius(radius);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Only percentage radii depend on the height; a dp radius is left as applyTheme set it.
        if (cornerRadiusInPercent > 0) {
            float radius = bounds.height() * cornerRadiusInPercent / 100;
            pressedDrawable.setCornerRadius(radius);
            focusedDrawable.setCornerRadius(radius);
            normalDrawable.setCornerRadius(radius);
        }
    }

    /**
     * Overrides the fill of all three states until the next applyTheme.
     */
    public void setColor(int color) {
        pressedDrawable.setColor(color);
        focusedDrawable.setColor(color);
        normalDrawable.setColor(color);
    }

}
