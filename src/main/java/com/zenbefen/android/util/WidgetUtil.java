/*
 * Provides lookup and counting helpers over widget, project, app and device collections, plus a
 * grid reflow for the tab that holds the device tiles widget. The lookups scan linearly and return
 * the first match or null. reflowWidgets never edits the widgets. It writes proposed bounds into
 * changedWidgets, keyed by widget id, as Rects in grid cells with exclusive right and bottom
 * edges, and the caller applies them.
 */
package com.zenbefen.android.util;

import android.graphics.Rect;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class WidgetUtil {

  public static boolean containsWidgetType(@NonNull List<Widget> widgets,
      @NonNull WidgetType widgetType) {
    for (Widget widget : widgets) {
      if (widget.getType() == widgetType) {
        return true;
      }
    }

    return false;
  }

  @Nullable
  public static Widget findWidgetById(@NonNull List<Widget> widgetList, int id) {
    for (Widget widget : widgetList) {
      if (widget.getId() == id) {
        return widget;
      }
    }

    return null;
  }

  @Nullable
  public static Widget findWidgetByType(@NonNull List<Widget> widgets, WidgetType type) {
    for (Widget widget : widgets) {
      if (widget.getType() == type) {
        return widget;
      }
    }

    return null;
  }

  @Nullable
  public static App findAppForParent(@NonNull Collection<App> apps, Collection<Project> projects, int parentId) {
    for (Project project : projects) {
      if (project.getParentId() != parentId) continue;
      for (App app : apps) {
        if (ArrayUtils.contains(app.getProjectIds(), project.getId())) {
          return app;
        }
      }
    }
    return null;
  }

  @Nullable
  public static Project findProjectById(@NonNull List<Project> projects, int id) {
    for (Project project : projects) {
      if (project.getId() == id) return project;
    }
    return null;
  }

  @Nullable
  public static Project findProjectInSet(Set<Project> projects, int id) {
    for (Project project : projects) {
      if (project.getId() == id) return project;
    }
    return null;
  }

  @Nullable
  public static Device findDisconnectedDevice(@NonNull Project project, boolean isAppConnectedToCloud) {
    for (Device device : project.getDevices()) {
      // Connection state depends on isAppConnectedToCloud, which is passed through to each device.
      if (device.isConnected(isAppConnectedToCloud)) continue;
      return device;
    }
    return null;
  }

  public static int countDisconnectedDevices(@NonNull Project project, boolean isAppConnectedToCloud) {
    int count = 0;
    for (Device device : project.getDevices()) {
      if (device.isConnected(isAppConnectedToCloud)) continue;
      count++;
    }
    return count;
  }

  @Nullable
  public static Widget findWidgetOfType(@NonNull List<Widget> widgets, WidgetType type) {
    for (Widget widget : widgets) {
      if (widget.getType() == type) {
        return widget;
      }
    }

    return null;
  }

  public static boolean hasConnectedDevice(@NonNull Project project, boolean isAppConnectedToCloud) {
    for (Device device : project.getDevices()) {
      if (device.isConnected(isAppConnectedToCloud)) {
        return true;
      }
    }

    return false;
  }

  public static boolean hasUnsupportedBoard(@NonNull Project project) {
    ArrayList<Device> devices = project.getDevices();

    // A project with no devices returns false; a single unlisted board type is enough to return
    // true.
    List<?> supportedHardware = Arrays.asList(HardwareModel.DYNAMIC_PROVISIONING_SUPPORTED_BOARDS);
    for (Device device : devices) {
      if (!supportedHardware.contains(device.getBoardType())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Resizes the tiles so that the occupied rows, plus the change in tile height, equal maxRows.
   * Empty rows are collapsed, then the tiles shrink or grow by the difference, and widgets
   * starting below the tiles' top move with them. Without a tiles widget nothing changes.
   */
  public static void reflowWidgets(ArrayList<Widget> widgets, int columnCount,
      int maxRows, SparseArray<Rect> changedWidgets) {
    Widget tiles = WidgetUtil.findWidgetByType(widgets, WidgetType.DEVICE_TILES);
    if (tiles == null) {
      return;
    }
    // Only widgets on the tiles' tab are moved.
    int activeTabId = tiles.getTabId();

    // rows is the grid height: maxRows, or the lowest widget bottom on the tab if that is greater.
    int rows = maxRows;
    for (Widget widget : widgets) {
      if (widget.getTabId() != activeTabId) {
        continue;
      }
      rows = Math.max(widget.getY() + widget.getHeight(), rows);
    }

    int[] layout = new int[Math.max(rows, maxRows) * columnCount];

    for (Widget widget : widgets) {
      // Widgets with tab -1 also occupy cells, so they block rows but are never moved.
      if (widget.getTabId() != activeTabId && widget.getTabId() != -1) continue;
      int offset = widget.getY() * columnCount + widget.getX();
      int widgetWidth = widget.getWidth();
      int widgetHeight = widget.getHeight();

      for (int i = 0; i < widgetHeight; i++) {
        for (int j = 0; j < widgetWidth; j++) {
          // 0 marks a free cell, so a widget with id 0 would leave its cells looking empty.
          layout[offset + columnCount * i + j] = widget.getId();
        }
      }
    }

    // Build list of empty rows
    int[] emptyRows = new int[0];

    for (int i = 0; i < rows; i++) {
      boolean empty = true;
      for (int j = 0; j < columnCount; j++) {
        if (layout[i * columnCount + j] != 0) {
          empty = false;
          break;
        }
      }

      if (empty) {
        emptyRows = ArrayUtils.add(emptyRows, i);
      }
    }

    int freeRowsCount = emptyRows.length;
    int newMinRows = rows - freeRowsCount;
    // Example with maxRows 10: tiles at y 0 with height 8 and a widget at y 9 with height 2 leave
    // row 8 empty, so newMinRows is 10 and only the widget moves, to y 8.
    if (newMinRows == maxRows) {
      if (freeRowsCount > 0) {
        //have some empty rows
        for (Widget widget : widgets) {
          if (widget.getTabId() != activeTabId) continue;
          if (widget == tiles) continue;

          int i = 0;
          // emptyRows is ascending, so i ends as the number of empty rows above the widget's top
          // row, which is how far the widget moves up.
          while (i < freeRowsCount) {
            if (widget.getY() < emptyRows[i]) {
              break;
            }
            i++;
          }
          if (i > 0) {
            int rowsDiff = widget.getY() - i;
            changedWidgets.put(widget.getId(), new Rect(widget.getX(), rowsDiff,
                widget.getX() + widget.getWidth(), rowsDiff + widget.getHeight()));
          }
        }
      }

      return;
    }

    // Example with maxRows 10 and a tiles minimum height of at most 7: tiles at y 0 with height 8
    // and a widget at y 8 with height 3 fill 11 rows. diff is 1, so the tiles become height 7 and
    // the widget moves to y 7.
    if (newMinRows > maxRows) {
      //content needs more rows than the minimum: shrink tiles
      int diff = newMinRows - maxRows;
      int tilesHeightDelta = tiles.getHeight() - WidgetType.DEVICE_TILES.getMinSize()
          .getHeight();
      // If the tiles cannot shrink by diff without going below their minimum height, nothing is
      // changed.
      if (tilesHeightDelta < diff) {
        return;
      }

      if (freeRowsCount > 0) {
        //shift widgets up by the empty rows above them

        for (Widget widget : widgets) {
          if (widget.getTabId() != activeTabId) continue;
          if (widget == tiles) continue;

          int i = 0;
          while (i < freeRowsCount) {
            if (widget.getY() < emptyRows[i]) {
              break;
            }
            i++;
          }
          if (i > 0) {
            int rowsDiff = widget.getY() - i;
            changedWidgets.put(widget.getId(), new Rect(widget.getX(), rowsDiff,
                widget.getX() + widget.getWidth(), rowsDiff + widget.getHeight()));
          }
        }
      }

      //getting changed widget for tiles
      changedWidgets.put(tiles.getId(), new Rect(tiles.getX(), tiles.getY(),
          tiles.getX() + tiles.getWidth(), tiles.getY() + tiles.getHeight() - diff));

      // The tiles keep their top row, so only widgets whose top lies below it follow the shrink; a
      // widget level with the tiles' top keeps only the empty-row shift.
      int tilesY = tiles.getY();

      // put replaces any earlier entry for the same id, so a widget below the tiles' top ends at
      // its original y less the empty rows above it and diff.
      for (Widget widget : widgets) {
        if (widget.getTabId() != activeTabId) continue;
        if (widget == tiles) continue;

        if (widget.getY() > tilesY) {
          int shift = 0;
          while (shift < freeRowsCount && emptyRows[shift] <= widget.getY()) shift++;
          int widgetNewY = widget.getY() - shift - diff;
          changedWidgets.put(widget.getId(), new Rect(widget.getX(), widgetNewY,
              widget.getX() + widget.getWidth(), widget.getHeight() + widgetNewY));
        }
      }

      return;
    }

    //content needs fewer rows than the minimum: grow tiles
    int diff = maxRows - newMinRows;

    if (freeRowsCount > 0) {
      //shift widgets up by the empty rows above them
      for (Widget widget : widgets) {
        if (widget.getTabId() != activeTabId) continue;
        if (widget == tiles) continue;

        int i = 0;
        while (i < freeRowsCount) {
          if (widget.getY() < emptyRows[i]) {
            break;
          }
          i++;
        }
        if (i > 0) {
          int rowsDiff = widget.getY() - i;
          changedWidgets.put(widget.getId(), new Rect(widget.getX(), rowsDiff,
              widget.getX() + widget.getWidth(), rowsDiff + widget.getHeight()));
        }
      }
    }

    //getting changed widget for tiles
    changedWidgets.put(tiles.getId(), new Rect(tiles.getX(), tiles.getY(),
        tiles.getX() + tiles.getWidth(), tiles.getY() + tiles.getHeight() + diff));

    // Example with maxRows 10: tiles at y 0 with height 4 and a widget at y 4 with height 2 leave
    // rows 6 to 9 empty. diff is 4, so the tiles grow to height 8 and the widget moves to y 8.
    int tilesY = tiles.getY();

    for (Widget widget : widgets) {
      if (widget.getTabId() != activeTabId) continue;
      if (widget == tiles) continue;

      // Widgets at or above the tiles' top are skipped here, so only the empty-row shift from the
      // loop above applies to them.
      if (widget.getY() > tilesY) {
        int shift = 0;
        while (shift < freeRowsCount && emptyRows[shift] <= widget.getY()) shift++;
        int widgetNewY = widget.getY() - shift + diff;
        changedWidgets.put(widget.getId(), new Rect(widget.getX(), widgetNewY,
            widget.getX() + widget.getWidth(), widget.getHeight() + widgetNewY));
      }
    }

  }

}
