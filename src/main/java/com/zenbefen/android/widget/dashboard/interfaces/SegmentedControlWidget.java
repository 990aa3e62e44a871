/*
 * Shows a widget's labels as a segmented switch, selects the segment from the stored value, and
 * writes the picked segment back. initViews creates one selection listener and registers it on the
 * switch. onBind refreshes labels, selection and color, then hands that listener the project id
 * and widget. setEventListener passes the dashboard's event listener on to it. onBind and
 * setEventListener both use the listener field, so they depend on initViews having run, and
 * releaseViews unbinds the listener and drops it.
 */
package com.zenbefen.android.widget.dashboard.interfaces;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.SegmentedControl;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.themed.SegmentedTextSwitch;

/**
 * Shows the widget labels as segments. The stored value is a 1-based segment number as a string.
 */
public class SegmentedControlWidget extends BaseWidget {

    private SegmentedTextSwitch segmentedSwitch;
    /**
     * The same instance is reached from onBind, setEventListener and releaseViews for one view
     * lifetime, so binding and the event listener end up on the listener the switch calls.
     */
    private SegmentedListener listener;

    public SegmentedControlWidget() {
        super(LayoutIds.control_segmented_control);
    }

    @Override
    public void onBind(final View rootView, Project project, Widget widget) {
        SegmentedControl segmentedControl = (SegmentedControl) widget;
        // Items are set first so the selected index below refers to the new label list.
        segmentedSwitch.setItems(segmentedControl.getLabels());
        // "2" selects index 1. A missing or unparseable value gives 0, so the index passed is -1.
        segmentedSwitch.setSelectedIndex(NumberParser.parseIntOrDefault(segmentedControl.getValue(), 0) - 1);
        segmentedSwitch.setColor(segmentedControl.getColor());

        // Rebinding on every bind moves later writes to the current widget and project id.
        listener.bindControl(project.getId(), segmentedControl);
    }

    @Override
    protected void applyWidgetStyle(@NonNull Context context, @NonNull View rootView, @NonNull ThemesManager themesManager, @NonNull AppTheme theme, @NonNull Widget widget) {
        segmentedSwitch.onThemeChanged(theme);
        // The widget color is set after the theme is applied, so it is the last color given to the
        // switch.
        segmentedSwitch.setColor(((SegmentedControl) widget).getColor());
    }

    @Override
    protected void initViews(Context context, View rootView, Project project, Widget widget) {
        segmentedSwitch = rootView.findViewById(ViewIds.segmented_layout);

        listener = new SegmentedListener();
        segmentedSwitch.setOnSelectionChangedListener(listener);
    }

    @Override
    protected void releaseViews(View rootView) {
        // With the control unbound, a late onSelected does nothing.
        listener.bindControl(-1, null);
        segmentedSwitch.setOnSelectionChangedListener(null);
        listener = null;

        segmentedSwitch = null;
    }

    @Override
    public void setEventListener(View rootView, WidgetEventListener listener) {
        super.setEventListener(rootView, listener);
        this.listener.setActionListener(listener);
    }

    private static final class SegmentedListener implements SegmentedTextSwitch.SelectionListener {

        private SegmentedControl control;
        private WidgetEventListener actionListener;

        /**
         * Stays -1 until bindControl runs, and releaseViews sets it back to -1.
         */
        private int projectId = -1;

        @Override
        public void onSelected(int index) {
            // Without a pin or an event listener, the model value is not updated either; only the
            // switch shows the choice.
            if (actionListener != null && control != null && control.isPinNotEmpty()) {
                // Index 0 is stored as "1".
                control.setValue(String.valueOf(index + 1));
                // The write uses the project id from the latest bindControl call.
                actionListener.onServerAction(WriteValueAction.obtain(control, projectId));
            }
        }

        void setActionListener(WidgetEventListener actionListener) {
            this.actionListener = actionListener;
        }

        void bindControl(int projectId, SegmentedControl segmentedControl) {
            this.projectId = projectId;
            this.control = segmentedControl;
        }
    }

}
