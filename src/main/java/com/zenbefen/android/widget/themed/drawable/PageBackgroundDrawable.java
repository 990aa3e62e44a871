/*
 * Page background made of two layers: a cover drawable resource behind, and in front a card inset
 * by the same padding on every side. The card has rounded corners and is split horizontally, with
 * the top 4/9 of its height in one color and the rest in another. Its colors come either from the
 * caller or from the theme's light and primary colors. The inner drawable computes its rectangles
 * whenever its bounds change, and draw only paints them.
 */
package com.zenbefen.android.widget.themed.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.themes.AppTheme;

/**
 * Drawable for application background page.
 */
public class PageBackgroundDrawable extends LayerDrawable {

    /**
     * Creates application page background with a top and a bottom color.
     *
     * @param ctx context of the application package.
     * @param topColor color for the top side
     * @param bottomColor color for the bottom side
     */
    public PageBackgroundDrawable(Context ctx, @ColorInt int topColor, @ColorInt int bottomColor) {
        // Layer 0 is the cover resource and layer 1 the two-color card drawn above it.
        super(new Drawable[] {
                ContextCompat.getDrawable(ctx, DrawableIds.bg_cover_view),
                new PageBackground(topColor, bottomColor, ctx.getResources().getDimensionPixelOffset(DimenRes.cover_page_corner_radius))
        });

        int padding = ctx.getResources().getDimensionPixelOffset(DimenRes.cover_page_padding);
        // Padding insets only the card, so a margin of the cover layer shows around it.
        setLayerInset(1, padding, padding, padding, padding);
    }

    /**
     * Creates application page background with the theme's light and primary colors.
     *
     * @param ctx context of the application package.
     * @param theme current theme
     */
    public PageBackgroundDrawable(Context ctx, AppTheme theme) {
        super(new Drawable[] {ContextCompat.getDrawable(ctx, DrawableIds.bg_cover_view),
                              new PageBackground(theme.getLightColor(), theme.getPrimaryColor(), ctx.getResources().getDimensionPixelOffset(DimenRes.cover_page_corner_radius))});

        int padding = ctx.getResources().getDimensionPixelOffset(DimenRes.cover_page_padding);
        setLayerInset(1, padding, padding, padding, padding);
    }

    //pages background drawable
    private static final class PageBackground extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Rectangles are rebuilt in onBoundsChange and reused in draw, so nothing is allocated per
         * frame.
         */
        private final RectF topRoundRect = new RectF();
        private final RectF topStrictRect = new RectF();
        private final RectF bottomRoundRect = new RectF();

        private final int cornersRadius;
        @ColorInt
        private final int topColor;
        @ColorInt
        private final int bottomColor;

        PageBackground(@ColorInt int topColor, @ColorInt int bottomColor, int cornersRadius) {
            super();
            this.paint.setStyle(Paint.Style.FILL);
            this.topColor = topColor;
            this.bottomColor = bottomColor;
            this.cornersRadius = cornersRadius;
        }

        @Override
        public void draw(Canvas canvas) {
            paint.setColor(bottomColor);
            // The bottom color fills the whole rounded card first; the top part is painted over
            // it.
            canvas.drawRoundRect(bottomRoundRect, cornersRadius, cornersRadius, paint);

            paint.setColor(topColor);
            canvas.drawRoundRect(topRoundRect, cornersRadius, cornersRadius, paint);

            // Squares off the rounded lower corners of the top part, so the color boundary is a
            // straight line while the card's upper corners stay round.
            canvas.drawRect(topStrictRect, paint);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Split point at 4/9 of the height, truncated: height 900 gives 3600 / 9 = 400, so
            // with top 0 the top color covers 0 to 400.
            int bottomFormula = 4 * bounds.height() / 9;
            int offset = bottomFormula + bounds.top;

            bottomRoundRect.set(bounds);

            topRoundRect.set(bounds);
            topRoundRect.bottom = offset;

            topStrictRect.set(bounds);
            topStrictRect.bottom = offset;
            // A band of height cornersRadius just above the split, e.g. radius 16 gives 384 to
            // 400, covering the rounded lower corners of the top rect.
            topStrictRect.top = offset - cornersRadius;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        /**
         * Color filters have no effect on this drawable.
         */
        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            //not necessary
        }

        @Override
        public int getOpacity() {
            // Reported translucent because the rounded corners leave pixels uncovered.
            return PixelFormat.TRANSLUCENT;
        }

    }

}
