/*
 * Base for dashboard sliders: a FrameLayout that holds one change listener for subclasses to call,
 * and leaves theming, color, range and setting progress from code to each subclass.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenbefen.android.themes.AppTheme;

public abstract class AbstractSliderView extends FrameLayout {

    /**
     * Set only through setOnSliderChangedListener; null means nobody is told, so subclasses check
     * it before each call.
     */
    protected OnSliderChangedListener listener;

    public AbstractSliderView(Context context) {
        super(context);
    }

    public AbstractSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnSliderChangedListener getOnSliderChangedListener() {
        return listener;
    }

    public void setOnSliderChangedListener(OnSliderChangedListener listener) {
        this.listener = listener;
    }

    public abstract void applyTheme(AppTheme theme);

    public abstract void setColor(int color);

    public abstract void setMax(float max);

    public abstract void setProgress(float progress);

    /**
     * In VerticalSliderView onProgressChanged fires for each movement, and onProgressReleased once
     * when the gesture that moved the slider ends.
     */
    public interface OnSliderChangedListener {

        void onProgressChanged(AbstractSliderView slider, float progress);

        void onProgressReleased(AbstractSliderView slider, float progress);

    }

}
