/*
 * Shows a grid of device tiles in a RecyclerView. initViews creates one TilesController, which
 * serves both as the grid's scroll listener and as the adapter's tile action listener. The other
 * methods dereference tilesView and scrollListener, so they work only between initViews and
 * releaseViews, which nulls both. onBind hands the project and the DeviceTiles model to the
 * adapter and the controller. The controller turns tile taps, dimmer selections and drags into
 * WriteValueAction server actions, widget events or model swaps. It also stores the scroll
 * position per project and widget in CacheManager, and onPostBind reads that entry back to restore
 * the scroll.
 */
package com.zenbefen.android.widget.dashboard.devicewidgets;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.CacheManager;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.dashboard.views.devicetiles.ButtonTileLayout;
import com.zenbefen.android.widget.dashboard.views.devicetiles.DeviceTilesAdapter;
import com.zenbefen.android.widget.dashboard.views.devicetiles.DimmerTileLayout;
import com.zenbefen.android.widget.dashboard.views.devicetiles.TilesRecyclerView;
import com.zenbefen.android.widget.dashboard.views.devicetiles.TilesWidgetLayout;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceTilesWidget extends BaseWidget {

    /**
     * Grid view owned between initViews and releaseViews.
     */
    private TilesRecyclerView tilesView;
    /**
     * Scroll listener and tile action handler; it holds the project id, the model and the event
     * listener that tile actions need.
     */
    private TilesController scrollListener;

    public DeviceTilesWidget() {
        super(LayoutIds.control_device_tiles);
    }

    @Override
    public void onBind(View view, Project project, Widget widget) {
        DeviceTiles tiles = (DeviceTiles) widget;
        // Row and column counts come from the model on each bind, so a changed grid size is
        // applied before the adapter receives the tiles.
        tilesView.setSpacing(tiles.getRows(), tiles.getColumns());
        ((DeviceTilesAdapter) tilesView.getAdapter()).setProjectTiles(project, tiles);
        //update data
        scrollListener.setProject(project.getId(), tiles);
    }

    @Override
    protected void onPostBind(View view, Project project, Widget widget) {
        // The cached IntPair is reused for scroll state: width holds the first visible position
        // and height holds that child's pixel offset, as stored by onScrolled. For example, (4,
        // -30) scrolls back to item 4, shifted up 30px.
        final CacheManager.IntPair size = CacheManager.getInstance().getSize(project.getId(), widget.getId());
        if (size != null) {
            GridLayoutManager layoutManager = (GridLayoutManager) tilesView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(size.width, size.height);
        }
    }

    @Override
    protected void applyWidgetStyle(Context context, View view, ThemesManager themesManager, AppTheme currentTheme, Widget widget) {
        DeviceTilesAdapter adapter = (DeviceTilesAdapter) tilesView.getAdapter();
        // The adapter receives the theme name, the RecyclerView the theme itself, and the outer
        // layout applies it to its own views.
        adapter.setThemeName(currentTheme.getName());
        tilesView.onThemeChanged(currentTheme);

        ((TilesWidgetLayout) view).applyTheme(currentTheme);
    }

    @Override
    protected void initViews(Context context, View view, Project project, Widget widget) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setClipToOutline exists only from Lollipop; turning it off lets tile content draw
            // outside the view's outline.
            view.setClipToOutline(false);
        }

        tilesView = view.findViewById(ViewIds.tiles);
        scrollListener = new TilesController();
        // The same controller is registered for scroll events here and passed to the adapter below
        // as its tile action listener.
        tilesView.addOnScrollListener(scrollListener);

        DeviceTilesAdapter adapter = new DeviceTilesAdapter(scrollListener);
        // swapAdapter with true removes and recycles the views of any earlier adapter rather than
        // keeping them.
        if (tilesView.getAdapter() != null) {
            tilesView.swapAdapter(adapter, true);
        } else {
            tilesView.setAdapter(adapter);
        }
    }

    @Override
    protected void releaseViews(View view) {
        final DeviceTilesAdapter adapter = ((DeviceTilesAdapter) tilesView.getAdapter());
        adapter.clear();

        // With tiles set to null, every controller callback returns early, so late events after
        // release do nothing.
        scrollListener.setProject(-1, null);
        tilesView.removeOnScrollListener(scrollListener);
        // Recycled tile views are dropped so that none survive into a later initViews.
        tilesView.getRecycledViewPool().clear();

        tilesView = null;
        scrollListener = null;
    }

    @Override
    public void setEventListener(View view, WidgetEventListener listener) {
        super.setEventListener(view, listener);
        // The controller needs the listener to send server actions and widget events; until it is
        // set, those actions are skipped.
        scrollListener.setActionListener(listener);
    }

    @Override
    public void setEnabledState(View view, Project project, Widget widget, boolean enabled) {
        DeviceTilesAdapter adapter = (DeviceTilesAdapter) tilesView.getAdapter();
        // When disabled, the devices are hidden and the grid shifts down by 2dp.
        adapter.setShowDevices(enabled);
        tilesView.setPaddingRelative(0, enabled ? 0 : OsUtil.dpToPxInt(2f, view.getContext()), 0, 0);
    }

    @Override
    public void setClickListener(View view, Widget widget, View.OnClickListener clickListener) {
        DeviceTilesAdapter adapter = (DeviceTilesAdapter) tilesView.getAdapter();
        // Passing null clears the footer listener, while any other listener is wrapped so clicks
        // report the widget view.
        if (clickListener == null) {
            adapter.setFooterClickListener(null);
        } else {
            adapter.setFooterClickListener(new ParentClickListener(clickListener));
        }
    }

    /**
     * Forwards a footer click to the given listener, passing the view two levels above the clicked
     * one instead of the clicked view.
     */
    private static final class ParentClickListener implements View.OnClickListener {

        private final View.OnClickListener clickListener;

        ParentClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            View view = (View) v.getParent().getParent();
            clickListener.onClick(view);
        }
    }

    /**
     * Keeps projectId and tiles from setProject and actionListener from setActionListener. Each
     * callback reads them, and some callbacks change the tile's SplitPin value in place before
     * sending it.
     */
    private static final class TilesController extends RecyclerView.OnScrollListener
                                                         implements DeviceTilesAdapter.TileActionListener {

        private int projectId;
        private DeviceTiles tiles;
        private WidgetEventListener actionListener;

        @Override
        public void onSelectedChanged(DimmerTileLayout tileView, boolean selected) {
            // Dimmer tiles react only to becoming selected; deselection and an unbound or
            // listener-less controller do nothing.
            if (tiles == null || actionListener == null || !selected) {
                return;
            }

            final int tileIndex = tileView.getTileIndex();
            final ArrayList<Tile> newTiles = tiles.getTiles();
            // The view's index may no longer match the model's tile list, so an out-of-range index
            // is ignored.
            if (tileIndex < 0 || tileIndex >= newTiles.size()) {
                return;
            }

            final Tile tile = newTiles.get(tileIndex);
            final TileTemplate template = tiles.getTemplateById(tile.getTemplateId());
            if (!(template instanceof DimmerTileTemplate)) {
                return;
            }

            final DimmerTileTemplate dimmerTemplate = (DimmerTileTemplate) template;
            switch (dimmerTemplate.getInteraction()) {
                // BUTTON toggles the value. A value at or above max becomes min, a value from min
                // up to just below max becomes max, and a value below min becomes min. With min 0
                // and max 255, "100" becomes "255.0" and "255" becomes "0.0". A value that does
                // not parse counts as min.
                case BUTTON: {
                    SplitPin splitPin = tile.getSplitPin();
                    if (splitPin != null) {
                        float tileValue = NumberParser.parseFloatOrDefault(splitPin.getValue(), splitPin.getMin());

                        if (Float.compare(tileValue, splitPin.getMax()) >= 0) {
                            splitPin.setValue(String.valueOf(splitPin.getMin()));
                        } else if (Float.compare(tileValue, splitPin.getMin()) >= 0) {
                            splitPin.setValue(String.valueOf(splitPin.getMax()));
                        } else {
                            splitPin.setValue(String.valueOf(splitPin.getMin()));
                        }

                        // The new value is stored locally even when it is not sent.
                        if (SplitPin.isNotEmpty(splitPin)) {
                            WriteValueAction action = WriteValueAction.obtain(projectId, tile.getDeviceId(), tiles, splitPin);
                            actionListener.onServerAction(action);
                        }
                    }
                    break;
                }
                // STEP adds the template's step and wraps around within the range. With min 0, max
                // 100 and step 10, the value 95 becomes 105, then wraps to 0. With step -10, the
                // value 5 becomes -5, then wraps to 100.
                case STEP: {
                    SplitPin splitPin = tile.getSplitPin();
                    if (splitPin != null) {
                        final float max = splitPin.getMax();
                        final float min = splitPin.getMin();
                        float newValue = NumberParser.parseFloatOrDefault(splitPin.getValue(), splitPin.getMin());
                        newValue += dimmerTemplate.getStep();

                        float smallValue;
                        float bigValue;

                        // Sorts the bounds so wrapping also works when min is greater than max, as
                        // in min 100 and max 0.
                        if (Float.compare(min, max) > 0) {
                            bigValue = min;
                            smallValue = max;
                        } else {
                            smallValue = min;
                            bigValue = max;
                        }

                        if (Float.compare(newValue, bigValue) > 0) {
                            newValue = smallValue;
                        }
                        if (Float.compare(newValue, smallValue) < 0) {
                            newValue = bigValue;
                        }

                        splitPin.setValue(String.valueOf(newValue));
                        if (SplitPin.isNotEmpty(splitPin)) {
                            WriteValueAction action = WriteValueAction.obtain(projectId, tile.getDeviceId(), tiles, splitPin);
                            actionListener.onServerAction(action);
                        }
                    }
                    break;
                }
                // Other interactions are forwarded as a widget event carrying the tile instead of
                // writing a value.
                default: {
                    if (actionListener != null) {
                        actionListener.onWidgetEvent(tiles.getId(), tile);
                    }
                    break;
                }
            }
        }

        @Override
        public void onSelectedChanged(ButtonTileLayout tileView, boolean selected) {
            // Unlike dimmer tiles, button tiles send a write both when selected (max) and when
            // deselected (min).
            if (tiles == null || actionListener == null) {
                return;
            }

            final int tileIndex = tileView.getTileIndex();
            final ArrayList<Tile> newTiles = tiles.getTiles();
            if (tileIndex < 0 || tileIndex >= newTiles.size()) {
                return;
            }

            final Tile tile = newTiles.get(tileIndex);
            SplitPin splitPin = tile.getSplitPin();
            if (splitPin == null) {
                return;
            }

            float value = selected ? splitPin.getMax() : splitPin.getMin();
            // A whole value is written without a fraction, so 1.0 becomes "1", while 2.5 stays
            // "2.5".
            if (PinFormatter.isWholeNumber(value)) {
                splitPin.setValue(String.valueOf((int) value));
            } else {
                splitPin.setValue(String.valueOf(value));
            }

            if (SplitPin.isNotEmpty(splitPin)) {
                WriteValueAction action = WriteValueAction.obtain(projectId, tile.getDeviceId(), tiles, splitPin);
                actionListener.onServerAction(action);
            }
        }

        @Override
        public void onTemplateClicked(TileTemplate template) {
            if (tiles == null) {
                return;
            }

            if (actionListener != null) {
                actionListener.onWidgetEvent(tiles.getId(), template);
            }
        }

        @Override
        public void onTileClicked(Tile tile) {
            if (tiles == null) {
                return;
            }

            if (actionListener != null) {
                actionListener.onWidgetEvent(tiles.getId(), tile);
            }
        }

        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            if (tiles == null) {
                return;
            }

            ArrayList<Tile> newTiles = tiles.getTiles();
            // The two entries are swapped in both the tile list and the model's device ids,
            // keeping them in the same order. A position at or beyond the list size leaves both
            // unchanged.
            if (fromPosition < newTiles.size() && toPosition < newTiles.size()) {
                Collections.swap(newTiles, fromPosition, toPosition);
                tiles.swapDeviceIds(fromPosition, toPosition);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (tiles == null) {
                return;
            }

            LinearLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            //store scroll offset
            View view = recyclerView.getChildAt(0);
            // The offset is the first child's top relative to the top padding, and 0 when no child
            // exists. A top of 10px with 16px padding stores -6 together with the first visible
            // position.
            int top = view != null ? view.getTop()
                    - recyclerView.getPaddingTop() : 0;

            //save position
            CacheManager.getInstance().putSize(projectId, tiles.getId(), layoutManager.findFirstVisibleItemPosition(), top);
        }

        /**
         * Until this is called, the controller skips all server actions and widget events.
         */
        void setActionListener(WidgetEventListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * projectId receives the project id from onBind, or -1 on release, and is passed on as the
         * first key to CacheManager and the first argument to WriteValueAction.
         */
        void setProject(int projectId, DeviceTiles tiles) {
            this.projectId = projectId;
            this.tiles = tiles;
        }
    }

}
