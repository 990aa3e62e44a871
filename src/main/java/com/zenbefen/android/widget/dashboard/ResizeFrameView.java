/*
 * Draws the resize overlay: a transparent rectangle with a 2 dp stroke as its background and four
 * round handles, one centred on each edge. After each layout that changes its bounds, the handles
 * are shifted outward by half their measured size so they straddle the border. Child clipping is
 * off so the shifted parts still draw. The hit-area getters turn a handle's position into a touch
 * rectangle in the parent's coordinates, widened by handleRadius. updateHandles hides the handles
 * a ResizeSupport doesn't allow, and applyTheme recolours the stroke and handles.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.model.enums.ResizeSupport;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.util.OsUtil;

class ResizeFrameView extends FrameLayout {

    private GradientDrawable frameDrawable;

    /**
     * One rectangle shared by all four hit-area getters; each call overwrites it, so a result is
     * valid only until the next getter call.
     */
    private Rect touchRect = new Rect();

    private ImageView leftHandle;
    private ImageView rightHandle;
    private ImageView topHandle;
    private ImageView bottomHandle;

    /**
     * Slop added on every side of a handle's hit area, 16 dp once init has run.
     */
    private int handleRadius = 0;

    public ResizeFrameView(Context context) {
        super(context);
        init(context);
    }

    private ImageView createHandle(Context context, int gravity) {
        ImageView handle = new ImageView(context);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        int radius = OsUtil.dpToPxInt(24, context);
        drawable.setSize(radius, radius);
        drawable.setColor(0xffffffff);

        handle.setImageDrawable(drawable);
        handle.setImageResource(DrawableIds.bg_white_circle);

        LayoutParams params = generateDefaultLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        // The gravity centres the handle on its edge; onLayout then moves it half outside.
        params.gravity = gravity;

        addView(handle, params);

        return handle;
    }

    private void init(Context context) {
        // Without this, the halves of the handles moved past the frame's bounds would be cut off.
        setClipChildren(false);
        setClipToPadding(false);
        setPaddingRelative(0, 0, 0, 0);

        this.handleRadius = OsUtil.dpToPxInt(16, context);

        frameDrawable = new GradientDrawable();
        frameDrawable.setShape(GradientDrawable.RECTANGLE);
        int strokeWidthPx = OsUtil.dpToPxInt(2, context);
        // White stroke until applyTheme supplies the theme colour.
        frameDrawable.setStroke(strokeWidthPx, 0xffffffff);
        frameDrawable.setColor(Color.TRANSPARENT);
        setBackground(frameDrawable);

        topHandle = createHandle(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        leftHandle = createHandle(context, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        rightHandle = createHandle(context, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        bottomHandle = createHandle(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    // Touch area of a handle in the parent's coordinates, widened by the handle radius
    private void updateHitRect(View view) {
        // An empty rectangle contains no point, so an invisible handle can never be grabbed.
        if (view.getVisibility() == View.INVISIBLE) {
            touchRect.set(0, 0, 0, 0);
            return;
        }

        // Frame and handle offsets are added together to reach parent coordinates. For example,
        // frame left 100, handle left 0, handle translation -24 and slop 40 give a left of 36; for
        // a 48 px handle the right is 164.
        touchRect.left = getLeft() + (int) getTranslationX() + view.getLeft() + (int) view.getTranslationX() - handleRadius;
        touchRect.right = getLeft() + (int) getTranslationX() + view.getRight() + (int) view.getTranslationX() + handleRadius;

        touchRect.top = getTop() + (int) getTranslationY() + view.getTop() + (int) view.getTranslationY() - handleRadius;
        touchRect.bottom = getTop() + (int) getTranslationY() + view.getBottom() + (int) view.getTranslationY() + handleRadius;
    }

    public Rect getBottomHitArea() {
        updateHitRect(bottomHandle);
        return touchRect;
    }

    public Rect getLeftHitArea() {
        updateHitRect(leftHandle);
        return touchRect;
    }

    public Rect getRightHitArea() {
        updateHitRect(rightHandle);
        return touchRect;
    }

    public Rect getTopHitArea() {
        updateHitRect(topHandle);
        return touchRect;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only changed layouts reposition the handles; the integer division means a 49 px handle
        // moves 24 px.
        if (changed) {
            topHandle.setTranslationY(-topHandle.getMeasuredHeight() / 2);
            bottomHandle.setTranslationY(bottomHandle.getMeasuredHeight() / 2);
            leftHandle.setTranslationX(-leftHandle.getMeasuredWidth() / 2);
            rightHandle.setTranslationX(rightHandle.getMeasuredWidth() / 2);
        }
    }

    public void applyTheme(AppTheme appTheme) {
        Context context = getContext();
        WidgetBaseStyle style = appTheme.widget;
        // Handles get the opaque frame colour, while the stroke uses the same colour with the
        // style's alpha.
        int handleColor = appTheme.parseColor(style.getResizeFrameColor());
        int strokeColor = appTheme.parseColor(style.getResizeFrameColor(), style.getResizeFrameAlpha());

        // setStroke sets width and colour together, so the width is given again.
        int strokeWidth = OsUtil.dpToPxInt(2, context);
        frameDrawable.setStroke(strokeWidth, strokeColor);
        frameDrawable.setCornerRadius(OsUtil.dpToPx(style.getCornerRadius(), context));

        // SRC_IN keeps each handle's shape and replaces its colour with handleColor.
        topHandle.setColorFilter(handleColor, android.graphics.PorterDuff.Mode.SRC_IN);
        leftHandle.setColorFilter(handleColor, android.graphics.PorterDuff.Mode.SRC_IN);
        rightHandle.setColorFilter(handleColor, android.graphics.PorterDuff.Mode.SRC_IN);
        bottomHandle.setColorFilter(handleColor, android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * INVISIBLE rather than GONE keeps the handles in the layout and makes their hit areas empty.
     */
    public void updateHandles(ResizeSupport resizeSupport) {
        switch (resizeSupport) {
            case BOTH:
                topHandle.setVisibility(View.VISIBLE);
                bottomHandle.setVisibility(View.VISIBLE);
                leftHandle.setVisibility(View.VISIBLE);
                rightHandle.setVisibility(View.VISIBLE);
                break;
            case HORIZONTAL:
                topHandle.setVisibility(View.INVISIBLE);
                bottomHandle.setVisibility(View.INVISIBLE);
                leftHandle.setVisibility(View.VISIBLE);
                rightHandle.setVisibility(View.VISIBLE);
                break;
            case VERTICAL:
                topHandle.setVisibility(View.VISIBLE);
                bottomHandle.setVisibility(View.VISIBLE);
                leftHandle.setVisibility(View.INVISIBLE);
                rightHandle.setVisibility(View.INVISIBLE);
                break;
            case NONE:
                topHandle.setVisibility(View.INVISIBLE);
                bottomHandle.setVisibility(View.INVISIBLE);
                leftHandle.setVisibility(View.INVISIBLE);
                rightHandle.setVisibility(View.INVISIBLE);
                break;
        }
    }

}
