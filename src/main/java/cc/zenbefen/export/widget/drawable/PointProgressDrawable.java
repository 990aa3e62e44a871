/*
 * Draws a horizontal row of filled circles centred in its bounds and, while running, cycles how
 * many are shown from one up to circlesCount and back, one step every animDuration milliseconds.
 * start resets the row to one dot and schedules animUpdater. Each step advances the count,
 * invalidates, and reschedules only while isRunning is set. The scheduleSelf override sets that
 * flag and the unscheduleSelf override clears it, so stop and jumpToCurrentState end the loop.
 * setBounds fills in paddingLeft, circleY and margin; before it runs, dots start at x =
 * circleRadius and y = 0.
 */
package cc.zenbefen.export.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Class creates progress drawable for Android widgets.
 * Progress is represented by small growing dots.
 */
public class PointProgressDrawable extends Drawable implements Animatable {

    private final Paint paint;
    private final int circleRadius;
    private final int circleMargin;
    private final int circlesCount;

    private boolean isRunning = false;
    /**
     * Milliseconds between steps, changed by setDuration; a new value applies from the next
     * scheduled step.
     */
    private int animDuration = 200;

    /**
     * Gap used by draw: circleMargin, or half of it when setBounds finds the row too wide.
     */
    private int margin;
    private int paddingLeft = 0;
    private int circleY = 0;

    /**
     * Number of dots drawn, kept between 1 and circlesCount by the animation steps.
     */
    private int visibleCircles = 1;

    public PointProgressDrawable(int circlesCount, int circleRadius, int color) {
        // The default gap is one diameter, so radius 4 gives a gap of 8.
        this(circlesCount, circleRadius, color, circleRadius * 2);
    }

    private PointProgressDrawable(int circlesCount, int circleRadius, int color, int circleMargin) {
        this.circlesCount = circlesCount;
        this.circleRadius = circleRadius;
        this.circleMargin = circleMargin;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);

        this.margin = circleMargin;
    }

    @Override
    public void draw(Canvas canvas) {
        // Centres advance by one diameter plus margin; with paddingLeft 0, radius 4 and margin 8
        // they fall at x = 4, 20 and 36.
        int centerX = paddingLeft + circleRadius;
        for (int i = 0; i < visibleCircles; i++) {
            canvas.drawCircle(centerX, circleY, circleRadius, paint);
            centerX += circleRadius * 2 + margin;
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void jumpToCurrentState() {
        super.jumpToCurrentState();

        // Stopping leaves visibleCircles where it is; the next start resets it to one.
        stop();
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Every scheduling marks the drawable as running, including each step's reschedule, which
        // is how start turns the flag on.
        isRunning = true;
        super.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Centers the row in the bounds. If it does not fit at full spacing, the margin is halved. For
     * example, 3 dots with radius 4 and margin 8 need 3*8 + 2*8 = 40. In a width of 32, the margin
     * becomes 4, giving 32, so paddingLeft = left.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        int boundsWidth = right - left;
        int totalWidth = circlesCount * circleRadius * 2 + (circlesCount - 1) * circleMargin;
        if (totalWidth <= boundsWidth) {
            paddingLeft = left + (boundsWidth - totalWidth) / 2;
            margin = circleMargin;
        } else {
            margin = circleMargin / 2;
            // If even the halved gap does not fit, the numerator is negative and the row overflows
            // both sides equally; for example, 3 dots of radius 4 with margin 4 need 32, so a
            // width of 20 gives paddingLeft = left - 6.
            paddingLeft = left + (boundsWidth - (circleRadius * 2 * circlesCount + (circlesCount - 1) * margin)) / 2;
        }

        // Integer division, so an odd height puts the centre on the upper of the two middle
        // pixels.
        circleY = top + (bottom - top) / 2;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public void setDuration(int animationDuration) {
        this.animDuration = animationDuration;
    }

    @Override
    public void start() {
        visibleCircles = 1;
        // The second dot appears only after one full duration, not immediately.
        scheduleSelf(animUpdater, SystemClock.uptimeMillis() + this.animDuration);
        invalidateSelf();
    }

    @Override
    public void stop() {
        unscheduleSelf(animUpdater);
    }

    @Override
    public void unscheduleSelf(Runnable what) {
        // Cleared before unscheduling so that a step already in progress sees false and does not
        // reschedule.
        isRunning = false;
        super.unscheduleSelf(what);
    }

    private void updateOnAnimationStep() {
        // With 3 dots, successive steps show 1, 2, 3, 1, 2, and so on.
        if (visibleCircles == circlesCount) {
            visibleCircles = 1;
        } else {
            visibleCircles++;
        }

        invalidateSelf();

        if (isRunning) {
            scheduleSelf(animUpdater, SystemClock.uptimeMillis() + animDuration);
        }
    }

    private final Runnable animUpdater = new Runnable() {
        @Override
        public void run() {
            updateOnAnimationStep();
        }
    };

}
