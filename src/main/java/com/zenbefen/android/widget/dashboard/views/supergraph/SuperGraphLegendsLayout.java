/*
 * Lays out one legend per graph data stream in a single non-wrapping Flexbox row. Each stream's
 * state lives in a LegendData kept in a SparseArray at the same index as its child view.
 * setStreams reconciles that array and the children with a new stream list: it refreshes existing
 * slots through updateStreams and the subclass's bindView, builds extra ones through createData
 * and createView, or drops trailing ones. Flex grow per legend comes from title lengths, and a
 * dimmed alpha marks streams that are hidden or not live. A click toggles a live legend's visible
 * flag and reports it to the listener.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.body.BodyPalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.BitmapUtils;
import com.zenbefen.android.util.OsUtil;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.List;

public abstract class SuperGraphLegendsLayout extends FlexboxLayout {

    /**
     * Index i holds the state for child view i. setStreams, the click handler and the position
     * setters all rely on that pairing.
     */
    @NonNull
    private final SparseArray<LegendData> legends = new SparseArray<>();

    /**
     * Set by setTheme and read by subclasses when they build icons and style text.
     */
    protected BodyPalette themeColors;
    protected TextStyle textStyle;
    private String themeName;

    private OnLegendClickListener legendClickListener;

    /**
     * Stays zero until setStreams runs, which makes every legend weight 1. The ratio field is also
     * filled in by setStreams.
     */
    private int minTitleLength = 0;
    private int titleLengthRatio = 1;

    public SuperGraphLegendsLayout(Context context) {
        super(context);

        initLayout();
    }

    public SuperGraphLegendsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    protected abstract void bindView(@NonNull View view, @NonNull GraphDataStream dataStream, @NonNull LegendData legendData);

    protected abstract void applyTheme(@NonNull View view, @NonNull AppTheme appTheme);

    protected abstract View createView(@NonNull Context context,
                                       @NonNull AppTheme appTheme,
                                       @NonNull GraphDataStream dataStream,
                                       @NonNull LegendData legendData,
                                       int index);

    /**
     * Gives the flex grow weight. It is 1 when titles have not been measured or this title is
     * empty. A title of the shortest length gets 0 when titleLengthRatio is above 1, and 1
     * otherwise. A longer title gets its length divided by the shortest, so 10 characters over 5
     * gives 2.0.
     */
    private float getLegendWeight(LegendData legendData) {
        if (minTitleLength == 0 || TextUtils.isEmpty(legendData.title)) {
            return 1.0f;
        } else {
            if (legendData.title.length() == minTitleLength) {
                return titleLengthRatio > 1 ? 0 : 1;
            } else {
                return 1.0f * legendData.title.length() / minTitleLength;
            }
        }
    }

    /**
     * Icons are bounded at one and a half times iconSize, so 24 px gives a 36 by 36 box. For a
     * gradient color with a palette, the resource bitmap is decoded and painted with the gradient
     * at iconSize, then the decoded bitmap is freed. Otherwise the drawable is mutated before
     * tinting, so the tint does not spread to other users of the same resource drawable.
     */
    protected static Drawable createIcon(Context context, int iconResId, @NonNull GraphDataStream dataStream, int iconSize, BodyPalette bodyPalette) {
        int color = dataStream.getColor();
        int boundsSize = iconSize * 3 / 2;

        Drawable icon;
        if (Color.isGradient(color) && bodyPalette != null) {
            Resources resources = context.getResources();
            Bitmap resizedBitmap = BitmapFactory.decodeResource(resources, iconResId);
            Bitmap gradientBitmap = BitmapUtils.applyGradient(resizedBitmap, iconSize, iconSize, Color.getGradient(color, bodyPalette));
            resizedBitmap.recycle();
            icon = new BitmapDrawable(resources, gradientBitmap);
        } else {
            icon = ContextCompat.getDrawable(context, iconResId).mutate();
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        icon.setBounds(0, 0, boundsSize, boundsSize);

        return icon;
    }

    private void initLayout() {
        // Legends sit baseline-aligned in one row that never wraps, so every legend has to share
        // that single line.
        setAlignItems(AlignItems.BASELINE);
        setFlexWrap(FlexWrap.NOWRAP);
        setFlexDirection(FlexDirection.ROW);

        int padding = OsUtil.dpToPxInt(8, getContext());
        setPaddingRelative(padding, 0, padding, 0);
    }

    /**
     * Refreshes the first length slots in place. Each index is read from both the stream list and
     * the legend array, so callers pass a length no larger than either. Live support is refreshed
     * only when liveEnabled is set; otherwise the previous flag stays.
     */
    private void updateStreams(List<GraphDataStream> dataStreams, boolean liveEnabled, int length) {
        for (int i = 0; i < length; i++) {
            LegendData legendData = legends.get(i);
            GraphDataStream dataStream = dataStreams.get(i);
            legendData.visible = dataStream.isVisible();
            if (liveEnabled) {
                legendData.liveSupported = dataStream.isLiveSupported();
            }
            View legendView = getChildAt(i);
            if (legendView != null) {
                bindView(legendView, dataStream, legendData);

                FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) legendView.getLayoutParams();
                // The weight is recomputed on each update because the title lengths may have
                // changed in setStreams.
                layoutParams.setFlexGrow(getLegendWeight(legendData));
                // Streams with no split pin are set to GONE, so they take no room in the row.
                if (SplitPin.isEmpty(dataStream.getSplitPin())) {
                    legendView.setVisibility(GONE);
                } else {
                    legendView.setLayoutParams(layoutParams);
                    // Half alpha marks a stream that is hidden or not live.
                    legendView.setAlpha(legendData.visible && legendData.liveSupported ? 1.0f : 0.5f);
                    legendView.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Empties the data and the views together so their indexes stay paired. The next setStreams
     * then creates every legend again.
     */
    public void clearLegends() {
        legends.clear();
        removeAllViews();
    }

    /**
     * Subclasses may return a subtype that carries extra state. Live support keeps its default of
     * true here, and setStreams sets it when live mode is enabled.
     */
    protected LegendData createData(GraphDataStream dataStream) {
        LegendData legendData = new LegendData(dataStream.getTitle(), dataStream.getGraphType().getIconResId(), dataStream.getColor());
        legendData.visible = dataStream.isVisible();
        return legendData;
    }

    @NonNull
    protected LegendData getData(int index) {
        return legends.get(index);
    }

    public View getLegendView(int i) {
        return getChildAt(i);
    }

    public boolean isStreamLive(int position) {
        LegendData legendData = legends.get(position);
        return legendData.liveSupported;
    }

    /**
     * Alpha here follows only the visible flag, not live support.
     */
    public void setStreamVisible(int position, boolean visible) {
        LegendData legendData = legends.get(position);
        legendData.visible = visible;

        View child = getChildAt(position);
        child.setAlpha(visible ? 1.0f : 0.5f);
    }

    /**
     * Alpha here follows only the live flag, not visibility.
     */
    public void setStreamLive(int position, boolean isLive) {
        LegendData legendData = legends.get(position);
        legendData.liveSupported = isLive;

        View child = getChildAt(position);
        child.setAlpha(isLive ? 1.0f : 0.5f);
    }

    /**
     * Measures titles first, then reconciles the counts. With fewer streams it updates the kept
     * prefix and drops the rest; with more it updates the existing ones and appends new views;
     * with an equal count it only updates.
     */
    public void setStreams(List<GraphDataStream> dataStreams, boolean forceNotify, boolean liveEnabled) {
        // compute title sizes
        this.minTitleLength = 100;
        // The shortest title sets minTitleLength, starting from a cap of 100, and a null title
        // counts as 12 characters. For the titles "Speed" and "Heart rate" it becomes 5.
        for (GraphDataStream dataStream : dataStreams) {
            String title = dataStream.getTitle();
            if (title != null) {
                this.minTitleLength = Math.min(title.length(), this.minTitleLength);
            } else {
                this.minTitleLength = Math.min(12, this.minTitleLength);
            }
        }

        // titleLengthRatio ends as the integer ratio of the last non-null title to the shortest.
        // With the titles above that is 10 / 5 = 2, so "Speed" gets weight 0 and "Heart rate" gets
        // 2.0. The check on minTitleLength skips the division when some title is empty.
        this.titleLengthRatio = 1;
        if (this.minTitleLength > 0) {
            for (GraphDataStream dataStream : dataStreams) {
                String title = dataStream.getTitle();
                if (title != null) {
                    this.titleLengthRatio = title.length() / this.minTitleLength;
                }
            }
        }

        Context context = getContext();
        int currentDataSize = legends.size();
        int newDataSize = dataStreams.size();
        if (newDataSize < currentDataSize) {
            updateStreams(dataStreams, liveEnabled, newDataSize);

            // Each pass removes the child currently at index newDataSize, because removing a child
            // shifts the later ones down. The child count check stops the removals once only the
            // kept legends remain.
            for (int i = newDataSize; i < currentDataSize; i++) {
                legends.remove(i);
                if (getChildCount() > newDataSize) {
                    removeViewAt(newDataSize);
                }
            }
        } else if (newDataSize > currentDataSize) {
            updateStreams(dataStreams, liveEnabled, currentDataSize);

            // The theme is looked up by the name that setTheme stored, so new views get the
            // current theme.
            AppTheme appTheme = ThemesManager.getInstance().findTheme(themeName);
            for (int i = currentDataSize; i < newDataSize; i++) {
                GraphDataStream dataStream = dataStreams.get(i);
                LegendData legendData = createData(dataStream);
                if (liveEnabled) {
                    legendData.liveSupported = dataStream.isLiveSupported();
                }
                legends.put(i, legendData);

                View legendView = createView(context, appTheme, dataStream, legendData, i);

                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setFlexGrow(getLegendWeight(legendData));
                addView(legendView, layoutParams);

                if (SplitPin.isEmpty(dataStream.getSplitPin())) {
                    legendView.setVisibility(GONE);
                }

                legendView.setAlpha(legendData.visible && legendData.liveSupported ? 1.0f : 0.5f);

                // The index tag is how the click handler finds this legend's data.
                legendView.setTag(i);
                legendView.setOnClickListener(legendClickHandler);
            }
            OsUtil.requestLayoutSafe(this);
        } else {
            updateStreams(dataStreams, liveEnabled, newDataSize);
        }
    }

    public OnLegendClickListener getOnLegendClickListener() {
        return legendClickListener;
    }

    /**
     * MIDDLE centers the row, RIGHT packs it to the end, and any other alignment packs it to the
     * start.
     */
    public void setLegendsAlignment(com.zenbefen.android.model.enums.TextAlignment textAlignment) {
        switch (textAlignment) {
            case MIDDLE:
                setJustifyContent(JustifyContent.CENTER);
                break;
            case RIGHT:
                setJustifyContent(JustifyContent.FLEX_END);
                break;
            default:
                //LEFT
                setJustifyContent(JustifyContent.FLEX_START);
        }
    }

    public void setOnLegendClickListener(OnLegendClickListener legendClickListener) {
        this.legendClickListener = legendClickListener;
    }

    /**
     * Stores the theme for later createView calls, then restyles the existing children through the
     * subclass's applyTheme.
     */
    public void setTheme(AppTheme appTheme) {
        themeName = appTheme.getName();
        textStyle = new TextStyle(appTheme.getTextStyle(appTheme.widget.superGraph.getLegendTextStyle()));
        themeColors = new BodyPalette(appTheme);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            applyTheme(view, appTheme);
        }

        postInvalidate();
    }

    public interface OnLegendClickListener {
        void onLegendClick(SuperGraphLegendsLayout legendsLayout, int streamNumber, boolean visible);
    }

    /**
     * Holds the per-legend state: the title, icon and color as last shown, plus the visible and
     * live flags that drive alpha and clicks.
     */
    static class LegendData {
        String title;

        int iconResId;
        int color;

        boolean visible = true;
        boolean liveSupported = true;

        LegendData(String title, int iconResId, int color) {
            this.title = title;
            this.iconResId = iconResId;
            this.color = color;
        }
    }

    /**
     * Clicks on streams that are not live are ignored. Otherwise the visible flag flips, alpha
     * follows it, and the listener gets the new state; clicking a visible legend dims it to 0.5
     * and reports false.
     */
    private final View.OnClickListener legendClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            int position = (int) tag;
            LegendData legendData = legends.get(position);
            if (!legendData.liveSupported) {
                return;
            }
            boolean selected = !legendData.visible;
            legendData.visible = selected;
            v.setAlpha(selected ? 1.0f : 0.5f);

            if (legendClickListener == null) {
                return;
            }
            legendClickListener.onLegendClick(SuperGraphLegendsLayout.this, position, selected);
        }
    };

}
