/*
 * Draws the slider's thumb and gives it a shadow. On Lollipop and later the shadow is the platform
 * elevation and the thumb drawable is the view background. On older platforms the thumb is the
 * image drawable, and applyShadow draws a tinted, inset copy of it into a bitmap, passes that to
 * BlurHelper and sets the result as the background. The last shadow color and radius are kept so
 * onSizeChanged can rebuild the bitmap at the new size. The helper is released on detach and
 * recreated on the next attach.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenbefen.android.util.BitmapUtils;
import com.zenbefen.android.util.blur.BlurHelper;

public class HandleView extends AppCompatImageView {

    /**
     * Decides both how the shadow is made and where setThumbDrawable puts the drawable.
     */
    private final static boolean useElevation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Last color and radius applied on the bitmap path, reused by onSizeChanged; they stay zero
     * until a positive radius is applied, and a zero radius makes that rebuild return at once.
     */
    private int shadowColor;
    private float shadowRadius;

    /**
     * Created by the first applyShadow on the bitmap path and released in onDetachedFromWindow.
     */
    private BlurHelper shadowHelper;

    public HandleView(Context context) {
        super(context);
    }

    private Paint createShadowPaint() {
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // SRC_IN keeps the source bitmap's alpha and replaces every color with shadowColor, giving
        // a flat silhouette of the thumb.
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN));

        return bitmapPaint;
    }

    @SuppressLint("NewApi")
    public void applyShadow(final int color, final float radius) {
        if (useElevation) {
            // A negative radius becomes zero elevation.
            setElevation(Math.max(radius, 0));
            return;
        }

        if (radius <= 0) {
            return;
        }

        int iRadius = (int) radius;
        // Padding by the radius on every side shrinks the image area, leaving room for the blurred
        // halo inside the view bounds.
        setPaddingRelative(iRadius, iRadius, iRadius, iRadius);

        if (shadowHelper == null) {
            shadowHelper = new BlurHelper(getContext());
        }
        // Stored before the drawable check, so a call made before a drawable or size exists is
        // repeated by onSizeChanged.
        shadowColor = color;
        shadowRadius = radius;

        Paint shadowPaint = createShadowPaint();

        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // The silhouette is the view size minus the radius on each side, e.g. 60 px wide with
        // radius 5 gives 50 px, drawn into dst from x 5 to 55.
        int shadowWidth = (int) (getWidth() - 2 * radius);
        int shadowHeight = (int) (getHeight() - 2 * radius);

        Bitmap shadowBitmap = BitmapUtils.drawableToBitmap(drawable, shadowWidth, shadowHeight);
        if (shadowBitmap == null) {
            return;
        }

        // draw the handle tinted with the shadow color, inset by the shadow radius
        Bitmap shadowCBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(shadowCBitmap);
        Rect src = new Rect(0, 0, shadowWidth, shadowHeight);
        RectF dst = new RectF(radius, radius, getWidth() - radius, getHeight() - radius);
        shadowCanvas.drawBitmap(shadowBitmap, src, dst, shadowPaint);

        Bitmap result = shadowHelper.createShadow(shadowCBitmap, radius, color);
        setBackground(new BitmapDrawable(getResources(), result));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A helper released on an earlier detach is replaced so applyShadow can use it again.
        if (shadowHelper != null && shadowHelper.isReleased()) {
            shadowHelper = new BlurHelper(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shadowHelper != null) {
            shadowHelper.release();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the bitmap shadow depends on the view size; elevation needs no rebuild.
        if (!useElevation) {
            applyShadow(shadowColor, shadowRadius);
        }
    }

    public void setThumbDrawable(Drawable drawable) {
        // On the elevation path the drawable becomes the background and the image stays empty; on
        // the bitmap path it is the image, which applyShadow reads back with getDrawable while the
        // shadow takes the background.
        if (useElevation) {
            setBackground(drawable);
        } else {
            setImageDrawable(drawable);
        }
    }
}
