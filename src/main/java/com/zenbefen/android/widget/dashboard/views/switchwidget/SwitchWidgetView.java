package com.zenbefen.android.widget.dashboard.views.switchwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.util.OsUtil;

/**
 * On/off switch of the switch control: a pill-shaped track filled with the on or the off colour,
 * with a round thumb at its start when off and at its end when on. A click toggles it and reports
 * the new state; setChecked from code reports nothing.
 */
public class SwitchWidgetView extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchWidgetView view, boolean isOpen);
    }

    private final RectF trackBounds = new RectF();
    private Paint trackPaint;
    private Paint strokePaint;
    private Paint thumbPaint;

    private boolean checked;
    private int onBackgroundColor = Color.GREEN;
    private int offBackgroundColor = Color.LTGRAY;

    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchWidgetView(Context context) {
        super(context);
        init();
    }

    public SwitchWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.TRANSPARENT);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);

        setClickable(true);
    }

    /**
     * The track is outlined like the widget box of the theme.
     */
    public void applyTheme(AppTheme theme) {
        WidgetBaseStyle base = theme.widget;
        strokePaint.setColor(theme.parseColor(base.getBorderStrokeColor()));
        strokePaint.setStrokeWidth(OsUtil.dpToPx(base.getBorderStrokeWidth(), getContext()));
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    /**
     * Flips the state and reports it to the listener.
     */
    @Override
    public void toggle() {
        setChecked(!checked);
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public void setOnBackgroundColor(int color) {
        this.onBackgroundColor = color;
        invalidate();
    }

    public void setOffBackgroundColor(int color) {
        this.offBackgroundColor = color;
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    /**
     * The track is twice as wide as it is high and centred in the padded area; the thumb is a
     * circle inset by a tenth of the track height.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }

        float trackHeight = Math.min(height, width / 2f);
        float trackWidth = trackHeight * 2f;
        float left = getPaddingLeft() + (width - trackWidth) / 2f;
        float top = getPaddingTop() + (height - trackHeight) / 2f;
        trackBounds.set(left, top, left + trackWidth, top + trackHeight);

        float radius = trackHeight / 2f;
        trackPaint.setColor(checked ? onBackgroundColor : offBackgroundColor);
        canvas.drawRoundRect(trackBounds, radius, radius, trackPaint);
        if (strokePaint.getStrokeWidth() > 0) {
            canvas.drawRoundRect(trackBounds, radius, radius, strokePaint);
        }

        float thumbRadius = radius - trackHeight / 10f;
        float thumbX = checked ? trackBounds.right - radius : trackBounds.left + radius;
        canvas.drawCircle(thumbX, trackBounds.centerY(), thumbRadius, thumbPaint);
    }
}
