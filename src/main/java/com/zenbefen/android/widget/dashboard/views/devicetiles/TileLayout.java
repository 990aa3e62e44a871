/*
 * A tile view: a LinearLayoutCompat holding a device-name text view, which keeps per-tile settings
 * such as font size, alignment, offline state, shape, open mode, tile mode and index. Most setters
 * store a value only when it differs and then call a protected hook that does nothing here and
 * that subclasses override to style their own views. onThemeChanged computes offline colors and
 * calls applyThemeStyle once per theme name. Touch handlers fire an OnTileOpenListener according
 * to openMode. Settings and each child's state are saved in a custom Parcelable rather than
 * through the framework's per-child dispatch. Text size comes from fixed pixel values or from a
 * TileValueCache scaled by the font size factor.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class TileLayout extends LinearLayoutCompat implements ThemeListener {

    /**
     * Called by handleOpenOnDown and handleOpenOnUp when the open mode allows it.
     */
    public interface OnTileOpenListener {

        void onTileOpen(TileLayout view);
    }

    //responsible for UI saving
    static class TileLayoutState extends BaseSavedState {
        /**
         * Filled in onSaveInstanceState by each child's saveHierarchyState, so this tile's
         * children keep states apart from other tiles' children.
         */
        SparseArray childStates;
        private int tileIndex = -1;
        private int openMode = 0;
        private boolean stateOffline = false;
        private boolean square = true;
        private FontSize fontSize;

        /**
         * The write order must match the reading constructor exactly: index, open mode, offline
         * byte, square byte, font ordinal, child states. A null font size is written as -1.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(tileIndex);
            out.writeInt(openMode);
            out.writeByte((byte) (stateOffline ? 1 : 0));
            out.writeByte((byte) (square ? 1 : 0));
            out.writeInt(fontSize != null ? fontSize.ordinal() : -1);
            out.writeSparseArray(childStates);
        }

        /**
         * The plain createFromParcel falls back to TileLayout's class loader for the child states.
         */
        public static final ClassLoaderCreator<TileLayoutState> CREATOR =
                new ClassLoaderCreator<TileLayoutState>() {
                    @Override
                    public TileLayoutState createFromParcel(
                            Parcel in, ClassLoader loader) {
                        return new TileLayoutState(in, loader);
                    }

                    public TileLayoutState createFromParcel(Parcel in) {
                        return createFromParcel(in, TileLayout.class.getClassLoader());
                    }

                    public TileLayoutState[] newArray(int size) {
                        return new TileLayoutState[size];
                    }
                };

        TileLayoutState(Parcelable superState) {
            super(superState);
        }

        private TileLayoutState(Parcel in, ClassLoader loader) {
            super(in);
            tileIndex = in.readInt();
            openMode = in.readInt();
            stateOffline = in.readByte() == (byte) 1;
            square = in.readByte() == (byte) 1;
            int fontSizeInt = in.readInt();
            // Any ordinal outside the enum, including the -1 written for null, restores MEDIUM
            // rather than the view's own SMALL default.
            fontSize = fontSizeInt >= 0 && fontSizeInt < FontSize.values().length ? FontSize.values()[fontSizeInt] : FontSize.MEDIUM;
            childStates = in.readSparseArray(loader);
        }
    }

    /**
     * Name of the last theme applied; onThemeChanged skips a theme with the same name.
     */
    private String themeName;

    private OnTileOpenListener onTileOpenListener;

    /**
     * With no cache, SMALL gives 12px in getTextSize.
     */
    private FontSize fontSize = FontSize.SMALL;

    private boolean stateOffline = false;
    private boolean square = true;

    private int offlineTextColor;
    private int offlineTileColor;
    /**
     * Open mode 0 (the default) makes neither touch handler open the tile.
     */
    private int openMode = 0;

    private int tileIndex = -1;

    /**
     * Starts null, so the first setAlignment with any non-null value calls applyAlignment.
     */
    private com.zenbefen.android.model.enums.TextAlignment textAlignment = null;
    private TextView deviceNameTextView;

    /**
     * Starts at 2, so setTileMode(2) on a new view does not call applyTileMode.
     */
    private int tileMode = 2;
    /**
     * Set through setFontSizeCache; when null, getTextSize uses fixed sizes.
     */
    private TileValueCache fontSizeCache;
    private boolean showDeviceName = true;

    /**
     * Uses the same formula as getTextSize's cache branch, so with a factor of 1.5 a cached value
     * of 20 gives 30px.
     */
    private final TileValueCache.OnValueChangedListener fontSizeCacheListener = new TileValueCache.OnValueChangedListener() {
        @Override
        public void onValueChanged(int value) {
            applyTextSize((int) (fontSize.getFactor() * value));
        }
    };

    public TileLayout(Context context) {
        super(context);
        // Installs the drawable that setBackgroundColor later recolors.
        initBackground();
    }

    public TileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    protected void applyAlignment(com.zenbefen.android.model.enums.TextAlignment alignment) {
        deviceNameTextView.setGravity(alignment.getGravity());
    }

    protected void applyTextSize(int textSize) {
        //do nothing
    }

    protected void applyThemeStyle(AppTheme appTheme, DeviceTilesStyle widgetStyle) {
        //do nothing
    }

    protected void applyTileMode(int tileMode) {
        //do nothing
    }

    /**
     * A GradientDrawable lets setBackgroundColor change the fill color in place instead of
     * replacing the background.
     */
    protected Drawable createBackground() {
        return new GradientDrawable();
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Children are not restored by the framework; onRestoreInstanceState restores them from
        // this tile's own childStates, because children of sibling tiles are found by the same ids
        // and would overwrite each other in a shared container.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    public void handleOpenOnDown(MotionEvent event) {
        // open modes 2 and 3 open the tile on touch down
        switch (openMode) {
            case 2:
            case 3: {
                if (onTileOpenListener != null) {
                    onTileOpenListener.onTileOpen(this);
                }
                break;
            }
        }
    }

    public void handleOpenOnUp(MotionEvent event) {
        // open modes 1 and 3 open the tile on touch up
        switch (openMode) {
            case 1:
            case 3: {
                if (onTileOpenListener != null) {
                    onTileOpenListener.onTileOpen(this);
                }
                break;
            }
        }
    }

    /**
     * Only entering offline changes colors; leaving it restores nothing in this class.
     */
    protected void applyOfflineColors(boolean offline) {
        if (offline) {
            setBackgroundColor(offlineTileColor);
            deviceNameTextView.setTextColor(offlineTextColor);
        }
    }

    protected void initBackground() {
        this.setBackground(createBackground());
    }

    public boolean isStateOffline() {
        return stateOffline;
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // A theme whose name matches the last one is ignored, even if its values differ.
        if (themeName != null && themeName.equals(appTheme.getName())) {
            return;
        }
        this.themeName = appTheme.getName();

        DeviceTilesStyle widgetStyle = appTheme.widget.deviceTiles;
        ThemedTextView.applyStyle(deviceNameTextView, appTheme, appTheme.getTextStyle(widgetStyle.getTemplateTitleTextStyle()));

        // Offline text contrasts with the theme: dark colors on a light theme, light on a dark
        // one.
        offlineTextColor = appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor();
        // Offline colors are only stored here; a tile that is already offline is not recolored by
        // this call.
        offlineTileColor = appTheme.parseColor(widgetStyle.getOfflineColor(), widgetStyle.getOfflineAlpha());

        // Called last so the subclass can read the offline colors computed just above.
        applyThemeStyle(appTheme, widgetStyle);
    }

    public TextView getDeviceNameTextView() {
        return deviceNameTextView;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    protected int getOfflineTextColor() {
        return offlineTextColor;
    }

    protected int getOfflineTileColor() {
        return offlineTileColor;
    }

    public OnTileOpenListener getOnTileOpenListener() {
        return onTileOpenListener;
    }

    public int getOpenMode() {
        return openMode;
    }

    /**
     * Without a cache: LARGE 20px, MEDIUM 16px, anything else 12px. With one the product is
     * truncated, e.g. factor 1.25 times cached value 18 gives 22.
     */
    protected int getTextSize() {
        if (fontSizeCache == null) {
            if (fontSize == FontSize.LARGE) {
                return 20;
            } else if (fontSize == FontSize.MEDIUM) {
                return 16;
            } else {
                return 12;
            }
        } else {
            return (int) (fontSize.getFactor() * fontSizeCache.getValue());
        }
    }

    public String getThemeName() {
        return themeName;
    }

    public int getTileIndex() {
        return tileIndex;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added only if a cache is already set at attach time; a cache set later
        // gets no listener until the next attach.
        if (fontSizeCache != null) {
            fontSizeCache.addListener(fontSizeCacheListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fontSizeCache != null) {
            fontSizeCache.removeListener(fontSizeCacheListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.deviceNameTextView = findViewById(ViewIds.device_name);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the tile as tall as it is wide.
        if (square) {
            super.onMeasure(widthMeasureSpec,
                    widthMeasureSpec);
        } else {
            //always use 3 columns
            int widthSize = getResources().getDisplayMetrics().widthPixels;
            // A non-square tile is exactly one third of the screen width tall, e.g. 360px on a
            // 1080px-wide screen.
            int itemSize = widthSize / 3;
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state written by onSaveInstanceState.
        TileLayoutState customViewState = (TileLayoutState) state;
        super.onRestoreInstanceState(customViewState.getSuperState());
        tileIndex = customViewState.tileIndex;
        stateOffline = customViewState.stateOffline;
        openMode = customViewState.openMode;
        square = customViewState.square;
        // Calls applyTextSize only if the restored size differs from the current one.
        setFontSize(customViewState.fontSize);

        int childCount = getChildCount();
        // Each child is restored from this tile's own child states, matching the per-child save
        // below.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.restoreHierarchyState(customViewState.childStates);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        TileLayoutState customViewState = new TileLayoutState(superState);
        customViewState.tileIndex = tileIndex;
        customViewState.stateOffline = stateOffline;
        customViewState.openMode = openMode;
        customViewState.square = square;
        customViewState.fontSize = fontSize;

        // A new array on each save, filled by every child's saveHierarchyState.
        customViewState.childStates = new SparseArray();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.saveHierarchyState(customViewState.childStates);
        }
        return customViewState;
    }

    /**
     * count sets the device name's max lines; an empty template name shows the hint string.
     */
    public void bindTemplate(TileTemplate template, int count) {
        if (deviceNameTextView.getMaxLines() != count) {
            deviceNameTextView.setMaxLines(count);
        }
        deviceNameTextView.setText(TextUtils.isEmpty(template.getName()) ? getResources().getString(StringIds.hint_template) : template.getName());
    }

    public void setAlignment(com.zenbefen.android.model.enums.TextAlignment alignment) {
        if (this.textAlignment != alignment) {
            this.textAlignment = alignment;
            applyAlignment(textAlignment);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recoloring keeps the drawable's other settings; a non-gradient background from an
        // overriding createBackground falls back to the platform behavior.
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground()).setColor(color);
        } else {
            super.setBackgroundColor(color);
        }
    }

    public void setDeviceName(String deviceName, int count) {
        if (deviceNameTextView.getMaxLines() != count) {
            deviceNameTextView.setMaxLines(count);
        }
        deviceNameTextView.setText(deviceName);
    }

    public void setFontSize(FontSize fontSize) {
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            applyTextSize(getTextSize());
        }
    }

    /**
     * Always reapplies the size, even if the same cache is set again; a null cache returns to the
     * fixed sizes.
     */
    void setFontSizeCache(TileValueCache cache) {
        this.fontSizeCache = cache;
        applyTextSize(getTextSize());
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setOnTileOpenListener(OnTileOpenListener listener) {
        this.onTileOpenListener = listener;
    }

    /**
     * Not checked: values other than 1, 2 and 3 make both touch handlers do nothing.
     */
    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public void setShowDeviceName(boolean showDeviceName) {
        if (this.showDeviceName != showDeviceName) {
            this.showDeviceName = showDeviceName;
            if (showDeviceName) {
                if (deviceNameTextView.getVisibility() != View.VISIBLE) {
                    deviceNameTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (deviceNameTextView.getVisibility() != View.GONE) {
                    deviceNameTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setSquare(boolean square) {
        if (this.square == square) {
            return;
        }
        this.square = square;

        // Asks for a new layout so onMeasure picks up the new shape.
        OsUtil.requestLayoutSafe(this);
    }

    public void setStateOffline(boolean stateOffline) {
        if (this.stateOffline == stateOffline) {
            return;
        }
        // Going back online lets the subclass render calls run again; they restore the colors.
        this.stateOffline = stateOffline;
        applyOfflineColors(stateOffline);
    }

    public void setTileIndex(int tileIndex) {
        this.tileIndex = tileIndex;
    }

    public void setTileMode(int tileMode) {
        if (this.tileMode != tileMode) {
            this.tileMode = tileMode;
            applyTileMode(tileMode);
            // Visibility changes from the tile mode need a new layout to change the tile's content
            // size.
            OsUtil.requestLayoutSafe(this);
        }
    }
}
