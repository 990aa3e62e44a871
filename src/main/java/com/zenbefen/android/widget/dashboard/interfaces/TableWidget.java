/*
 * Shows a table widget's rows in a vertical RecyclerView with spacing between rows and
 * drag-to-reorder, and turns row selection and moves into model edits and server writes. initViews
 * builds the adapter, a TableListener, the spacing decoration and an ItemTouchHelper, and stores
 * the decoration, helper and listener as keyed view tags. onBind, applyWidgetStyle,
 * setEventListener and releaseViews reach those objects again through the tags, and the untagged
 * view tag holds the row id last scrolled to. When the widget's columns change on bind and a touch
 * helper is tagged, adapter, listener and helper are all replaced; otherwise rows and flags are
 * updated in place.
 */
package com.zenbefen.android.widget.dashboard.interfaces;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.dashboard.views.table.TableAdapter;
import com.zenbefen.android.widget.dashboard.views.table.TableReorderCallback;
import com.zenbefen.android.widget.dashboard.views.table.TableSpacingDecoration;
import com.zenbefen.android.widget.touch.TouchHelperCallback;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TableWidget extends BaseWidget {

    private RecyclerView recyclerView;
    private TextView messageView;

    public TableWidget() {
        super(LayoutIds.control_table);
    }

    @Override
    public void onBind(View rootView, Project project, Widget widget) {
        Table tableWidget = (Table) widget;

        // The adapter is the TableAdapter set in initViews or swapped in by an earlier column
        // change.
        TableAdapter adapter = (TableAdapter) recyclerView.getAdapter();
        List<Table.Row> rows = tableWidget.getRows();

        //check for columns change
        if (!Arrays.equals(adapter.getColumns(), tableWidget.getColumns())) {
            // Columns are compared element by element with Arrays.equals; the replacement below
            // only runs when a touch helper is tagged, and without one the existing adapter gets
            // the new rows and flags.
            Object touchHelper = recyclerView.getTag(ViewIds.tag_touchhelper);
            if (touchHelper instanceof ItemTouchHelper) {
                //columns changed - replace adapter and listener
                TableAdapter newAdapter = new TableAdapter(tableWidget.getColumns());
                newAdapter.setRows(rows, tableWidget.getColor());
                newAdapter.setSelectable(tableWidget.isClickableRows());
                newAdapter.setReorderable(tableWidget.isReorderingAllowed());
                newAdapter.setThemeName(project.getTheme());

                // The copy keeps the same table, project id and event listener. The old helper is
                // detached before the swap, the recycled pool is cleared so holders laid out for
                // the old columns are not reused, and the old listener and adapter rows are
                // cleared so late callbacks from them do nothing.
                TableListener oldListener = (TableListener) adapter.getListener();

                TableListener newListener = oldListener.copyListener();
                newAdapter.setListener(newListener);

                //unbind touch helper
                ((ItemTouchHelper) touchHelper).attachToRecyclerView(null);
                //swap in the new adapter
                recyclerView.swapAdapter(newAdapter, true);
                //clear recycled pool
                recyclerView.getRecycledViewPool().clear();

                //detach old listener from the table
                oldListener.clearTable();

                //rebind touch helper
                TouchHelperCallback touchCallback = new TableReorderCallback(newAdapter);
                // The new helper and listener replace the tagged ones, so setEventListener and
                // releaseViews act on them from now on.
                touchCallback.setOnItemMovedListener(newListener);
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
                itemTouchHelper.attachToRecyclerView(recyclerView);
                recyclerView.setTag(ViewIds.tag_touchhelper, itemTouchHelper);
                recyclerView.setTag(ViewIds.tag_table_listener, newListener);

                //clear rows of the old adapter
                adapter.clearRows();
            } else {
                adapter.setRows(rows, tableWidget.getColor());
                adapter.setSelectable(tableWidget.isClickableRows());
                adapter.setReorderable(tableWidget.isReorderingAllowed());
            }
        } else { //adjust
            // Same columns: rows, color and flags are updated on the existing adapter.
            adapter.setRows(rows, tableWidget.getColor());
            adapter.setSelectable(tableWidget.isClickableRows());
            adapter.setReorderable(tableWidget.isReorderingAllowed());
        }
        ((TableAdapter) recyclerView.getAdapter()).selectRow(tableWidget.getCurrentRowIndex());

        // The empty-table message is shown for no rows and hidden only when it is currently
        // visible.
        if (rows.isEmpty()) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            if (messageView.getVisibility() == View.VISIBLE) {
                messageView.setVisibility(View.GONE);
            }
        }

        //scroll to selected row
        int currentRowIndex = tableWidget.getCurrentRowIndex();
        // A negative index means no row is selected. The index is matched against row ids, not
        // positions, and the plain view tag remembers the last id scrolled to, so scrolling
        // happens once per new selection rather than on every bind.
        if (currentRowIndex >= 0) {
            Object currentIndexTag = recyclerView.getTag();
            //if tag is changed - scroll
            if (!(currentIndexTag instanceof Integer
                    && ((Integer) currentIndexTag) == currentRowIndex)) {
                recyclerView.setTag(currentRowIndex);

                // Finds the row's position by id; with ids [3, 7, 9] and current 7 the result is
                // 1, and with no match it equals rows.size() and the scroll is skipped.
                int selectIndex = 0;
                for (Table.Row row : rows) {
                    if (row.getId() == currentRowIndex) {
                        break;
                    }
                    selectIndex++;
                }

                if (selectIndex < rows.size()) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int first = lm.findFirstVisibleItemPosition();
                    int last = lm.findLastVisibleItemPosition();
                    // Scrolls only when the row is off screen, placing it at the top. Before
                    // layout both visible positions are -1 (NO_POSITION), so any index above -1
                    // counts as off screen and scrolls.
                    if (selectIndex < first || selectIndex > last) {
                        lm.scrollToPositionWithOffset(selectIndex, 0);
                    }
                }
            }
        }
    }

    @Override
    protected void applyWidgetStyle(@NonNull Context context, @NonNull View rootView, @NonNull ThemesManager themesManager, @NonNull AppTheme theme, @NonNull Widget widget) {
        TableAdapter adapter = (TableAdapter) recyclerView.getAdapter();
        // The adapter takes the new theme name, and the decoration's spacing is converted from the
        // theme's dp value to pixels, then item decorations are invalidated so rows are laid out
        // again with the new gap.
        adapter.setThemeName(theme.getName());

        //update divider spacing for the theme
        Object decorationObject = recyclerView.getTag(ViewIds.tag_decoration);
        if (decorationObject instanceof TableSpacingDecoration) {
            TableSpacingDecoration decoration = (TableSpacingDecoration) decorationObject;
            decoration.setSpacing(OsUtil.dpToPxInt(theme.widget.table.dividerHeight, context));
            recyclerView.invalidateItemDecorations();
        }

        // The empty-table message takes the text style named by the theme.
        TextStyle messageTextStyle = theme.getTextStyle(theme.widget.table.messageTextStyle);
        ThemedTextView.applyStyle(messageView, theme, messageTextStyle);
    }

    @Override
    protected void initViews(Context context, View rootView, Project project, Widget widget) {
        Table tableWidget = (Table) widget;

        messageView = rootView.findViewById(ViewIds.message);
        recyclerView = rootView.findViewById(ViewIds.table);
        // Nested scrolling lets the table scroll inside the dashboard's scrolling parent; fixed
        // size lets row changes skip relayout of the RecyclerView itself.
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);

        //small hack to avoid animations
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations stops rows updated by setRows from cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // One listener serves both the adapter's row events and the touch helper's move events.
        TableListener listener = new TableListener(tableWidget, project.getId());

        //init adapter
        TableAdapter adapter = new TableAdapter(tableWidget.getColumns());
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);

        //LayoutManager for vertical list
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //divider
        TableSpacingDecoration itemDecoration = new TableSpacingDecoration();
        // The decoration is tagged so applyWidgetStyle can change its spacing and releaseViews can
        // remove it.
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setTag(ViewIds.tag_decoration, itemDecoration);

        TouchHelperCallback touchCallback = new TableReorderCallback(adapter);
        touchCallback.setOnItemMovedListener(listener);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The helper is tagged so onBind can detach it on a column change and releaseViews can
        // detach it.
        recyclerView.setTag(ViewIds.tag_touchhelper, itemTouchHelper);

        // The listener is tagged so setEventListener can hand it the event listener.
        recyclerView.setTag(ViewIds.tag_table_listener, listener);

        //below API 21 keep the parent from intercepting touches on the table
        if (Build.VERSION.SDK_INT < 21) {
            // On API levels below 21 a touch down asks the parent not to intercept, and up, cancel
            // or outside releases that; returning false leaves the events to the RecyclerView. A
            // disabled table changes nothing.
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                    if (!recyclerView.isEnabled()) {
                        return false;
                    }

                    int action = motionEvent.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }
            });
        }
    }

    @Override
    protected void releaseViews(View rootView) {
        // Detaching the helper and clearing the pool come first, then the decoration is removed,
        // then the adapter rows and listener are cleared before the views are dropped.
        Object touchHelper = recyclerView.getTag(ViewIds.tag_touchhelper);
        if (touchHelper instanceof ItemTouchHelper) {
            //unbind
            ((ItemTouchHelper) touchHelper).attachToRecyclerView(null);
            //clear recycled pool
            recyclerView.getRecycledViewPool().clear();
        }

        Object decorationObject = recyclerView.getTag(ViewIds.tag_decoration);
        if (decorationObject instanceof TableSpacingDecoration) {
            TableSpacingDecoration decoration = (TableSpacingDecoration) decorationObject;
            recyclerView.removeItemDecoration(decoration);
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Clearing the listener's table and event listener makes any later row or move callback
        // return early.
        if (adapter instanceof TableAdapter) {
            TableAdapter tableAdapter = (TableAdapter) adapter;
            tableAdapter.clearRows();
            if (tableAdapter.getListener() != null) {
                ((TableListener) tableAdapter.getListener()).clearTable();
            }
        }

        recyclerView = null;
        messageView = null;
    }

    @Override
    public void setEventListener(View rootView, WidgetEventListener listener) {
        super.setEventListener(rootView, listener);
        // The tag holds the current listener, including one swapped in by a column change, so the
        // event listener reaches it.
        Object tag = recyclerView.getTag(ViewIds.tag_table_listener);
        if (tag instanceof TableListener) {
            ((TableListener) tag).setActionListener(listener);
        }
    }

    /**
     * Applies row selection and drag moves to the bound Table's row list and sends the matching
     * writes; table and event listener are null after clearTable.
     */
    private static final class TableListener implements TableAdapter.TableAdapterListener, TouchHelperCallback.OnItemMovedListener {

        private Table table;
        private WidgetEventListener actionListener;

        private int projectId;

        TableListener(Table table, int projectId) {
            this.table = table;
            this.projectId = projectId;
        }

        /**
         * Exits when cleared, when the pin is empty or when no event listener is set. Otherwise it
         * copies the row's selected flag onto the model's matching row, found with indexOf, and
         * sends a selection write.
         */
        @Override
        public void onRowSelected(Table.Row row) {
            if (table == null || table.isPinEmpty() || actionListener == null) {
                return;
            }

            List<Table.Row> rows = table.getRows();

            int index = rows.indexOf(row);
            if (index >= 0 && index < rows.size()) {
                rows.get(index).setSelected(row.isSelected());
            }

            actionListener.onServerAction(Table.createSelectionWrite(table, projectId, row));
        }

        @Override
        public void onRowsReordered(ArrayList<Table.Row> modifiedRows) {
        }

        /**
         * Mirrors the adapter's move in the model, but only when an event listener is set. For [A,
         * B, C, D] moving 0 to 3: removing A leaves three rows, 3 is not below 3, so A is appended
         * to give [B, C, D, A].
         */
        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            if (table == null || actionListener == null) {
                return;
            }

            List<Table.Row> rows = table.getRows();

            Table.Row row = rows.remove(fromPosition);

            if (toPosition < rows.size()) {
                rows.add(toPosition, row);
            } else {
                rows.add(row);
            }

            // The model is reordered with or without a pin; the position write is sent only when a
            // pin is set.
            if (table.isPinNotEmpty()) {
                actionListener.onServerAction(Table.createPositionChangeWrite(table, projectId, fromPosition, toPosition));
            }
        }

        /**
         * Nulls both references so this listener ignores any later callbacks.
         */
        void clearTable() {
            this.table = null;
            this.actionListener = null;
        }

        /**
         * Builds a listener with the same table, project id and event listener for the replacement
         * adapter.
         */
        TableListener copyListener() {
            TableListener newListener = new TableListener(table, projectId);
            newListener.setActionListener(actionListener);
            return newListener;
        }

        void setActionListener(WidgetEventListener listener) {
            this.actionListener = listener;
        }
    }

}
