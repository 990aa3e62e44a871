/*
 * Spaces the items of a grid-shaped RecyclerView and draws a blurred shadow behind each visible
 * item. setup must run before any shadow appears, because it creates the blur renderer and stores
 * the background color, shadow radius and corner radius; until then onDraw returns at once.
 * getItemOffsets gives the grid's outer edges a wider margin than its inner edges. onDraw builds
 * one shadow bitmap for the current item size, keeps it behind a SoftReference and reuses it for
 * every child of that width and height. release frees the renderer and drops the cached bitmap,
 * after which isPrepared reports false.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.util.blur.BlurHelper;

import java.lang.ref.SoftReference;

final class ShadowGridDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 2;
    private float inset, cornerRadius = 0f;
    private int spanCount = 1;

    /**
     * topInset is max(doubledSpacing, inset), so both setup and setSpacing recompute it, because
     * each changes one of its inputs.
     */
    private int topInset = 0;
    private int doubledSpacing = 0;

    private int backgroundColor;
    private Paint paint;

    private BlurHelper shadowRenderer;
    private SoftReference<Bitmap> cachedBitmap;
    private int cachedWidth, cachedHeight;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        int itemCount = parent.getAdapter().getItemCount();
        int rowCount = itemCount / spanCount;
        // packOfRowsCount is the index of the last row. With spanCount 3, seven items give
        // rowCount 2 plus a partial row, so the index is 2; six items give 2 - 1 = 1.
        int packOfRowsCount = rowCount - (itemCount % spanCount == 0 ? 1 : 0);
        int packId = position / spanCount;
        // outer edges of the grid get the larger inset, inner edges the regular spacing
        int top, bottom;
        if (packId == 0) {
            top = topInset;
            // A grid with a single row gets topInset both above and below.
            bottom = packOfRowsCount == 0 ? top : spacing;
        } else if (packId == packOfRowsCount) {
            top = spacing;
            bottom = topInset;
        } else {
            top = spacing;
            bottom = top;
        }

        int left, right;
        // With spacing 2, two neighbors each add 2, giving a gap of 4, which matches the outer
        // doubledSpacing of 4. A single column gets doubledSpacing on both sides.
        if (column == 0) {
            left = doubledSpacing;
            right = spanCount == 1 ? left : spacing;
        } else if (column == spanCount - 1) {
            left = spacing;
            right = doubledSpacing;
        } else {
            left = spacing;
            right = left;
        }

        outRect.set(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int parentWidth = parent.getWidth();
        if (shadowRenderer == null || parentWidth <= 0) {
            return;
        }

        final int childCount = parent.getChildCount();

        // The visible window is widened by inset, so a child just off screen whose shadow reaches
        // into view is still drawn.
        int top = (int) (parent.getScrollY() - inset);
        int bottom = parent.getScrollY() + parent.getHeight() + (int) inset;

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            int childTop = child.getTop();
            int childBottom = child.getBottom();
            if (childTop > bottom || childBottom < top) {
                continue;
            }

            int w = child.getWidth();
            int h = child.getHeight();

            Bitmap scaledBitmap = cachedBitmap == null ? null : cachedBitmap.get();
            // The cache is rebuilt when the garbage collector has cleared the soft reference or
            // when the child size differs from the cached one. Children of mixed sizes therefore
            // cause repeated rebuilds.
            if (scaledBitmap == null || cachedWidth != w || cachedHeight != h) {
                // A bitmap filled with the background color gives the blur a solid rectangle of
                // the item's size to shape the shadow from.
                Bitmap tmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                Canvas subCanvas = new Canvas(tmp);
                subCanvas.drawColor(backgroundColor);

                scaledBitmap = shadowRenderer.createShadow(tmp, inset, backgroundColor);
                tmp.recycle();

                Paint clearPaint = new Paint();
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                RectF rect = new RectF();
                // The offsets here, and the draw position at child.getLeft() - inset, treat the
                // returned bitmap as extending inset pixels past the item on each side. Clearing a
                // rounded rectangle over the item area leaves only the shadow ring around it.
                rect.set(inset, inset, scaledBitmap.getWidth() - inset, scaledBitmap.getHeight() - inset);
                new Canvas(scaledBitmap).drawRoundRect(rect, cornerRadius, cornerRadius, clearPaint);

                cachedBitmap = new SoftReference<>(scaledBitmap);
                cachedWidth = w;
                cachedHeight = h;
            }

            canvas.drawBitmap(scaledBitmap, child.getLeft() - inset, child.getTop() - inset, paint);
        }
    }

    public void release() {
        releaseResources();
    }

    void releaseResources() {
        if (shadowRenderer != null) {
            shadowRenderer.release();
        }
        shadowRenderer = null;
        // Only the referent is dropped here. onDraw cannot rebuild the bitmap until setup runs
        // again, because shadowRenderer is now null.
        if (cachedBitmap != null) {
            cachedBitmap.clear();
        }
    }

    void setup(Context context, int bgColor,
               float shadowRadius, float cornerRadius) {
        // A live renderer is reused across setup calls, but a released one is replaced.
        if (shadowRenderer == null || shadowRenderer.isReleased()) {
            shadowRenderer = new BlurHelper(context);
        }
        this.backgroundColor = bgColor;
        this.inset = shadowRadius;
        this.cornerRadius = cornerRadius;

        paint = new Paint();

        topInset = (int) Math.max(doubledSpacing, inset);
    }

    public int getSpacing() {
        return spacing;
    }

    boolean isPrepared() {
        return shadowRenderer != null;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        this.doubledSpacing = spacing * 2;
        this.topInset = (int) Math.max(doubledSpacing, inset);
    }
}
