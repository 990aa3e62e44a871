/*
 * Draws a gauge: a 260-degree background arc starting at 140 degrees, a progress arc over it, min
 * and max labels at the arc ends, and a single-line value text centred inside the arc. setMin,
 * setMax and setProgress clamp the value into the range and turn it into a sweep angle. That angle
 * is set directly or reached through a ValueAnimator whose updates redraw the view. onMeasure
 * sizes the arc, stroke and label positions from the measured size and the design size given to
 * setDesignSize, then lays the value text out again to fit the arc. Colors and typefaces come from
 * the app theme, and the text is run through EmojiCompat once its init callback reports success.
 */
package com.zenbefen.android.widget.dashboard.views.gauge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.GaugeStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.dashboard.TextSizingGridLayout;

import androidx.emoji2.text.EmojiCompat;

public class GaugeView extends View implements TextSizingGridLayout.TextSizeMaxAware, ThemeListener {

    /**
     * Angles are in degrees and go clockwise from three o'clock with y pointing down. The arc
     * therefore starts at the lower left and ends at 400, that is 40 degrees, at the lower right.
     */
    private static final int START_ANGLE = 140;
    private static final int PROGRESS_RANGE = 260;

    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint minLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint maxLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF arcBounds = new RectF();
    private ValueAnimator animator;

    /**
     * Float.MIN_VALUE, the smallest positive float, marks "no value": applyProgress then shows the
     * empty prompt with a zero sweep.
     */
    private float progress = Float.MIN_VALUE;
    private float animatedProgress;
    private CharSequence progressText;
    private float max = Float.MAX_VALUE;
    private float min = Float.MIN_VALUE;
    private int maxAnimationDuration;

    private StaticLayout textLayout;
    private TextPaint valueTextPaint;
    private float textWidth = 0f;

    /**
     * These are divisors in getStrokeWidth and stay zero until setDesignSize receives non-zero
     * values.
     */
    private int designWidth = 0;
    private int designHeight = 0;

    private String minText;
    private String maxText;

    private PointF minLabelPosition = new PointF();
    private PointF maxLabelPosition = new PointF();

    private String themeName;

    private FontSize fontSize = FontSize.MEDIUM;

    private float textSizeMax;
    private String themeFont;

    public GaugeView(Context context) {
        super(context);
        init();
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both branches build a layout of the given width that ellipsizes at the end. The Builder API
     * is used from API 23 on.
     */
    private StaticLayout buildLayout(CharSequence source, TextPaint paint, int width) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(source, 0, source.length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setEllipsizedWidth(width);
            return builder.build();
        } else {
            return new StaticLayout(source, 0, source.length(), paint, width, StaticLayout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true,
                    TextUtils.TruncateAt.END, width);
        }
    }

    private void init() {
        Resources res = getResources();

        maxAnimationDuration = res.getInteger(android.R.integer.config_mediumAnimTime);

        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        minLabelPaint.setTextAlign(Paint.Align.LEFT);
        maxLabelPaint.setTextAlign(Paint.Align.RIGHT);

        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.LEFT);

        valueTextPaint = new TextPaint(valuePaint);

        // This start value is replaced at once by the applyProgress calls made from setMin and
        // setMax below.
        animatedProgress = START_ANGLE;

        progressText = res.getString(StringIds.prompt_field_empty);

        // setMin runs while progress still holds the no-value marker, so progress becomes 0. The
        // gauge starts with a zero sweep, while its text keeps the empty prompt set above.
        setMin(0f);
        setMax(255f);

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    /**
     * Callers must make sure the design size is non-zero, because it is used as a divisor. For
     * example, a 400x300 view with a 4x3 design gives 360 and 270, and the smaller one yields a
     * stroke of 27 px, all by integer division.
     */
    private int getStrokeWidth() {
        int sizeY = (getMeasuredWidth() * 4 / designWidth) * 9 / 10;
        int sizeX = (getMeasuredHeight() * 3 / designHeight) * 9 / 10;
        return sizeY > sizeX ? sizeX / 10 : sizeY / 10;
    }

    private void applyProgress(boolean animated) {
        cancelAnimation();

        // max == min would divide by zero in the sweep formula below, so it is treated like a
        // missing value: the prompt text is shown and the sweep goes to 0.
        if (max == min || Float.compare(progress, Float.MIN_VALUE) == 0) {
            progressText = getResources().getString(StringIds.prompt_field_empty);
            updateTextLayout();
            if (animated) {
                animateTo(0);
            } else {
                animatedProgress = 0;
            }
            invalidate();
            return;
        }

        // Both range directions are handled. An out-of-range value is set to the nearer bound and
        // truncated to a whole number by the int cast.
        if (min < max) {
            if (progress < min) {
                progress = (int) min;
            } else if (progress > max) {
                progress = (int) max;
            }
        } else if (min > max) {
            if (progress > min) {
                progress = (int) min;
            } else if (progress < max) {
                progress = (int) max;
            }
        }

        // With min 0, max 255 and progress 51, the sweep is 260 * 51 / 255 = 52 degrees. A
        // reversed range of min 100, max 0 and progress 25 gives 260 * 0.75 = 195.
        float sweep = PROGRESS_RANGE * (progress - min) / (max - min);
        sweep = Math.abs(sweep);

        if (animated) {
            animateTo(sweep);
        } else {
            animatedProgress = sweep;
        }

        invalidate();
    }

    private void updateTextLayout() {
        // Nothing is laid out until onMeasure has set a non-zero text width.
        if (progressText == null || textWidth == 0) {
            return;
        }

        int textWidth = (int) this.textWidth;
        textLayout = buildLayout(fontsLoaded ? EmojiCompat.get().process(progressText) : progressText, valueTextPaint, textWidth);
        // If the text wraps, characters are cut from the end one at a time until it fits on one
        // line or nothing is left. The cut copy is a plain String, so spans set by
        // setFormattedText are not carried into it.
        if (progressText.length() > 0 && textLayout.getLineCount() > 1) {
            StringBuilder sb = new StringBuilder(progressText);
            for (; ; ) {
                if (textLayout.getLineCount() <= 1 || sb.length() <= 0) {
                    break;
                }

                sb.delete(sb.length() - 1, sb.length());

                String endCutText = sb.toString();
                textLayout = buildLayout(fontsLoaded ? EmojiCompat.get().process(endCutText) : endCutText, valueTextPaint, textWidth);
            }
        }
    }

    /**
     * The animation starts from the current animatedProgress, so a cancelled animation continues
     * from where it stopped. The duration is 40 ms per degree, capped at maxAnimationDuration; a
     * 52-degree move would take 2080 ms before the cap.
     */
    private void animateTo(float sweep) {
        animator = ValueAnimator.ofFloat(animatedProgress, sweep);
        animator.addUpdateListener(animatorUpdateListener);
        int duration = (int) (Math.abs(sweep - animatedProgress) * 40f);
        animator.setDuration(Math.min(maxAnimationDuration, duration));
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            // The listener is removed before cancelling, so the stopped animator cannot write
            // animatedProgress again.
            animator.removeUpdateListener(animatorUpdateListener);
            animator.cancel();
        }
    }

    /**
     * Screen coordinates have y pointing down, so a larger angle moves clockwise. onMeasure uses
     * this to place the labels 10 degrees beyond each end of the arc.
     */
    private static void setPointOnArc(PointF pointF, float radius, int angle, float cX, float cY) {
        double sin = Math.sin(Math.toRadians(angle));
        double cos = Math.cos(Math.toRadians(angle));
        pointF.x = (float) cos * radius + cX;
        pointF.y = (float) sin * radius + cY;
    }

    public void setDesignSize(int designWidth, int designHeight) {
        if (this.designWidth != designWidth || this.designHeight != designHeight) {
            // Zero sizes are ignored, so the divisors in getStrokeWidth stay non-zero. If the view
            // has not been measured yet, the stroke computed here is 0 until onMeasure runs.
            if (designWidth == 0 || designHeight == 0) {
                return;
            }

            this.designWidth = designWidth;
            this.designHeight = designHeight;

            int strokeWidth = getStrokeWidth();
            backgroundPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // Paints are updated only when the theme name differs from the last one applied. The
        // progress color is not taken from the theme; it comes through setProgressColor.
        if (TextUtils.equals(appTheme.getName(), themeName)) {
            return;
        }

        themeName = appTheme.getName();

        GaugeStyle gaugeStyle = appTheme.widget.gauge;

        ThemesManager manager = ThemesManager.getInstance();

        TextStyle textStyle = appTheme.getTextStyle(gaugeStyle.getMinMaxLabelTextStyle());
        int txColor = appTheme.parseColor(textStyle.getColor(), textStyle.getAlpha());
        minLabelPaint.setColor(txColor);
        maxLabelPaint.setColor(txColor);

        Typeface typeface = manager.loadTypeface(getContext(), textStyle.getFont(appTheme));
        minLabelPaint.setTypeface(typeface);
        maxLabelPaint.setTypeface(typeface);
        float txSize = OsUtil.spToPx(TextStyle.getScaledSize(getContext(), textStyle.getSize()), getContext());
        minLabelPaint.setTextSize(txSize);
        maxLabelPaint.setTextSize(txSize);

        textStyle = appTheme.getTextStyle(gaugeStyle.getValueLabelTextStyle());
        txColor = appTheme.parseColor(textStyle.getColor(), textStyle.getAlpha());
        valuePaint.setColor(txColor);
        valueTextPaint.setColor(txColor);

        // This is the value label's font name, reported through getThemeFont.
        themeFont = textStyle.getFontName();
        typeface = manager.loadTypeface(getContext(), textStyle.getFont(appTheme));
        valuePaint.setTypeface(typeface);
        valueTextPaint.setTypeface(typeface);

        backgroundPaint.setColor(appTheme.parseColor(gaugeStyle.getPathBackgroundColor(), gaugeStyle.getPathBackgroundAlpha()));
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public float getMax() {
        return max;
    }

    public int getMaxAnimationDuration() {
        return maxAnimationDuration;
    }

    public float getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public String getThemeFont() {
        return themeFont;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setProgress(float progress, boolean animated) {
        this.progress = progress;
        applyProgress(animated);
    }

    public void setFormattedText(String text, String valueTail, int tailOffset, int valueLeftOffset) {
        if (valueTail != null && text != null) {
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            // Spans are applied only when valueTail is non-null. The characters before tailOffset,
            // and those from valueLeftOffset to the end, are drawn at half size; for example, text
            // "€12.50" with offsets 1 and 3 shrinks "€" and ".50".
            if (tailOffset > 0) {
                sb.setSpan(new RelativeSizeSpan(0.5f), 0, tailOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (valueLeftOffset < text.length()) {
                sb.setSpan(new RelativeSizeSpan(0.5f), valueLeftOffset, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            progressText = sb;
        } else {
            progressText = text;
        }

        updateTextLayout();
        invalidate();
    }

    /**
     * This flag is set by the EmojiCompat callback registered while the view is attached. Until it
     * is true, the text is laid out without emoji processing.
     */
    private boolean fontsLoaded = false;
    private final EmojiCompat.InitCallback fontLoadCallback = new EmojiCompat.InitCallback() {
        @Override
        public void onFailed(Throwable throwable) {
            fontsLoaded = false;
        }

        @Override
        public void onInitialized() {
            fontsLoaded = true;
            // The text is laid out again with emoji processing. postInvalidate works from any
            // thread.
            updateTextLayout();
            postInvalidate();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EmojiCompat.get().registerInitCallback(fontLoadCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiCompat.get().unregisterInitCallback(fontLoadCallback);
        cancelAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(arcBounds, START_ANGLE, PROGRESS_RANGE, false, backgroundPaint);
        if (animatedProgress > 0) {
            canvas.drawArc(arcBounds, START_ANGLE, animatedProgress, false, progressPaint);
        } else {
            // At zero sweep, a 0.5-degree arc is drawn so that the round cap shows as a dot at the
            // start.
            canvas.drawArc(arcBounds, START_ANGLE, 0.5f, false, progressPaint);
        }

        canvas.drawText(minText, minLabelPosition.x, minLabelPosition.y, minLabelPaint);
        canvas.drawText(maxText, maxLabelPosition.x, maxLabelPosition.y, maxLabelPaint);

        if (textLayout != null) {
            canvas.save();
            // The text is centred horizontally using its first line's width, and vertically using
            // the layout's height.
            canvas.translate(
                    arcBounds.centerX() - textLayout.getLineWidth(0) / 2,
                    arcBounds.centerY() - textLayout.getHeight() / 2
            );
            textLayout.draw(canvas);

            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The arc's bounds are a square of 90% of the smaller side, centred in the view. For
        // 400x300 this gives a side of 270 at left 65 and top 15.
        int sizeX = getMeasuredWidth() * 9 / 10;
        int sizeY = getMeasuredHeight() * 9 / 10;

        // Stays zero until the view and its design have a size, so getStrokeWidth is not reached too early.
        int strokeWidth = sizeX == 0 || sizeY == 0 || designWidth == 0 || designHeight == 0 ? 0 : getStrokeWidth();

        if (sizeX > sizeY) {
            arcBounds.left = (getMeasuredWidth() - sizeY) / 2;
            arcBounds.right = arcBounds.left + sizeY;
            arcBounds.top = (getMeasuredHeight() - sizeY) / 2;
            arcBounds.bottom = arcBounds.top + sizeY;
        } else {
            arcBounds.left = (getMeasuredWidth() - sizeX) / 2;
            arcBounds.right = arcBounds.left + sizeX;
            arcBounds.top = (getMeasuredHeight() - sizeX) / 2;
            arcBounds.bottom = arcBounds.top + sizeX;
        }

        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        setPointOnArc(minLabelPosition,
                arcBounds.width() / 2, START_ANGLE - 10,
                arcBounds.centerX(), arcBounds.centerY());
        // Labels move 10 px inward: the min label is left-aligned and the max label is
        // right-aligned.
        minLabelPosition.x += 10;
        setPointOnArc(maxLabelPosition,
                arcBounds.width() / 2, START_ANGLE + PROGRESS_RANGE + 10,
                arcBounds.centerX(), arcBounds.centerY());
        maxLabelPosition.x -= 10;

        // The value text may span the arc's diameter minus two stroke widths.
        textWidth = arcBounds.width() - 2 * strokeWidth;
        updateTextLayout();
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
        // Before setTextSizeMax has been called, textSizeMax is 0, so the text size is 0. Neither
        // method here lays out or redraws the text; the new size takes effect on the next
        // updateTextLayout call.
        float textSize = textSizeMax * fontSize.getLargeHeightFactor();
        valuePaint.setTextSize(textSize);
        valueTextPaint.setTextSize(textSize);
    }

    public void setMax(float max) {
        // The null check lets the first call through even when the value matches the initial field
        // value.
        if (Float.compare(this.max, max) == 0 && maxText != null) {
            return;
        }
        this.max = max;
        this.maxText = String.valueOf((int) max);
        applyProgress(false);
    }

    public void setMaxAnimationDuration(int maxAnimationDuration) {
        this.maxAnimationDuration = maxAnimationDuration;
    }

    public void setMin(float min) {
        if (Float.compare(this.min, min) == 0 && minText != null) {
            return;
        }

        this.min = min;
        this.minText = String.valueOf((int) min);

        // Only a view that still holds the no-value marker adopts min as its progress.
        if (Float.compare(progress, Float.MIN_VALUE) == 0) {
            progress = min;
        }

        applyProgress(false);
    }

    /**
     * The one-argument form always animates.
     */
    public void setProgress(float progress) {
        setProgress(progress, true);
    }

    public void setProgressColor(int color) {
        if (progressPaint.getColor() != color) {
            progressPaint.setColor(color);
            invalidate();
        }
    }

    public void setProgressText(String progressText) {
        setFormattedText(progressText, null, -1, -1);
    }

    @Override
    public void setTextSizeMax(float maxHeight) {
        this.textSizeMax = maxHeight;
        float textSize = maxHeight * fontSize.getLargeHeightFactor();
        valuePaint.setTextSize(textSize);
        valueTextPaint.setTextSize(textSize);
    }

    public void setValueTextColor(int color) {
        if (valuePaint.getColor() != color) {
            valuePaint.setColor(color);
            valueTextPaint.setColor(color);
            invalidate();
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener and fontLoadCallback
     * already exist when init runs.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            animatedProgress = (float) animation.getAnimatedValue();
            postInvalidate();
        }
    };
}
