/*
 * Draws a larger on/off switch from drawable resources, with the checked state held as the
 * selected flag of its thumb ImageView. init sets the background and thumb images, starts checked,
 * and recolours them from the current AppTheme. onThemeChanged recolours through mutated
 * drawables, changing only the thumb fill and the background stroke. onMeasure stretches the thumb
 * to the switch's measured height. setChecked moves the thumb at once, or after layout if the view
 * has no width yet; toggle animates it; both notify the listener.
 */
package com.zenbefen.android.widget.themed.switcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.IntegerIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.settings.SwitchStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;

public final class SwitchButton extends LinearLayout implements Checkable, ThemeListener {

    private String themeName;

    private ImageView thumb;

    private OnCheckedChangeListener checkedChangeListener;
    /**
     * Lazily created by getCheckChange; the same instance is kept so onDetachedFromWindow can
     * cancel it.
     */
    private Runnable checkChangeTask;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Updates position of a thumb view according to state from isChecked method
     */
    private void updateThumbPosition() {
        // Same placement as the compact switch: checked puts the thumb at width minus thumb width
        // minus right padding, unchecked at the left padding.
        if (thumb.isSelected()) {
            thumb.setX(getWidth() - thumb.getWidth() - getPaddingRight());
        } else {
            thumb.setX(getPaddingLeft());
        }
    }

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

    /**
     * mutate gives this view its own drawable state, so the colour does not spread to other views
     * using the same resource; the cast requires the thumb resource to be a GradientDrawable.
     */
    private void setHandleColor(int color) {
        ((GradientDrawable) thumb.getDrawable().mutate()).setColor(color);
    }

    /**
     * The stroke is 2 dp wide, converted to pixels for this context; the background must also be a
     * GradientDrawable.
     */
    private void setStrokeColor(int color) {
        ((GradientDrawable) getBackground().mutate()).setStroke(OsUtil.dpToPxInt(2.0F, getContext()), color);
    }

    protected void init() {
        setOrientation(HORIZONTAL);
        setBackgroundResource(DrawableIds.bg_switch);

        //loading sizes from resources
        Resources resources = getResources();
        setMinimumHeight(resources.getDimensionPixelSize(DimenRes.switch_height));
        setMinimumWidth(resources.getDimensionPixelSize(DimenRes.switch_width));

        ImageView thumbView = new ImageView(getContext());
        thumbView.setImageResource(DrawableIds.bg_switch_thumb);
        // The switch starts checked, and isChecked reports true before any setChecked call.
        thumbView.setSelected(true);
        // The height starts as wrap content; onMeasure then replaces it with the switch's measured
        // height.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(thumbView, lp);
        thumb = thumbView;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    protected void animateThumb() {
        if (thumb.isSelected()) {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(thumb);
            // Animates translationX instead of x, with the same end offsets that
            // updateThumbPosition computes.
            animator.translationX(getWidth() - thumb.getWidth() - getPaddingRight());
            animator.setDuration(getResources().getInteger(IntegerIds.switch_toggle_duration));
            animator.start();
        } else {
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(thumb);
            animator.translationX(getPaddingLeft());
            animator.setDuration(getResources().getInteger(IntegerIds.switch_toggle_duration));
            animator.start();
        }
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }

        themeName = theme.getName();

        // Only the handle fill and the background stroke come from the theme's switch style; the
        // background fill stays as the resource drew it.
        SwitchStyle switchSettings = theme.widgetSettings.switchButton;
        setHandleColor(theme.parseColor(switchSettings.getCircleColor()));
        setStrokeColor(theme.parseColor(switchSettings.getStrokeColor()));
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
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            updateThumbPosition();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: switch measured at 48 px and thumb at 40 px sets the thumb height to 48 and
        // asks for layout again; the next pass finds them equal and stops.
        if (thumb.getMeasuredHeight() != getMeasuredHeight()) {
            thumb.getLayoutParams().height = getMeasuredHeight();
            requestLayout();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Only the thumb's flag changes here; the layout's own selected flag is left alone. The
        // listener fires even when the value is unchanged.
        thumb.setSelected(checked);
        if (getMeasuredWidth() > 0) {
            updateThumbPosition();
        } else {
            post(getCheckChange());
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, thumb.isSelected());
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void toggle() {
        // Flips the thumb flag, then animates toward the new side before notifying.
        thumb.setSelected(!thumb.isSelected());

        animateThumb();

        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, thumb.isSelected());
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

}
