package com.zenbefen.android.widget.dashboard.views.rgb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour picker view of the RGB control. Subclasses place the colour (applyColor) and report the
 * user's picks through their ColorHolder, which tells the listener.
 */
public abstract class RGBView extends View {

    public interface OnColorChangedListener {
        /**
         * The user moves over a colour.
         */
        void onColorChanged(RGBView view, int color);

        /**
         * The user lets go on a colour.
         */
        void onColorReleased(RGBView view, int color);
    }

    private OnColorChangedListener onColorChangedListener;

    public RGBView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the colour; fromUser tells whether it came from the user rather than the code.
     */
    public abstract void applyColor(int color, boolean fromUser);

    public abstract void setStrokeWidth(int strokeWidth);

    public abstract void setStrokeColor(int strokeColor);

    /**
     * Shows a colour set from code, such as a value from the server. The listener is not told.
     */
    public void setColor(int color) {
        applyColor(color, false);
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return onColorChangedListener;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    /**
     * The colour last picked or set. Only picks made by touch reach the listener: while moving as
     * changes, on letting go as a release.
     */
    protected class ColorHolder {

        private int color;

        public int getColor() {
            return color;
        }

        public void setColor(int color, boolean fromTouch, boolean released) {
            this.color = color;

            if (!fromTouch || onColorChangedListener == null) {
                return;
            }
            if (released) {
                onColorChangedListener.onColorReleased(RGBView.this, color);
            } else {
                onColorChangedListener.onColorChanged(RGBView.this, color);
            }
        }
    }
}
