package com.zenbefen.android.widget.dashboard.views.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenbefen.android.model.widget.displays.Image;
import com.zenbefen.android.util.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Implementation of the ImageWidget view.
 */
public class ImageWidgetView extends AppCompatImageView {

    /**
     * Reused by every updateMatrix call and reset before each use, so no matrix or rectangles are
     * allocated per layout.
     */
    private final Matrix matrix = new Matrix();
    private final RectF sourceRect = new RectF();
    private final RectF targetRect = new RectF();
    /**
     * Chooses between fitting the whole image inside the view and center cropping it. It stays FIT
     * until loadImage sets it, and reset leaves it unchanged.
     */
    private Image.ImageScaling scaling = Image.ImageScaling.FIT;
    private float alpha = 1.f;
    private float scale = 1.f;
    private float rotation = 0.f;

    public ImageWidgetView(Context context) {
        super(context);
    }

    public ImageWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing until the view has a non-zero size and a drawable, which is why both the load
     * callback and onLayout call it.
     */
    private void updateMatrix() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        matrix.reset();

        int bitmapWidth = drawable.getIntrinsicWidth();
        int bitmapHeight = drawable.getIntrinsicHeight();

        targetRect.set(0, 0, width, height);
        // FIT maps the whole drawable into the view, keeping its aspect ratio and centering the
        // leftover space.
        if (scaling == Image.ImageScaling.FIT) {
            sourceRect.set(0, 0, bitmapWidth, bitmapHeight);
            matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER);
        } else {
            //CenterCrop
            if (bitmapWidth < width || bitmapHeight < height) {
                float factorCenter = Math.max((float) width / bitmapWidth, (float) height / bitmapHeight);

                float sourceW = width / factorCenter;
                float sourceH = height / factorCenter;

                float left = (bitmapWidth - sourceW) / 2;
                float top = (bitmapHeight - sourceH) / 2;

                sourceRect.set(left, top, sourceW + left, sourceH + top);
                matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER);
            } else {
                // For a 400x400 drawable in a 200x100 view the factor is min(4,2)=2, so the source
                // is 400x200 starting at top 100, cutting equal bands above and below.
                float factor = Math.min((float) bitmapHeight / height, (float) bitmapWidth / width);
                float targetW = width * factor;
                float targetH = height * factor;

                float maxLeft = bitmapWidth - targetW;
                float maxTop = bitmapHeight - targetH;

                sourceRect.set(maxLeft / 2, maxTop / 2, targetW + maxLeft / 2, targetH + maxTop / 2);
                matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER);
            }
        }

        int centerX = width / 2;
        int centerY = height / 2;

        // Rotation and scale are appended after the rect mapping, so they act in view coordinates
        // about the view center. A scale below 1 shrinks the image toward the center.
        matrix.postRotate(rotation, centerX, centerY);
        matrix.postScale(scale, scale, centerX, centerY);

        setImageMatrix(matrix);
        setAlpha(alpha);
    }

    public void reset() {
        // Cancelling first keeps a request still in flight from setting a bitmap after the view
        // has been cleared.
        Picasso.get().cancelRequest(this);
        setImageBitmap(null);
        alpha = 1.f;
        scale = 1.f;
        rotation = 0.f;
        matrix.reset();
    }

    public void loadImage(String imageUrl,
                          Image.ImageScaling scaling,
                          int alpha,
                          int scale,
                          int rotation) {
        if (StringUtils.isEmpty(imageUrl)) {
            reset();
            return;
        }

        // MATRIX is required for the matrix set in updateMatrix to be used when drawing.
        setScaleType(ImageView.ScaleType.MATRIX);

        this.scaling = scaling;
        // Alpha and scale arrive as percentages and are clamped to 0..1, so 150 becomes 1.0 and 50
        // becomes 0.5. Rotation is clamped to 0..360 degrees.
        this.alpha = Math.max(Math.min(alpha / 100.f, 1.f), 0.f);
        this.scale = Math.max(Math.min(scale / 100.f, 1.f), 0.f);
        this.rotation = Math.max(Math.min(rotation, 360), 0);

        imageUrl = imageUrl.startsWith("assets://")
                                   ? imageUrl.replace("assets://",
                                                      "file:///android_asset/")
                                   : imageUrl;

        RequestCreator creator = Picasso.get()
                                         .load(imageUrl);
        // With no placeholder and no fade, the drawable appears only once loaded, and onSuccess
        // applies the matrix at once.
        creator.noPlaceholder();
        creator.noFade();
        creator.into(this, loadListener);
    }

    private final Callback loadListener = new Callback() {
        @Override
        public void onSuccess() {
            updateMatrix();
        }

        @Override
        public void onError(Exception e) {

        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a size or position change needs a new matrix, because the mapping depends on the
        // view's width and height.
        if (changed) {
            updateMatrix();
        }
    }
}
