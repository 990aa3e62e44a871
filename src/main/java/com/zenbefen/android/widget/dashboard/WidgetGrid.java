package com.zenbefen.android.widget.dashboard;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.util.WidgetUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * The logical two-dimensional array of integers which represents the state of the widgets layout.
 * Widget can occupy one and more cells on the layout.
 * Each cell contains id of the widget, placed in that cell.
 * The layout is 8 cells wide and 90 cells high, with one grid per tab.
 */
class WidgetGrid {

    /**
     * Each tab holds 8 x 90 = 720 cells, indexed as y * 8 + x. 0 marks a free cell, so widget ids
     * must be nonzero.
     */
    private int[][] grid;     //grids of the ids of the widgets, one per tab
    private int currentTab = 0;

    WidgetGrid() {
        // A single tab until setProject or placeWidget resizes the grid.
        grid = new int[1][720];
    }

    /**
     * Succeeds only if every tab accepts the widget at the same cell. Cells are written only when
     * clearedCells is given. The cleared indices are wiped on every tab, even though they were
     * gathered from the current tab. Without clearedCells the position is returned with nothing
     * written.
     */
    private int placeInAllTabs(Widget widget, int x, int y, List<Integer> clearedCells) {

        int tabsCount = grid.length;

        int count = 0;
        int newPosition = -1;
        for (int tabNumber = 0; tabNumber < tabsCount; tabNumber++) {
            int newCell = findPlacement(widget, tabNumber, x, y, null);
            if (newCell != -1) {
                count++;
                newPosition = newCell;
            }
        }

        // The scan covers at most one cell, so every successful tab reports the same newPosition.
        if (count != tabsCount || newPosition == -1) {
            return -1;
        }

        int widgetId = widget.getId();

        for (int tabNumber = 0; tabNumber < tabsCount; tabNumber++) {
            if (clearedCells != null) {
                for (Integer index : clearedCells) {
                    grid[tabNumber][index] = 0;
                }

                int widgetWidth = widget.getWidth();
                int widgetHeight = widget.getHeight();
                for (int j = 0; j < widgetHeight; j++) {
                    for (int i = 0; i < widgetWidth; i++) {
                        grid[tabNumber][newPosition + j * 8 + i] = widgetId;
                    }
                }
            }
        }
        return newPosition;
    }

    /**
     * Checks whether the widget can be placed with its left-top corner at the given cell of the given tab.
     *
     * @param widget       the widget which is to be checked for the free place
     * @param tabNumber    the tab to check
     * @param x            x-coordinate of the left-top corner of the rectangle which describes the desired location
     * @param y            y-coordinate of the left-top corner of the rectangle which describes the desired location
     * @param clearedCells cells of widget which should be cleared before the widget is written to the new place.
     *                     Set null to only search for the place without changing the grid.
     * @return index of the left-top cell (y * 8 + x) of the free place on the tab;
     * -1 if the location is not available.
     */
    private int findPlacement(Widget widget, int tabNumber, int x, int y, List<Integer> clearedCells) {
        // Cells that already hold this widget's id count as free, so a widget can move onto part
        // of its own old area.
        int widgetId = widget.getId();
        //choose the scan zone
        int lowX = Math.max(x, 0);
        int lowY = Math.max(y, 0);
        // The scan zone is at most the single cell (x, y) after clamping. x = -2 checks column 0,
        // and x = 8 checks nothing and returns -1.
        int highX = Math.min(x + 1, 8);
        int highY = Math.min(y + 1, 90);

        int widgetWidth = widget.getWidth();
        int widgetHeight = widget.getHeight();

        for (int j = lowY; j < highY; j++) {
            if (j + widgetHeight > 90) {
                break;
            }
            for (int i = lowX; i < highX; i++) {
                // Rejects a widget that would run past the right edge: width 3 at x = 6 reaches 9
                // > 8.
                if (i + widgetWidth > 8) {
                    break;
                }

                int index = j * 8 + i;
                if (grid[tabNumber][index] != 0 && grid[tabNumber][index] != widgetId) {
                    continue;
                }

                boolean fits = true;
                //рассмотрим окно
                for (int k = 0; k < widgetHeight; k++) {
                    for (int n = 0; n < widgetWidth; n++) {
                        int windowIndex = index + k * 8 + n;
                        //если встречается занятая ячейка, не принадлежащая передвигаемому виджету,
                        //то нельзя туда поместить виджет
                        if (grid[tabNumber][windowIndex] != 0 && grid[tabNumber][windowIndex] != widgetId) {
                            fits = false;
                            break;
                        }
                    }
                    if (!fits) {
                        break;
                    }
                }
                if (fits) {
                    //если переданы очищаемые ячейки, очищаем
                    if (clearedCells != null) {
                        for (Integer clearedCell : clearedCells) {
                            grid[tabNumber][clearedCell] = 0;
                        }
                        for (int k = 0; k < widgetHeight; k++) {
                            for (int n = 0; n < widgetWidth; n++) {
                                int windowIndex = index + k * 8 + n;
                                grid[tabNumber][windowIndex] = widgetId;
                            }
                        }
                    }
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Checks whether there is a possibility to place the given widget in the assumed location on the assumed tab.
     *
     * @param widget       the widget which to be checked
     * @param tabPosition  assumed position of tab where we need to check possibility of placement
     * @param x            x-coordinate of the left-top corner of the rectangle which describes the desired location
     * @param y            y-coordinate of the left-top corner of the rectangle which describes the desired location
     * @param widgetWidth  width of the rectangle in cells
     * @param widgetHeight height of the rectangle in cells
     * @return <b>true</b> if it is possible to place the given <b>widget</b> in the assumed location on the <b>tabPosition<b/>;
     * <b>false</b> otherwise
     */
    private boolean canFitAt(Widget widget, int tabPosition, int x, int y, int widgetWidth, int widgetHeight) {
        int widgetId = widget.getId();
        //choose the scan zone
        int lowX = Math.max(x, 0);
        int lowY = Math.max(y, 0);
        int highX = Math.min(x + 1, 8);
        int highY = Math.min(y + 1, 90);

        for (int j = lowY; j < highY; j++) {
            if (j + widgetHeight > 90) {
                break;
            }
            for (int i = lowX; i < highX; i++) {
                if (i + widgetWidth > 8) {
                    break;
                }

                int index = j * 8 + i;
                if (grid[tabPosition][index] != 0 && grid[tabPosition][index] != widgetId) {
                    continue;
                }

                boolean canFit = true;
                //рассмотрим окно
                for (int k = 0; k < widgetHeight; k++) {
                    for (int n = 0; n < widgetWidth; n++) {
                        int windowIndex = index + k * 8 + n;
                        //если встречается занятая ячейка, не принадлежащая передвигаемому виджету,
                        //то нельзя туда поместить виджет
                        if (grid[tabPosition][windowIndex] != 0 && grid[tabPosition][windowIndex] != widgetId) {
                            canFit = false;
                            break;
                        }
                    }
                    if (!canFit) {
                        break;
                    }
                }
                if (canFit) {
                    return true;
                }
            }
        }

        return false;
    }

    int[] getCurrentTabGrid() {
        return grid[currentTab];
    }

    public int getCurrentTab() {
        return currentTab;
    }

    int getTabCount() {
        return grid.length;
    }

    /**
     * Checks whether there is a possibility of placing the given widget in some cell of the assumed tab.
     *
     * @param widget      the widget which to be checked
     * @param tabPosition assumed position of tab where we need to check possibility of placement
     * @return <b>true</b> if it is possible to place the given <b>widget</b> in some cell of the assumed tab;
     * <b>false</b> otherwise
     */
    boolean hasFreeSpace(Widget widget, int tabPosition) {
        if (widget == null) {
            return false;
        }

        int widgetWidth = widget.getWidth();
        int widgetHeight = widget.getHeight();

        for (int j = 0; j < 90; j++) {
            if (j + widgetHeight > 90) {
                break;
            }
            for (int i = 0; i < 8; i++) {
                if (i + widgetWidth > 8) {
                    break;
                }

                int index = j * 8 + i;
                if (grid[tabPosition][index] != 0) {
                    continue;
                }

                boolean fits = true;
                for (int k = 0; k < widgetHeight; k++) {
                    for (int n = 0; n < widgetWidth; n++) {
                        int windowIndex = index + k * 8 + n;
                        if (grid[tabPosition][windowIndex] != 0) {
                            fits = false;
                            break;
                        }
                    }
                    if (!fits) {
                        break;
                    }
                }
                if (fits) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Method checks whether the column directly to the left or to the right of the widget is entirely free.
     *
     * @param widget the widget which is to be checked
     * @return <code>true</code> if the cells next to <code>widget</code> on the left or on the right are all free;
     * <code>false</code> otherwise
     */
    boolean hasNeighborHorizontal(Widget widget) {
        boolean leftFree;
        int tempNeighbor = widget.getX() - 1;
        if (tempNeighbor >= 0) {
            leftFree = true;
            for (int i = 0; i < widget.getHeight(); i++) {
                if (grid[currentTab][(widget.getY() + i) * 8 + tempNeighbor] != 0) {
                    leftFree = false;
                    break;
                }
            }
        } else {
            leftFree = false;
        }

        boolean rightFree;
        tempNeighbor = widget.getX() + widget.getWidth();
        if (tempNeighbor < 8) {
            rightFree = true;
            for (int i = 0; i < widget.getHeight(); i++) {
                if (grid[currentTab][(widget.getY() + i) * 8 + tempNeighbor] != 0) {
                    rightFree = false;
                    break;
                }
            }
        } else {
            rightFree = false;
        }

        return (leftFree || rightFree);
    }

    /**
     * Method checks whether the row directly above or below the widget is entirely free.
     *
     * @param widget the widget which is to be checked
     * @return <code>true</code> if the cells next to <code>widget</code> above or below are all free;
     * <code>false</code> otherwise
     */
    boolean hasNeighborVertical(Widget widget) {
        boolean topFree;
        int tempNeighbor = widget.getY() - 1;
        if (tempNeighbor >= 0) {
            topFree = true;
            for (int i = 0; i < widget.getWidth(); i++) {
                if (grid[currentTab][tempNeighbor * 8 + widget.getX() + i] != 0) {
                    topFree = false;
                    break;
                }
            }
        } else {
            topFree = false;
        }

        boolean bottomFree;
        tempNeighbor = widget.getY() + widget.getHeight();
        if (tempNeighbor < 90) {
            bottomFree = true;
            for (int i = 0; i < widget.getWidth(); i++) {
                if (grid[currentTab][tempNeighbor * 8 + widget.getX() + i] != 0) {
                    bottomFree = false;
                    break;
                }
            }
        } else {
            bottomFree = false;
        }

        return (topFree || bottomFree);
    }

    /**
     * Пытается разместить переданный виджет в сетке, не затирая существующие.
     *
     * @return номер верхней левой ячейки, куда получилось вставить, -1 если свободного места нет
     */
    int placeWidget(Widget widget) {
        if (widget == null) {
            return -1;
        }

        int widgetWidth = widget.getWidth();
        int widgetHeight = widget.getHeight();
        int widgetId = widget.getId();

        //обходим по порядку слева направо, сверху вниз
        for (int j = 0; j < 90; j++) {
            if (j + widgetHeight > 90) {
                break;
            }
            for (int i = 0; i < 8; i++) {
                //если элемент нельзя поместить в эту позицию
                if (i + widgetWidth > 8) {
                    break;
                }

                int index = j * 8 + i;
                if (grid[currentTab][index] != 0) {
                    continue;
                }

                boolean fits = true;
                //рассмотрим окно
                for (int k = 0; k < widgetHeight; k++) {
                    for (int n = 0; n < widgetWidth; n++) {
                        int windowIndex = index + k * 8 + n;
                        //если встречается занятая ячейка,
                        //то нельзя туда поместить виджет
                        if (grid[currentTab][windowIndex] != 0) {
                            fits = false;
                            break;
                        }
                    }
                    if (!fits) {
                        break;
                    }
                }

                if (fits) {
                    //if hierarchical
                    if (widget instanceof Tabs) {
                        int tabsCount = ((Tabs) widget).getTabsCount();
                        int[] tempTab = grid[0];
                        grid = (int[][]) Array.newInstance(int.class, tabsCount, 720);
                        grid[0] = tempTab;

                        //выставляем id виджета во всех вкладках
                        for (int l = 0; l < tabsCount; l++) {
                            for (int k = 0; k < widgetHeight; k++) {
                                for (int n = 0; n < widgetWidth; n++) {
                                    int windowIndex = index + k * 8 + n;
                                    grid[l][windowIndex] = widgetId;
                                }
                            }
                        }
                    } else {
                        //вносим id виджета в grid
                        for (int k = 0; k < widgetHeight; k++) {
                            for (int n = 0; n < widgetWidth; n++) {
                                int windowIndex = index + k * 8 + n;
                                grid[currentTab][windowIndex] = widgetId;
                            }
                        }
                    }
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Tries to place the widget with its left-top corner at the given cell.
     * Widgets shown on every tab are checked on all tabs, other widgets only on the current tab.
     *
     * @param widget       the widget to relocate
     * @param newPosition  x-coordinate of the desired location
     * @param maxY         y-coordinate of the desired location
     * @param clearCurrent whether the cells currently occupied by the widget are to be cleared
     *                     and the widget written to the new place
     * @return index of the cell where the widget can be placed, -1 if there is none
     */
    int relocateWidget(Widget widget, int newPosition, int maxY, boolean clearCurrent) {
        if (widget == null) {
            return -1;
        }

        // The widget's current cells are collected from the current tab only. getSquare only sizes
        // the list.
        List<Integer> clearedCells = null;
        if (clearCurrent) {
            int elementId = widget.getId();
            clearedCells = new ArrayList<>(widget.getSquare());

            //удаляем все старые ячейки
            for (int i = 0; i < 720; i++) {
                if (grid[currentTab][i] == elementId) {
                    clearedCells.add(i);
                }
            }
        }

        // A tab id of -1 marks a widget shown on every tab, which must fit on all of them.
        if (widget.getTabId() == -1) {
            return placeInAllTabs(widget, newPosition, maxY, clearedCells);
        } else {
            return findPlacement(widget, currentTab, newPosition, maxY, clearedCells);
        }
    }

    /**
     * Method makes shift of the widget to the desired cell position(x-y).
     *
     * @param widget   the widget which is to be moved to the new location
     * @param position new cell position for the widget(x-y)
     */
    void moveWidget(Widget widget, int position) {
        int elementId = widget.getId();
        int activeTab = widget.getTabId();

        //if widget active on every tab
        if (activeTab == -1) {
            int tabCount = grid.length;
            for (int tab = 0; tab < tabCount; tab++) {
                for (int i = 0; i < 720; i++) {
                    if (grid[tab][i] == elementId) {
                        grid[tab][i] = 0;
                    }
                }

                int widgetWidth = widget.getWidth();
                int widgetHeight = widget.getHeight();
                for (int j = 0; j < widgetHeight; j++) {
                    for (int i = 0; i < widgetWidth; i++) {
                        grid[tab][j * 8 + position + i] = elementId;
                    }
                }
            }
        } else {
            //remove from all tabs
            for (int tab = 0; tab < grid.length; tab++) {
                for (int i = 0; i < 720; i++) {
                    if (grid[tab][i] == elementId) {
                        grid[tab][i] = 0;
                    }
                }
            }

            //relocate only on the widget's tab
            int widgetWidth = widget.getWidth();
            int widgetHeight = widget.getHeight();
            for (int j = 0; j < widgetHeight; j++) {
                for (int i = 0; i < widgetWidth; i++) {
                    grid[activeTab][j * 8 + position + i] = elementId;
                }
            }
        }
    }

    /**
     * Writes the widget on the current tab at the given size if (x, y) fits; used with a size that
     * may differ from the widget's own. Widgets on every tab are refused.
     */
    boolean tryPlaceInCurrentTab(Widget widget, int x, int y, int width, int height) {
        if (widget == null || widget.getTabId() == -1) {
            return false;
        }

        boolean canFit = canFitAt(widget, currentTab, x, y, width, height);
        if (canFit) {
            int widgetId = widget.getId();
            //clear widget's cells
            for (int i = 0; i < 720; i++) {
                if (grid[currentTab][i] == widgetId) {
                    grid[currentTab][i] = 0;
                }
            }

            int position = y * 8 + x;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    grid[currentTab][j * 8 + position + i] = widgetId;
                }
            }
        }

        return canFit;
    }

    public void setProject(Project project, ArrayList<Widget> widgets) {
        if (project == null) {
            return;
        }

        int tabsCount = 1;
        Tabs tabsWidget = (Tabs) WidgetUtil.findWidgetOfType(widgets, WidgetType.TABS);
        if (tabsWidget != null) {
            tabsCount = tabsWidget.getTabsCount();
        }
        // The number of tabs comes from the TABS widget, or 1 without one.
        grid = (int[][]) Array.newInstance(int.class, tabsCount, 720);
        //make all cells free
        for (int tab = 0; tab < tabsCount; tab++) {
            for (int i = 0; i < 720; i++) {
                grid[tab][i] = 0;
            }
        }

        //occupy cells by no-free widgets
        for (Widget widget : widgets) {
            if (widget == null) {
                continue;
            }

            int position = widget.getY() * 8 + widget.getX();
            int widgetWidth = widget.getWidth();
            int widgetHeight = widget.getHeight();
            // Skips widgets whose last row would pass the grid end. y = 88, x = 0, height 3 gives
            // 704 + 16 + width > 720.
            if (position < 0 || position + (widgetHeight - 1) * 8 + widgetWidth > 720) {
                continue;
            }

            int tabId = widget.getTabId();
            //if appears on every tab
            if (tabId == -1) {
                for (int tab = 0; tab < tabsCount; tab++) {
                    for (int j = 0; j < widgetHeight; j++) {
                        for (int i = 0; i < widgetWidth; i++) {
                            grid[tab][j * 8 + position + i] = widget.getId();
                        }
                    }
                }
            } else if (tabId >= 0 && tabId < tabsCount) {
                //occupy cells on the widget's tab
                for (int j = 0; j < widgetHeight; j++) {
                    for (int i = 0; i < widgetWidth; i++) {
                        grid[tabId][j * 8 + position + i] = widget.getId();
                    }
                }
            } else {
                // Widgets with an unknown tab id are logged and left off the grid.
                AppLogger.logError(WidgetGrid.class.getSimpleName(), "setProject", new IllegalArgumentException("not supported tab\u0443Id"));
            }
        }
    }

    void setCurrentTab(int tab) {
        // An out-of-range tab falls back to 0 rather than failing.
        if (tab < 0 || tab >= grid.length) {
            currentTab = 0;
        } else {
            currentTab = tab;
        }
    }
}
