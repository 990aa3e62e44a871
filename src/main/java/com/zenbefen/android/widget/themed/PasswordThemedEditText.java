/*
 * Single-line password field with a visibility icon on its trailing side: right in left-to-right
 * layouts, left in right-to-left ones. An ACTION_UP inside the icon's touch zone switches between
 * masked text and plain text. The switch keeps the selection and retints the icon with the active
 * or inactive color. The icon colors come from the theme's input-field settings and are recomputed
 * once per theme name. Whether the password is shown survives state saving: it is stored in a
 * Bundle that wraps the base class state.
 */
package com.zenbefen.android.widget.themed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.StyleableAttrs;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;

public class PasswordThemedEditText extends ThemedEditText {

    /**
     * Keys inside the Bundle that onSaveInstanceState builds and onRestoreInstanceState unwraps.
     */
    private static final String SUPER_STATE_KEY = "SUPER_STATE_KEY";
    private static final String IS_SHOWING_PASSWORD_STATE_KEY = "IS_SHOWING_PASSWORD_STATE_KEY";

    private boolean showingPassword = false;
    private boolean iconOnRight = true;

    /**
     * Resource id of the installed icon, 0 at first; setVisibilityIndicator skips a repeated id.
     */
    private int visibilityIndicatorRes;

    private int inactiveIconColor;
    private int activeIconColor;

    private Drawable visibilityIcon;

    /**
     * Extra pixels added to the icon width and side padding to form the tap zone; the default is
     * 40 raw pixels.
     */
    private int touchTargetSize = 40;

    /**
     * Name of the last theme the icon colors were computed from; it is kept apart from the base
     * class's theme check.
     */
    private String iconThemeName;

    public PasswordThemedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordThemedEditText(Context context) {
        super(context);
    }

    /**
     * Called only in initView, so a later change of layout direction does not move the icon.
     */
    private boolean isLtrLayout() {
        return getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
    }

    private void maskPassword() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void tintVisibilityIcon(boolean selected) {
        DrawableCompat.setTint(visibilityIcon, selected ? activeIconColor : inactiveIconColor);
    }

    private void revealPassword() {
        setTransformationMethod(null);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // Must be set before setVisibilityIndicator, which uses it to choose the left or right
        // slot.
        iconOnRight = isLtrLayout();

        setMaxLines(1);
        setSingleLine(true);

        setSaveEnabled(true);

        showingPassword = false;
        int inputType = getInputType();

        // The no-suggestions flag and the password variation are ORed into whatever input type was
        // already set.
        inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

        inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        setInputType(inputType);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.PasswordThemedEditText);

            touchTargetSize = typedArray.getDimensionPixelSize(
                    StyleableAttrs.PasswordThemedEditText_additionalTouchTargetSize, 40);

            // Falls back to icn_show_pass_white when the attribute is absent.
            int visibilityIndicatorRes = typedArray.getResourceId(
                    StyleableAttrs.PasswordThemedEditText_drawable_selector, DrawableIds.icn_show_pass_white);
            setVisibilityIndicator(visibilityIndicatorRes);

            typedArray.recycle();
        } else {
            setVisibilityIndicator(DrawableIds.icn_show_pass_white);
        }

        super.initView(context, attrs);

        // Starts masked: maskPassword installs PasswordTransformationMethod, which matches
        // showingPassword being false.
        tintVisibilityIcon(showingPassword);

        maskPassword();
    }

    @Override
    protected void finalize() throws Throwable {
        visibilityIcon = null;

        super.finalize();
    }

    /**
     * The base theme handling runs on every call. The icon colors are recomputed only when the
     * name differs from iconThemeName, and the inactive color is the text color at the hint alpha.
     */
    @Override
    public void onThemeChanged(AppTheme appTheme) {
        super.onThemeChanged(appTheme);

        if (TextUtils.equals(iconThemeName, appTheme.getName())) {
            return;
        }

        InputField inputField = appTheme.widgetSettings.inputField;

        TextStyle textStyle = appTheme.getTextStyle(inputField.getTextStyle());
        inactiveIconColor = appTheme.parseColor(textStyle.getColor(), inputField.getHintAlpha());
        activeIconColor = inputField.getIconColor(appTheme);

        tintVisibilityIcon(showingPassword);

        iconThemeName = appTheme.getName();
    }

    /**
     * The selection is read before the transformation method is swapped and set again afterwards,
     * so the cursor or selected range stays in place.
     */
    public void togglePasswordVisibility() {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();

        if (showingPassword) {
            maskPassword();
        } else {
            revealPassword();
        }

        setSelection(selectionStart, selectionEnd);

        // The flag flips after the swap, so the tint that follows matches the new state.
        showingPassword = !showingPassword;

        tintVisibilityIcon(showingPassword);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A non-Bundle state is passed to the base class unchanged. revealPassword undoes the
        // masking that initView installed.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // A missing key reads as false, which keeps the masked state that initView set up.
            showingPassword = bundle.getBoolean(IS_SHOWING_PASSWORD_STATE_KEY, false);
            if (showingPassword) {
                revealPassword();
                tintVisibilityIcon(showingPassword);
            }

            // The base class receives its own state, not the wrapping Bundle.
            state = bundle.getParcelable(SUPER_STATE_KEY);
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable(SUPER_STATE_KEY, super.onSaveInstanceState());

        bundle.putBoolean(IS_SHOWING_PASSWORD_STATE_KEY, showingPassword);

        return bundle;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is checked. The zone is the icon width plus the padding on the icon's
        // side plus touchTargetSize, measured from that edge. Example: view width 600, icon 48,
        // padding 16 and target 40 give 104, so on the right any touch at x 496 or more toggles.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (visibilityIcon != null) {
                Rect bounds = visibilityIcon.getBounds();
                int touchX = (int) event.getX();

                int padding = iconOnRight ? getPaddingRight() : getPaddingLeft();
                int width = bounds.width() + padding + touchTargetSize;

                if ((iconOnRight && touchX >= getWidth() - width)
                        || (!iconOnRight && touchX <= width)) {

                    togglePasswordVisibility();

                    // The up event becomes a cancel before it reaches the base class, so the base
                    // class treats it as cancelled, not as a completed tap.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * mutate gives this drawable its own state, so tinting does not alter other users of the same
     * resource. Only the trailing slot is replaced, and the other three compound drawables are
     * kept.
     */
    public void setVisibilityIndicator(int drawableRes) {
        if (visibilityIndicatorRes == drawableRes) {
            return;
        }

        visibilityIndicatorRes = drawableRes;

        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes).mutate();
        drawable = DrawableCompat.wrap(drawable);

        int color = showingPassword ? activeIconColor : inactiveIconColor;
        DrawableCompat.setTint(drawable, color);

        visibilityIcon = drawable;

        Drawable[] drawables = getCompoundDrawables();

        Drawable left = !iconOnRight ? visibilityIcon : drawables[0];
        Drawable right = iconOnRight ? visibilityIcon : drawables[2];

        setCompoundDrawablesWithIntrinsicBounds(left, drawables[1], right, drawables[3]);
    }

}
