/*
 * Draws a compact pill-shaped on/off switch whose checked state is held as the selected flag of
 * its one thumb ImageView. init builds a StateListDrawable background from two rounded-rectangle
 * GradientDrawables and an oval thumb drawable, then colours all three from the current AppTheme
 * through onThemeChanged. A click calls toggle, which flips the state and animates the thumb.
 * setChecked moves the thumb at once, or after the next layout pass if the view has no measured
 * width yet. Both paths also set the layout's own selected flag, so the background swaps between
 * idle and selected colours, and both notify the listener.
 */
package com.zenbefen.android.widget.themed.switcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.IntegerIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.settings.SmallSwitchStyle;
import com.zenbefen.android.widget.ThemeListener;

public final class SmallSwitchButton extends LinearLayout implements Checkable, ThemeListener {

    /**
     * Name of the last theme applied; onThemeChanged compares against it to skip work for a theme
     * it has already applied.
     */
    private String themeName;

    private ImageView thumb;

    private OnCheckedChangeListener checkedChangeListener;
    /**
     * Created lazily by getCheckChange and kept so onDetachedFromWindow can cancel a pending post
     * of this same instance.
     */
    private Runnable checkChangeTask;

    private GradientDrawable thumbDrawable;
    private GradientDrawable idleDrawable;
    private GradientDrawable selectedDrawable;

    private int selectedColor;
    /**
     * Set by setSelectedColor and never cleared; once true, theme changes still recolour the thumb
     * and idle background but leave the selected background colour as set.
     */
    private boolean colorOverridden;

    public SmallSwitchButton(Context context) {
        super(context);
        init();
    }

    public SmallSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Updates position of a thumb view according to state from isChecked method
     */
    private void updateThumbPosition() {
        // Checked puts the thumb against the right padding: width 120, thumb 40 and right padding
        // 6 give x = 74. Unchecked puts it at the left padding. Both widths are 0 before layout,
        // which is why setChecked may defer this call.
        if (thumb.isSelected()) {
            thumb.setX(getWidth() - thumb.getWidth() - getPaddingRight());
        } else {
            thumb.setX(getPaddingLeft());
        }
    }

    /**
     * Returns the same Runnable on every call, so removeCallbacks in onDetachedFromWindow removes
     * every queued copy.
     */
    private Runnable getCheckChange() {
        if (checkChangeTask == null) {
            checkChangeTask = new Runnable() {
                @Override
                public void run() {
                    updateThumbPosition();
                }
            };
        }
        return checkChangeTask;
    }

    protected void init() {
        setOrientation(HORIZONTAL);

        //loading sizes from resources
        Resources resources = getResources();
        int height = resources.getDimensionPixelSize(DimenRes.switch_small_height);
        setMinimumHeight(height);
        setMinimumWidth(resources.getDimensionPixelSize(DimenRes.switch_small_width));

        //creating selected state background
        selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        // Half the height makes both ends fully round; integer division, so a height of 31 px
        // gives a radius of 15.
        selectedDrawable.setCornerRadius(height / 2);

        //creating idle state background
        idleDrawable = new GradientDrawable();
        idleDrawable.setShape(GradientDrawable.RECTANGLE);
        idleDrawable.setCornerRadius(height / 2);

        //creating drawable for state list
        StateListDrawable bgDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the selected entry must be added
        // before the wildcard, which matches every state.
        bgDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        bgDrawable.addState(StateSet.WILD_CARD, idleDrawable);

        //applying bg
        setBackground(bgDrawable);

        int padding = resources.getDimensionPixelSize(DimenRes.switch_small_thumb_padding);
        // This padding is the gap between the thumb and the pill edge at each end;
        // updateThumbPosition and animateThumb read it back through getPaddingLeft and
        // getPaddingRight.
        setPaddingRelative(padding, 0, padding, 0);

        ImageView thumbView = new ImageView(getContext());

        thumbDrawable = new GradientDrawable();
        thumbDrawable.setShape(GradientDrawable.OVAL);
        thumbView.setImageDrawable(thumbDrawable);
        int thumbSize = resources.getDimensionPixelSize(DimenRes.switch_small_thumb_size);
        // A square size keeps the oval drawable a circle.
        LayoutParams lp = new LayoutParams(thumbSize, thumbSize);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(thumbView, lp);
        thumb = thumbView;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // Runs last because it colours the drawables created above; this also sets themeName for
        // the first time.
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    protected void animateThumb() {
        if (thumb.isSelected()) {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(thumb);
            // Animates the absolute x to the same end positions updateThumbPosition uses, over the
            // duration from the integer resource.
            animator.x(getWidth() - thumb.getWidth() - getPaddingRight());
            animator.setDuration(getResources().getInteger(IntegerIds.switch_toggle_duration));
            animator.start();
        } else {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(thumb);
            animator.x(getPaddingLeft());
            animator.setDuration(getResources().getInteger(IntegerIds.switch_toggle_duration));
            animator.start();
        }
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        // The same name returns at once, so calling again with the current theme changes nothing.
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }

        themeName = theme.getName();

        SmallSwitchStyle switchSettings = theme.widgetSettings.smallSwitch;
        // Without a small-switch style, the thumb takes the theme's light or dark colour depending
        // on isLight, the idle background uses the widget box separator colour and alpha, and the
        // selected colour falls back to the primary colour.
        if (switchSettings == null) {
            thumbDrawable.setColor(theme.isLight() ? theme.getLightColor() : theme.getDarkColor());
            idleDrawable.setColor(theme.parseColor(theme.widgetBox.getSeparatorColor(), theme.widgetBox.getSeparatorAlpha()));
            if (!colorOverridden) {
                selectedColor = theme.getPrimaryColor();
                selectedDrawable.setColor(selectedColor);
            }
        } else {
            thumbDrawable.setColor(theme.parseColor(switchSettings.getThumbColor()));
            idleDrawable.setColor(theme.parseColor(switchSettings.getBackgroundColor(), switchSettings.getBackgroundAlpha()));
            if (!colorOverridden) {
                selectedColor = theme.parseColor(switchSettings.getSelectedColor(), switchSettings.getSelectedAlpha());
                selectedDrawable.setColor(selectedColor);
            }
        }
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public boolean isChecked() {
        return thumb.isSelected();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (checkChangeTask != null) {
            removeCallbacks(checkChangeTask);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, the layout never intercepts touches.
        if (!isEnabled()) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only on a size or position change is the thumb placed again for the current state; this
        // covers a width change after setChecked has run.
        if (changed) {
            updateThumbPosition();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // The thumb's selected flag is the checked state that isChecked reads; the layout's own
        // flag picks the background drawable.
        thumb.setSelected(checked);

        setSelected(checked);

        // Before the first measure the widths are 0, so the move is posted to run after the
        // pending layout. The listener is told even when the value does not change.
        if (getMeasuredWidth() > 0) {
            updateThumbPosition();
        } else {
            post(getCheckChange());
        }

        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setSelectedColor(int color) {
        // Marks the colour as overridden so onThemeChanged stops replacing it.
        colorOverridden = true;
        this.selectedColor = color;
        selectedDrawable.setColor(selectedColor);
    }

    @Override
    public void toggle() {
        // Unlike setChecked, this animates the thumb instead of jumping, and it is what a click
        // runs.
        boolean isChecked = !thumb.isSelected();
        thumb.setSelected(isChecked);

        setSelected(isChecked);

        animateThumb();

        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, isChecked);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmallSwitchButton button, boolean isChecked);
    }

}
