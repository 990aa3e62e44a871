/*
 * Feeds a RecyclerView grid in two modes. With showDevices set, there is one item per device Tile,
 * plus an add button when hasAddButton is set. Otherwise a settings item sits at position 0,
 * followed by one item per TileTemplate. setProjectTiles copies templates, names and custom icons
 * from a Project and DeviceTiles, derives layout values from the column count, then either rebinds
 * everything or dispatches a DiffUtil result. getItemViewType turns each position into a code (1
 * page, 2 button, 3 dimmer, 4 settings, 5 add, 6 empty), and onCreateViewHolder and
 * onBindViewHolder switch on it. Drag callbacks reorder tiles and record the dragged device so the
 * diff leaves it unchanged.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.PageTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.touch.DragStateListener;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * DeviceTiles adapter.
 */
public class DeviceTilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragStateListener {

    /**
     * Receives tile and template clicks, drag moves, and the button and dimmer selection events of
     * the tile layouts.
     */
    public interface TileActionListener extends ButtonTileLayout.ButtonSelectionListener, DimmerTileLayout.DimmerSelectionListener {
        void onItemMoved(int fromPosition, int toPosition);

        void onTemplateClicked(TileTemplate templateOut);

        void onTileClicked(Tile tileOut);
    }

    /**
     * Compares the adapter's current tiles with incoming ones by device id; setLists must be
     * called before DiffUtil.calculateDiff reads it.
     */
    private static final class TileDiffCallback extends DiffUtil.Callback {

        private final ArrayList<Tile> newTiles = new ArrayList<>();
        private final ArrayList<Tile> oldTiles = new ArrayList<>();
        /**
         * Device currently being dragged, or -1; set from onItemStateChanged and not reset by
         * clear().
         */
        private volatile int changedDeviceId = -1;
        /**
         * Devices whose shown name changed during the current setProjectTiles call; duplicates are
         * allowed and harmless for the contains check.
         */
        private int[] changedDeviceIds = new int[0];

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Tile newTile = newTiles.get(newItemPosition);
            // The dragged tile always counts as unchanged, so the diff dispatches no change for it
            // while it is held.
            if (newTile.getDeviceId() == changedDeviceId) {
                return true;
            }

            // A renamed device is always rebound, even if its online state and pin value match.
            if (ArrayUtils.contains(changedDeviceIds, newTile.getDeviceId())) {
                return false;
            }

            Tile oldTile = oldTiles.get(oldItemPosition);
            if (oldTile.isOnline() != newTile.isOnline()) {
                return false;
            }

            // Otherwise a tile counts as changed only when its online flag or split pin value
            // differs; TextUtils.equals treats two nulls as equal.
            return TextUtils.equals(oldTile.getSplitPin().getValue(), newTile.getSplitPin().getValue());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Tile old = oldTiles.get(oldItemPosition);
            Tile newT = newTiles.get(newItemPosition);
            // Identity is the device id, so DiffUtil reports a tile whose device moved to another
            // position as a move.
            return old.getDeviceId() == newT.getDeviceId();
        }

        @Override
        public int getNewListSize() {
            return newTiles.size();
        }

        @Override
        public int getOldListSize() {
            return oldTiles.size();
        }

        void addChangedDevice(int deviceId) {
            // ArrayUtils.add returns a new, longer array rather than growing the old one in place.
            changedDeviceIds = ArrayUtils.add(changedDeviceIds, deviceId);
        }

        void clear() {
            newTiles.clear();
            oldTiles.clear();
            changedDeviceIds = new int[0];
        }

        /**
         * Copies the elements into the callback's own lists; calculateDiff reads them before
         * updateTiles reuses the adapter's Tile objects.
         */
        void setLists(List<Tile> newTiles, List<Tile> oldTiles) {
            if (!this.newTiles.isEmpty()) {
                this.newTiles.clear();
            }
            this.newTiles.addAll(newTiles);

            if (!this.oldTiles.isEmpty()) {
                this.oldTiles.clear();
            }
            this.oldTiles.addAll(oldTiles);
        }

        void setChangedDeviceId(int changedDeviceId) {
            this.changedDeviceId = changedDeviceId;
        }
    }

    /**
     * Reused by every setProjectTiles call and cleared at the end of each.
     */
    private final TileDiffCallback diff = new TileDiffCallback();

    /**
     * Last known name per device id; kept across setProjectTiles calls so renames can be detected.
     */
    private final SparseArray<String> deviceNames = new SparseArray<>();
    /**
     * Rebuilt on each setProjectTiles call and holds only devices flagged with a user icon.
     */
    private final SparseArray<String> deviceIcons = new SparseArray<>();

    /**
     * The adapter's own Tile objects, filled by copying the model's tiles in updateTiles.
     */
    private ArrayList<Tile> tiles = new ArrayList<>();
    private ArrayList<TileTemplate> templates = new ArrayList<>();
    private final TileActionListener actionListener;
    private boolean hasAddButton;
    private boolean showDevices;

    private final TileLayout.OnTileOpenListener tileOpenListener = new TileLayout.OnTileOpenListener() {
        @Override
        public void onTileOpen(TileLayout tileLayout) {
            // The index is the one set at bind time. In template mode it is already shifted past
            // the settings item, so it indexes templates directly.
            int tileIndex = tileLayout.getTileIndex();
            if (showDevices) {
                // Indexes outside the current list are ignored, for example after the list shrank
                // since the view was bound.
                if (tileIndex < 0 || tileIndex >= tiles.size()) {
                    return;
                }
                actionListener.onTileClicked(tiles.get(tileIndex));
            } else {
                if (tileIndex < 0 || tileIndex >= templates.size()) {
                    return;
                }
                actionListener.onTemplateClicked(templates.get(tileIndex));
            }
        }
    };

    private View.OnClickListener tileClickListener = null;
    private View.OnClickListener footerClickListener;
    /**
     * Starting values of tileMode and titleSize: titleSize 3 is never returned by
     * getTitleSizeForColumns (only 1 or 2), so the first setProjectTiles call always takes the
     * full-rebind branch.
     */
    private int tileMode = 2;
    private String themeName = ThemesManager.getInstance().getCurrentAppTheme().getName();
    private int titleSize = 3;
    private boolean square;
    private TextAlignment alignment = TextAlignment.LEFT;
    private boolean disableWhenOffline = false;
    private DimmerTileLayout.DimmerSelectionListener dimmerSelectListener = new DimmerTileLayout.DimmerSelectionListener() {
        @Override
        public void onSelectedChanged(DimmerTileLayout layout, boolean selected) {
            if (actionListener != null) {
                actionListener.onSelectedChanged(layout, selected);
            }
            if (selected) {
                // The Integer tag is read as an adapter position and that item is rebound on
                // selection; a missing or non-Integer tag skips the rebind.
                Object tag = layout.getTag();
                if (tag instanceof Integer) {
                    int tag_id = (Integer) tag;
                    notifyItemChanged(tag_id);
                }
            }
        }
    };

    /**
     * rows × columns when more than one row is configured, else 0; getItemCount pads up to it with
     * empty items.
     */
    private int fixedItemCount = 0;

    private int tileColor = Color.GRAY;

    public DeviceTilesAdapter(TileActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Pool of Tile objects reused by updateTiles instead of allocating new ones on every update.
     */
    private final LinkedList<Tile> recycledTiles = new LinkedList<>();

    /**
     * Moves the current Tile objects into the pool, then fills the list with one pooled or new
     * Tile per incoming tile. Example: 5 current and 3 new tiles reuse 3 objects, and the other 2
     * stay pooled for a later call.
     */
    private void updateTiles(List<Tile> newTiles) {
        recycledTiles.addAll(this.tiles);
        this.tiles.clear();

        for (Tile tile : newTiles) {
            Tile recycledTile = recycledTiles.pollFirst();
            if (recycledTile == null) {
                recycledTile = new Tile(tile);
            } else {
                recycledTile.copy(tile);
            }

            this.tiles.add(recycledTile);
        }
    }

    /**
     * Linear search by id; returns null when no template matches, which callers treat as a page
     * tile or as nothing to bind.
     */
    private TileTemplate findTemplate(int templateId) {
        for (TileTemplate template : templates) {
            if (template.getId() == templateId) {
                return template;
            }
        }
        return null;
    }

    /**
     * Created once on first use and shared by every template-mode tile view.
     */
    private View.OnClickListener getTileClickListener() {
        if (tileClickListener == null) {
            tileClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof TileLayout) {
                        TileLayout tileLayout = (TileLayout) v;
                        int tileIndex = tileLayout.getTileIndex();
                        // showDevices is read at click time, so a view bound in one mode reports
                        // against the list of the mode now active.
                        if (showDevices) {
                            if (tileIndex < 0 || tileIndex >= tiles.size()) {
                                return;
                            }

                            Tile tile = tiles.get(tileIndex);
                            actionListener.onTileClicked(tile);
                        } else {
                            if (tileIndex < 0 || tileIndex >= templates.size()) {
                                return;
                            }
                            actionListener.onTemplateClicked(templates.get(tileIndex));
                        }
                    }
                }
            };
        }
        return tileClickListener;
    }

    /**
     * Drops tiles, templates and the diff state but keeps the device name and icon maps and the
     * layout values.
     */
    public void clear() {
        tiles.clear();
        templates.clear();
        diff.clear();
        notifyDataSetChanged();
    }

    public void setShowDevices(boolean showDevices) {
        // Only a repeated true is ignored; any other call, including false after false, rebinds
        // everything.
        if (this.showDevices && showDevices) {
            return;
        }
        this.showDevices = showDevices;
        notifyDataSetChanged();
    }

    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
        notifyDataSetChanged();
    }

    /**
     * Reads templates, alignment, the offline flag, device names and icons first, then the layout
     * values, and only then the sorted tiles. Names must be compared before deviceNames is
     * overwritten.
     */
    public void setProjectTiles(Project project, DeviceTiles deviceTiles) {
        templates.clear();
        templates.addAll(deviceTiles.getTemplates());
        alignment = deviceTiles.getAlignment();
        disableWhenOffline = deviceTiles.isDisableWhenOffline();

        deviceIcons.clear();
        for (Device device : project.getDevices()) {
            int deviceId = device.getId();
            String deviceName = device.getName();

            // A device seen for the first time has no stored name, so any non-null name counts as
            // a change.
            if (!TextUtils.equals(this.deviceNames.get(deviceId), deviceName)) {
                //finding the first template that contains this device
                for (TileTemplate template : templates) {
                    // Only the first template listing the device decides whether its name is shown
                    // and so whether it must be rebound.
                    if (ArrayUtils.contains(template.getDeviceIds(), deviceId)) {
                        if (template.isShowDeviceName()) {
                            diff.addChangedDevice(deviceId);
                        }
                        break;
                    }
                }
            }
            deviceNames.put(deviceId, deviceName);

            if (device.isUserIcon()) {
                deviceIcons.put(deviceId, device.getIconName());
            }
        }

        int columns = deviceTiles.getColumns();

        // Example: 4 columns gives square tiles, tileMode 1 and titleSize 1; 2 columns gives
        // non-square tiles and tileMode 2.
        boolean newSquare = columns >= 3;
        int newTileMode;
        if (columns <= 3) {
            newTileMode = 2;
        } else if (columns <= 5) {
            newTileMode = 1;
        } else {
            newTileMode = 0;
        }
        int titleSize = getTitleSizeForColumns(columns);

        int rows = deviceTiles.getRows();
        // Example: 2 rows of 4 columns pad the grid to 8 items; a single row never pads.
        fixedItemCount = rows > 1 ? columns * rows : 0;

        tileColor = deviceTiles.getColor();

        // Sorted in place before the tiles are read, so positions follow the widget's sort type.
        DeviceTiles.sortTiles(project, deviceTiles);
        ArrayList<Tile> newTiles = deviceTiles.getTiles();

        // A change in any layout value affects every tile, so all items are rebound instead of
        // being diffed.
        if (this.square != newSquare || this.tileMode != newTileMode || this.titleSize != titleSize) {
            this.square = newSquare;
            this.tileMode = newTileMode;
            this.titleSize = titleSize;

            updateTiles(newTiles);
            notifyDataSetChanged();
        } else {
            if (showDevices) {
                // An empty new list clears the tiles and rebinds without running the diff.
                if (newTiles.isEmpty()) {
                    this.tiles.clear();
                    notifyDataSetChanged();
                } else {
                    // The diff is computed against the current tiles before updateTiles overwrites
                    // them; then the result is dispatched.
                    diff.setLists(newTiles, this.tiles);
                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(diff);

                    updateTiles(newTiles);
                    result.dispatchUpdatesTo(this);
                }
            } else {
                updateTiles(newTiles);
                notifyDataSetChanged();
            }
        }

        // Drops the snapshots and the renamed-device list so they do not carry into the next call.
        diff.clear();
    }

    private static int getTitleSizeForColumns(int columns) {
        // Fewer than 5 columns gives 1; 5 or more gives 2.
        return columns < 5 ? 1 : 2;
    }

    @Override
    public void onItemStateChanged(int pos) {
        // Records which device is being dragged so the diff in setProjectTiles reports it as
        // unchanged; -1 or an index past the tiles clears it. Template mode ignores the call.
        if (showDevices) {
            if (pos == -1 || tiles.size() <= pos) {
                diff.setChangedDeviceId(-1);
                return;
            }

            Tile tile = tiles.get(pos);
            diff.setChangedDeviceId(tile.getDeviceId());
        }
    }

    @Override
    public void onSwiped(int pos) {
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        if (showDevices) {
            // Tiles are swapped only when both positions are inside the tile list. The listener is
            // still told of the move and true is returned either way.
            if (fromPosition < tiles.size() && toPosition < tiles.size()) {
                Collections.swap(tiles, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }
            actionListener.onItemMoved(fromPosition, toPosition);
            return true;
        }
        //tiles are not movable
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public int getItemCount() {
        int itemCount;
        if (showDevices) {
            itemCount = tiles.size();
            if (hasAddButton) {
                itemCount += 1;
            }
        } else {
            //1 is for the settings button
            itemCount = templates.size() + 1;
        }

        // Example: 3 tiles plus the add button give 4 items, raised to 8 when fixedItemCount is 8;
        // 2 templates give 3 items.
        return fixedItemCount > 0 && fixedItemCount > itemCount ? fixedItemCount : itemCount;
    }

    /**
     * Ids: device id or template id for real items, -2 for the add button, -1 for settings, and
     * -200 - position for padding.
     */
    @Override
    public long getItemId(int position) {
        if (showDevices) {
            if (hasAddButton && position == tiles.size()) {
                return -2L;
            }

            if (position < tiles.size()) {
                return tiles.get(position).getDeviceId();
            }
            // Example: padding at position 5 gets -205.
            return -200 - position;
        } else {
            if (position == 0) {
                return -1L;
            }
            // In template mode the position is shifted past settings first, so padding at adapter
            // position 5 gets -204.
            position -= 1;
            if (position < templates.size()) {
                return templates.get(position).getId();
            }
            return -200 - position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (showDevices) {
            if (hasAddButton && position == tiles.size()) {
                return 5;
            }

            if (position >= tiles.size()) {
                return 6; //empty
            }

            // A tile whose template id matches no template is shown as a page tile (code 1).
            TileTemplate template = findTemplate(tiles.get(position).getTemplateId());
            if (template == null) {
                return 1;
            }

            switch (template.getMode()) {
                case BUTTON: {
                    return 2;
                }
                case DIMMER: {
                    return 3;
                }
                default: {
                    return 1;
                }
            }
        } else {
            if (position == 0) {
                return 4;
            }
            position -= 1;

            if (position >= templates.size()) {
                return 6; //empty
            }

            TileTemplate template = templates.get(position);
            // Template mode uses the same codes as device mode, so both share the page, button and
            // dimmer holders.
            switch (template.getMode()) {
                case BUTTON: {
                    return 2;
                }
                case DIMMER: {
                    return 3;
                }
                default: {
                    return 1;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of codes 1 to 3 always wrap a TileLayout inflated in onCreateViewHolder, so
        // tileLayout is set for those branches.
        View itemView = holder.itemView;
        TileLayout tileLayout = null;
        if (itemView instanceof TileLayout) {
            tileLayout = (TileLayout) itemView;
            tileLayout.setSquare(square);
        }

        if (holder instanceof PageTileViewHolder) {
            PageTileViewHolder pageTileViewHolder = (PageTileViewHolder) holder;
            if (showDevices) {
                // Device mode uses the position as the tile index, while template mode subtracts 1
                // for the settings item at 0. The index given to setTileIndex follows the same
                // rule.
                Tile tile = tiles.get(position);

                TileTemplate template = findTemplate(tile.getTemplateId());
                if (template instanceof PageTileTemplate) {
                    // A device with no recorded name is labelled "New Device".
                    pageTileViewHolder.bindTile(tile, (PageTileTemplate) template, themeName, tileMode, alignment, titleSize, disableWhenOffline, deviceNames.get(tile.getDeviceId(), "New Device"));
                }

                tileLayout.setOpenMode(3);
                tileLayout.setTileIndex(position);
                // In device mode the click listener is removed, and opening goes through the
                // tileOpenListener set in onCreateViewHolder.
                tileLayout.setOnClickListener(null);
            } else {
                TileTemplate template = templates.get(position - 1);
                if (template instanceof PageTileTemplate) {
                    pageTileViewHolder.bindTemplate((PageTileTemplate) template, themeName, tileMode, alignment, titleSize);
                }

                tileLayout.setOpenMode(3);
                tileLayout.setTileIndex(position - 1);
                tileLayout.setOnClickListener(getTileClickListener());
            }
        } else if (holder instanceof DimmerTileViewHolder) {
            DimmerTileViewHolder dimmerTileViewHolder = (DimmerTileViewHolder) holder;
            if (showDevices) {
                Tile tile = tiles.get(position);
                TileTemplate template = findTemplate(tile.getTemplateId());
                if (template instanceof DimmerTileTemplate) {
                    DimmerTileTemplate dimmerTileTemplate = (DimmerTileTemplate) template;
                    dimmerTileViewHolder.bindTile(tile, dimmerTileTemplate, themeName, tileMode, alignment, titleSize, disableWhenOffline, deviceNames.get(tile.getDeviceId(), "New Device"), deviceIcons.get(tile.getDeviceId()));

                    // Dimmers with page interaction use open mode 3 like page tiles; others use 2
                    // like buttons. Template previews always use 3.
                    if (dimmerTileTemplate.getInteraction() == DimmerTileTemplate.Interaction.PAGE) {
                        tileLayout.setOpenMode(3);
                    } else {
                        tileLayout.setOpenMode(2);
                    }
                }

                tileLayout.setTileIndex(position);
                tileLayout.setOnClickListener(null);
            } else {
                TileTemplate template = templates.get(position - 1);

                if (template instanceof DimmerTileTemplate) {
                    dimmerTileViewHolder.bindTemplate((DimmerTileTemplate) template, themeName, tileMode, alignment, titleSize);
                }

                tileLayout.setTileIndex(position - 1);
                tileLayout.setOpenMode(3);
                tileLayout.setOnClickListener(getTileClickListener());
            }
        } else if (holder instanceof ButtonTileViewHolder) {
            ButtonTileViewHolder buttonTileViewHolder = (ButtonTileViewHolder) holder;
            if (showDevices) {
                Tile tile = tiles.get(position);
                TileTemplate template = findTemplate(tile.getTemplateId());
                if (template instanceof ButtonTileTemplate) {
                    buttonTileViewHolder.bindTile(tile, (ButtonTileTemplate) template, themeName, tileMode, alignment, titleSize, disableWhenOffline, deviceNames.get(tile.getDeviceId(), "New Device"), deviceIcons.get(tile.getDeviceId()));
                }

                tileLayout.setTileIndex(position);
                tileLayout.setOpenMode(2);
                tileLayout.setOnClickListener(null);
            } else {
                TileTemplate template = templates.get(position - 1);

                if (template instanceof ButtonTileTemplate) {
                    buttonTileViewHolder.bind((ButtonTileTemplate) template, themeName, tileMode, alignment, titleSize);
                }

                tileLayout.setTileIndex(position - 1);
                tileLayout.setOpenMode(3);
                tileLayout.setOnClickListener(getTileClickListener());
            }
        } else if (holder instanceof SettingsViewHolder) {
            ((SettingsViewHolder) holder).bind(themeName, tileColor);
        } else if (holder instanceof AddTileViewHolder) {
            ((AddTileViewHolder) holder).bind(themeName, tileMode, tileColor);
        } else if (holder instanceof EmptyViewHolder) {
            // Padding items show only the widget's tile colour.
            holder.itemView.setBackgroundColor(tileColor);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout for the view type code; any code other than 1 to 5 becomes an empty
        // padding item.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            TileLayout tileLayout = (TileLayout) inflater.inflate(LayoutIds.devicetiles_tile_page, parent, false);
            // Every tile layout shares one open listener, which resolves the tile or template from
            // the layout's index.
            tileLayout.setOnTileOpenListener(tileOpenListener);
            holder = new PageTileViewHolder(tileLayout);
        } else if (viewType == 2) {
            TileLayout tileLayout = (TileLayout) inflater.inflate(LayoutIds.devicetiles_tile_button, parent, false);
            tileLayout.setOnTileOpenListener(tileOpenListener);
            holder = new ButtonTileViewHolder(tileLayout, actionListener);
        } else if (viewType == 3) {
            TileLayout tileLayout = (TileLayout) inflater.inflate(LayoutIds.devicetiles_tile_dimmer, parent, false);
            tileLayout.setOnTileOpenListener(tileOpenListener);
            holder = new DimmerTileViewHolder(tileLayout, dimmerSelectListener);
        } else if (viewType == 5) {
            holder = new AddTileViewHolder(inflater.inflate(LayoutIds.devicetiles_add_device, parent, false));
            // The add and settings items both forward to footerClickListener; it is read at click
            // time, so it may be set after the holders exist.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerClickListener != null) {
                        footerClickListener.onClick(v);
                    }
                }
            });
        } else if (viewType == 4) {
            holder = new SettingsViewHolder(inflater.inflate(LayoutIds.devicetiles_settings, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerClickListener != null) {
                        footerClickListener.onClick(v);
                    }
                }
            });
        } else { //empty
            holder = new EmptyViewHolder(new TileLayout(context));
        }

        View itemView = holder.itemView;
        // New layouts get the current app theme; binding may later switch them to the theme named
        // by themeName.
        if (itemView instanceof TileLayout) {
            TileLayout tileLayout = (TileLayout) itemView;
            tileLayout.setSquare(square);
            tileLayout.onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
        }
        return holder;
    }
}
