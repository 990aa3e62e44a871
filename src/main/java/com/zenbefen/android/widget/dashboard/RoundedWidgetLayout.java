/*
 * Shows a dashboard widget as a snapshot inside an ImageView, with a shadow and with a tint for
 * delete or duplicate states. bindWidget takes a bitmap from the DashboardLayout, or else a themed
 * layered drawable sized to the grid. Below Lollipop it also puts a blurred copy behind the
 * snapshot. On Lollipop and later, applyTheme gives the ImageView a rounded background and
 * elevation instead. applyTheme sets the colours and shadow radius, and bindWidget, setState and
 * createOverlay read them. setState records the mode, and dispatchDraw then lazily builds a
 * translucent rounded overlay. Every bitmap is recycled on detach or when the view is hidden.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeViews;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.util.blur.BlurHelper;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;

@SuppressWarnings("deprecation")
class RoundedWidgetLayout extends RelativeLayout {

    /**
     * Snapshot from captureWidgetBitmap. When it is null, the fallback drawable is shown and no
     * blur is made. Recycled in clearBitmaps.
     */
    private Bitmap backgroundBitmap;
    /**
     * Full-size tint layer built lazily in dispatchDraw while state is non-zero. It is dropped on
     * each state change and rebind, so it is rebuilt with the current colour.
     */
    private Bitmap overlayBitmap;

    private int deleteColor;
    private int duplicateColor;

    // 0 - normal, 1 and 3 - delete, 2 - duplicate
    private int state;
    /**
     * Stays 0 below Lollipop, because only applyTheme's Lollipop branch sets it, so the overlay
     * there has square corners.
     */
    private float cornerRadius = 0;

    private int shadowColor;
    /**
     * Pixels. Used as blur radius and padding below Lollipop, and as half the elevation on
     * Lollipop and later.
     */
    private int shadowRadius;

    private Bitmap blurredBitmap;

    /**
     * Created lazily in bindWidget, released on detach, and recreated on the next attach if it was
     * released.
     */
    private BlurHelper blurHelper;

    private ImageView imageView;

    public RoundedWidgetLayout(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // Turning clipping off lets the child's shadow and padded background draw beyond its
        // bounds.
        setClipChildren(false);
        setClipToPadding(false);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    protected void createOverlay() {
        // 0 on Lollipop and later, otherwise shadowRadius. Example: a 200x100 view with padding 8
        // gets the rect (8,8,192,92), so the tint skips the shadow rim.
        int padding = getShadowPadding();

        int height = getHeight();
        int width = getWidth();

        // A view that is not yet laid out (width 0) makes no overlay. overlayBitmap stays null, so
        // the next dispatchDraw tries again.
        if (width <= padding * 2 || height <= padding * 2) {
            return;
        }

        overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlayBitmap);
        final RectF rect = new RectF(padding, padding, width - padding, height - padding);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // States 1 and 3, and any other value except 2, use deleteColor.
        paint.setColor(state == 2 ? duplicateColor : deleteColor);
        // Set after setColor, so the colour's own alpha is replaced by 100/255.
        paint.setAlpha(100);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    public void bindWidget(DashboardLayout dashboardLayout, View widgetView, Widget widget) {

        final BaseWidget viewHolder = dashboardLayout.getOrCreateViewHolder(widgetView, widget);
        // The holder is detached while the snapshot is taken and attached again right after,
        // whether or not capture succeeds.
        viewHolder.onViewDetached(widgetView);
        backgroundBitmap = dashboardLayout.captureWidgetBitmap(widgetView, widget);
        viewHolder.onViewAttached(widgetView);

        if (backgroundBitmap == null) {
            // mutate() keeps the theme styling from reaching other users of the same drawable. The
            // bounds are the grid step times the widget's cells, e.g. widthStep 90 and width 2
            // give 180 px.
            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(dashboardLayout.getContext(), DrawableIds.vector_widget_bg).mutate();
            AppTheme appTheme = dashboardLayout.getAppTheme();
            ThemeViews.styleWidgetBackground(layerDrawable, dashboardLayout.getContext(), appTheme, appTheme.widget);

            int widthStep = dashboardLayout.getWidgetsLayout().getWidthStep();
            int heightStep = dashboardLayout.getWidgetsLayout().getHeightStep();
            layerDrawable.setBounds(0, 0, widthStep * widget.getWidth(), heightStep * widget.getHeight());
            imageView.setImageDrawable(layerDrawable);
        } else {
            imageView.setImageBitmap(backgroundBitmap);
        }

        // Blur is made only below Lollipop and only when a snapshot exists. On newer versions the
        // shadow comes from the elevation set in applyTheme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && backgroundBitmap != null) {
            if (blurHelper == null) {
                blurHelper = new BlurHelper(getContext());
            }
            blurredBitmap = blurHelper.blur(backgroundBitmap, shadowRadius, shadowColor);

            // Padding on every side lets the blurred background show around the snapshot.
            imageView.setPaddingRelative(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
            BitmapDrawable drawable = new BitmapDrawable(widgetView.getResources(), blurredBitmap);
            imageView.setBackground(drawable);
        }

        // Resets the field directly instead of calling setState, so no colour filter change or
        // invalidate happens here.
        state = 0;
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    public Drawable getWidgetBackground() {
        return imageView.getBackground();
    }

    public int getShadowPadding() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 0 : shadowRadius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Builds the overlay once per state. On OutOfMemoryError nothing is drawn, and the build
        // is tried again on the next draw.
        if (overlayBitmap == null && state != 0) {
            try {
                createOverlay();
            } catch (OutOfMemoryError e) {
                AppLogger.logError("RoundedMapLayout", "createWindowFrame", e);

                //recovery
                overlayBitmap = null;
                System.gc();
            }
        }

        if (overlayBitmap != null) {
            // Drawn after the children, so the tint covers the snapshot.
            canvas.drawBitmap(overlayBitmap, 0f, 0f, null);
        }
    }

    public void clearBitmaps() {
        // The image is cleared before recycling, so the ImageView never draws a recycled bitmap.
        imageView.setImageBitmap(null);
        if (blurredBitmap != null) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    public void applyTheme(AppTheme darkTheme) {
        Context context = getContext();

        ProjectStyle style = darkTheme.projectStyle;
        shadowColor = darkTheme.parseColor(style.getWidgetDragShadowColor(), style.getWidgetDragShadowAlpha());
        // Converts the theme's dp value to pixels. The overlay inset, blur and elevation all use
        // this value.
        shadowRadius = OsUtil.dpToPxInt(style.getWidgetDragShadowRadius(), context);

        deleteColor = darkTheme.parseColor(style.getHeaderDeleteWidgetBackgroundColor());
        duplicateColor = darkTheme.parseColor(style.getHeaderDuplicateWidgetBackgroundColor());

        // The outline is taken from the rounded background, so the elevation shadow follows the
        // corners. Elevation is twice shadowRadius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cornerRadius = OsUtil.dpToPx(darkTheme.widget.getCornerRadius(), context);
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setColor(darkTheme.getWidgetBackgroundColor());
            bgDrawable.setCornerRadius(cornerRadius);
            imageView.setBackground(bgDrawable);
            imageView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            imageView.setElevation(shadowRadius * 2);
        }
    }

    public void setState(int state) {
        // Repeating the same state keeps the current overlay and skips the redraw.
        if (this.state == state) {
            return;
        }

        this.state = state;
        // SRC_IN fills the background's shape with the state colour while keeping its alpha. A
        // null filter restores the plain blur.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (state == 1 || state == 3) {
                imageView.getBackground().setColorFilter(deleteColor, PorterDuff.Mode.SRC_IN);
            } else if (state == 2) {
                imageView.getBackground().setColorFilter(duplicateColor, PorterDuff.Mode.SRC_IN);
            } else {
                imageView.getBackground().setColorFilter(null);
            }
        }

        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

        // Invalidating makes dispatchDraw run, and it builds the overlay for the new state.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (blurHelper != null && blurHelper.isReleased()) {
            blurHelper = new BlurHelper(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (blurHelper != null) {
            blurHelper.release();
        }
        // After detach every bitmap is gone, so bindWidget must run again before the view shows
        // content.
        clearBitmaps();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec of 0 is UNSPECIFIED with size 0. The parent's limits are ignored and the size
        // comes from the ImageView's content.
        super.onMeasure(0, 0);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hidden views free their bitmaps. Making the view visible again needs a new bindWidget.
        if (visibility == GONE || visibility == INVISIBLE) {
            clearBitmaps();
        }
    }
}
