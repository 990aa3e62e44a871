/*
 * Widget that holds child widgets, found by id, tested by membership, or listed as a List and as a
 * WidgetList.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.WidgetList;

import java.util.List;

public interface ParentWidget {

    boolean contains(Widget widget);

    List<Widget> getAllWidgets();

    Widget getWidget(int id);

    WidgetList getWidgets();

}
