/*
 * Grid RecyclerView for device tiles that owns its GridLayoutManager, its spacing and shadow
 * decoration, and one TileValueCache handed to every TileLayout child through each addView path. A
 * theme change sets up the decoration and sums the padding and title text heights that limit a
 * tile's value text. A width change, a column change or a theme change calls refreshLayout, which
 * computes the tile width for the current span count and stores a fitted value font size under
 * that column count in the cache. Taps and long presses reach a gesture detector through an item
 * touch listener that never intercepts, and are forwarded to the TileLayout under the finger.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ShadowStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;

import androidx.core.view.GestureDetectorCompat;

public class TilesRecyclerView extends RecyclerView implements ThemeListener {

    private String themeName;

    private GestureDetectorCompat gestureDetector;

    private GridLayoutManager layoutManager;

    private ShadowGridDecoration tileDecoration;

    /**
     * Shared by reference with every TileLayout child, so values stored here are what the tiles
     * read.
     */
    private final TileValueCache fontSizeCache = new TileValueCache();

    /**
     * Last measured width; refreshLayout runs again only when the measured width changes.
     */
    private int lastWidth = 0;
    /**
     * Vertical space taken by the tile paddings plus the font spacing of the two title styles;
     * rebuilt in onThemeChanged.
     */
    private int textPadding = 0;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TilesRecyclerView(Context context) {
        super(context);
        init();
    }

    public TilesRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Finds the text size whose font spacing is just below maxWidth, never going below the cache's
     * getColumnCount value, which init sets to 12dp in pixels. If maxWidth is already at or below
     * that floor, the floor is returned without measuring.
     */
    private int fitTextSize(Paint textPaint, float maxWidth) {
        int defaultFontSize = fontSizeCache.getColumnCount();
        if (Float.compare(maxWidth, defaultFontSize) <= 0) {
            return defaultFontSize;
        }

        textPaint.setTextSize(maxWidth);
        float step = 1.0f;
        float preferredTextSize = maxWidth;

        // shrink the size in whole steps, then grow it in 0.1 steps until the font spacing reaches the target
        while (textPaint.getFontSpacing() > maxWidth) {
            preferredTextSize -= step;
            textPaint.setTextSize(preferredTextSize);
            // Stops shrinking at 10 px, so the whole-step loop cannot run without end.
            if (preferredTextSize <= 10) {
                break;
            }
        }

        // Grows back in 0.1 steps and stops at the first size whose spacing reaches maxWidth.
        while (textPaint.getFontSpacing() < maxWidth) {
            preferredTextSize += 0.1;
            textPaint.setTextSize(preferredTextSize);
        }

        // Steps back one 0.1 increment to get under the target, then truncates. For example, if
        // spacing first reaches the target at 52.3, then 52.2 is truncated to 52.
        return (int) Math.max(preferredTextSize - 0.1f, defaultFontSize);
    }

    private void refreshLayout() {
        // Recomputes the fitted size only for the column count currently set on the layout
        // manager.
        updateTileWidths(layoutManager.getSpanCount());
    }

    private void init() {
        Context context = getContext();

        setOverScrollMode(OVER_SCROLL_NEVER);
        setNestedScrollingEnabled(true);

        // The cache's column count starts at 12dp in pixels and serves as the minimum font size in
        // fitTextSize.
        fontSizeCache.setColumnCount(OsUtil.dpToPxInt(12, context));

        // vertical orientation, not reversed
        layoutManager = new GridLayoutManager(context, 3, 1, false);
        // Every item occupies exactly one span.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
        // super is called directly; the override below accepts only this same manager instance.
        super.setLayoutManager(layoutManager);

        tileDecoration = new ShadowGridDecoration();
        addItemDecoration(tileDecoration);

        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        // Turning off change animations stops a rebound tile from cross-fading between its old and
        // new content.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector tracking the gesture so that single
                // taps and long presses can be recognised.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only a child actually under the touch point receives the click; touches on empty
                // grid space are dropped.
                View view = findChildViewUnder(e.getX(), e.getY());
                if (view != null) {
                    dispatchTileClick(view, false, e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls and flings are not consumed here, so the RecyclerView's own scrolling is
                // unaffected.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View view = findChildViewUnder(e.getX(), e.getY());
                if (view != null) {
                    dispatchTileClick(view, true, e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // The listener reads gestureDetector, which is assigned just above, so this registration
        // must come after it.
        addOnItemTouchListener(touchListener);
    }

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is fed to the detector, but false is returned so the RecyclerView and
            // its children still handle the touch normally.
            gestureDetector.onTouchEvent(e);
            return false;
        }
    };

    /**
     * Ignored when no adapter is set or the touched child is not a TileLayout. A long press goes
     * to handleOpenOnDown and a single tap to handleOpenOnUp.
     */
    private void dispatchTileClick(@NonNull View view, boolean longTap, MotionEvent event) {
        if (getAdapter() == null) {
            return;
        }

        if (view instanceof TileLayout) {
            if (longTap) {
                ((TileLayout) view).handleOpenOnDown(event);
            } else {
                ((TileLayout) view).handleOpenOnUp(event);
            }
        }
    }

    private void updateTileWidths(int columns) {
        float tileWidth;
        // below three columns the tile width is a third of the screen width
        if (columns < 3) {
            // This branch uses the display width rather than this view's measured width, reduced
            // by the parent's dashboard padding.
            int viewAreaWidth = getResources().getDisplayMetrics().widthPixels;
            if (getParent() instanceof TilesWidgetLayout) {
                viewAreaWidth -= ((TilesWidgetLayout) getParent()).getDashboardHorizontalPaddingTotal();
            }
            tileWidth = viewAreaWidth / 3f;
        } else {
            int viewAreaWidth = getMeasuredWidth();
            if (getParent() instanceof TilesWidgetLayout) {
                viewAreaWidth -= ((TilesWidgetLayout) getParent()).getDashboardHorizontalPaddingTotal();
            }

            int spacing = tileDecoration.getSpacing();
            // For example, with a measured width of 1080, padding 40, spacing 8 and 4 columns:
            // 1040 minus 8 times 5 gives 1000, so each tile is 250 wide.
            tileWidth = viewAreaWidth - (spacing * (columns + 1));
            tileWidth = (tileWidth * 1f / columns);
        }

        // The computed tile width is stored in the cache as an integer through setDeviceId.
        fontSizeCache.setDeviceId((int) tileWidth);

        // The value text may use three quarters of the space left after textPadding. For example,
        // a tile width of 250 with padding 90 gives (250 - 90) * 3 / 4 = 120.
        float w = ((tileWidth - textPadding) * 3) / 4;

        int maxFontSize = fitTextSize(textPaint, w);
        fontSizeCache.putValue(columns, maxFontSize);
    }

    /**
     * Every addView and addViewInLayout overload hands the shared cache to TileLayout children.
     * Here it is given before attaching, so the tile has the cache during its first layout.
     */
    @Override
    public void addView(View child) {
        if (child instanceof TileLayout) {
            ((TileLayout) child).setFontSizeCache(fontSizeCache);
        }
        super.addView(child);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof TileLayout) {
            ((TileLayout) child).setFontSizeCache(fontSizeCache);
        }
        return super.addViewInLayout(child, index, params);
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        // Rebuilding is skipped when the same theme is applied again.
        if (themeName != null && TextUtils.equals(theme.getName(), themeName)) {
            return;
        }

        DeviceTilesStyle settings = theme.widget.deviceTiles;
        final Context context = getContext();

        ShadowStyle shadowStyle = theme.getShadowStyle(settings.getShadow());
        // Shadows are set up only when the style has a positive radius. A style with a zero radius
        // releases the decoration's resources, and so does a missing style, but only if the
        // decoration was prepared.
        if (shadowStyle != null) {
            int radius = shadowStyle.getRadius(context);
            if (radius > 0) {
                int shadowColor = shadowStyle.getColor(theme);
                float cornersRadius = OsUtil.dpToPxInt(settings.getTileCornersRadius(), context);
                tileDecoration.setup(getContext(), shadowColor, radius, cornersRadius);
            } else {
                tileDecoration.releaseResources();
            }
        } else if (tileDecoration.isPrepared()) {
            tileDecoration.releaseResources();
        }

        int tileOffset = OsUtil.dpToPxInt(settings.getTilesOffset(), context);
        Resources resources = getResources();

        // The floor is the lesser of 2 and the display density, truncated to an int. At a density
        // of 3 tiles are spaced at least 2 px apart, while a density of 0.75 gives a floor of 0.
        int minSpacing = (int) Math.min(2, resources.getDisplayMetrics().density);
        if (tileOffset < minSpacing) {
            tileOffset = minSpacing;
        }

        tileDecoration.setSpacing(tileOffset);

        themeName = theme.getName();
        ThemesManager themesManager = ThemesManager.getInstance();

        // textPadding is reset here rather than added to, so repeated theme changes do not make it
        // grow.
        textPadding = resources.getDimensionPixelSize(DimenRes.tile_bottom_padding) +
                resources.getDimensionPixelSize(DimenRes.tile_top_padding);

        TextStyle title = theme.getTextStyle(settings.getTemplateTitleTextStyle());
        textPaint.setTextSize(OsUtil.dpToPx(title.getSize(), context));
        textPaint.setTypeface(themesManager.loadTypeface(context, title.getFont(theme)));
        // The template title is measured with the old paint before that paint is replaced below.
        textPadding += textPaint.getFontSpacing();

        title = theme.getTextStyle(settings.getTileTitleTextStyle());
        textPaint.setTextSize(OsUtil.dpToPx(title.getSize(), context));
        textPaint.setTypeface(themesManager.loadTypeface(context, title.getFont(theme)));
        textPadding += textPaint.getFontSpacing();

        TextStyle value = theme.getTextStyle(settings.getTileValueTextStyle());
        // The paint is replaced with the value style's paint, because that is what fitTextSize
        // measures against.
        textPaint = value.createPaint(context, themesManager, theme);

        fontSizeCache.setDefaultValue(OsUtil.dpToPxInt(value.getSize(), context));
        fontSizeCache.setSettingsKey(value.getFont(theme));
        fontSizeCache.setPinIndex(getResources().getDisplayMetrics().widthPixels);

        // Before the first measure the recompute is left to onMeasure.
        if (getMeasuredWidth() != 0) {
            refreshLayout();
        }
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * The new column count goes to the layout manager, the decoration and the cache's selected
     * key, then the font size is recomputed if the view is measured.
     */
    public void setSpacing(int spacing, int columns) {
        layoutManager.setSpanCount(columns);
        tileDecoration.setSpanCount(columns);
        fontSizeCache.setSelectedKey(columns);
        if (getMeasuredWidth() != 0) {
            refreshLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The decoration's resources are released when the view leaves the window.
        tileDecoration.release();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int width = getMeasuredWidth();
        if (width == 0) {
            return;
        }

        if (lastWidth != width) {
            lastWidth = width;
            refreshLayout();
        }
    }

    @Override
    public void setLayoutManager(@Nullable RecyclerView.LayoutManager layout) {
        // Any other manager, including null, is silently ignored, so the grid always keeps its own
        // GridLayoutManager.
        if (layout != layoutManager) {
            return;
        }
        super.setLayoutManager(layout);
    }

    /**
     * This overload hands the cache to the child only after super has added it.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof TileLayout) {
            ((TileLayout) child).setFontSizeCache(fontSizeCache);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (child instanceof TileLayout) {
            ((TileLayout) child).setFontSizeCache(fontSizeCache);
        }
        super.addView(child, width, height);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (child instanceof TileLayout) {
            ((TileLayout) child).setFontSizeCache(fontSizeCache);
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void addView(View child, int index) {
        if (child instanceof TileLayout) {
            ((TileLayout) child).setFontSizeCache(fontSizeCache);
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child instanceof TileLayout) {
            ((TileLayout) child).setFontSizeCache(fontSizeCache);
        }
        super.addView(child, params);
    }
}
