/*
 * Holds a notification widget's priority, its offline-alert settings and a sound URI. copy takes
 * all four from another Notification. isChanged reports a change once offline alerting is on or
 * the priority is not normal. prepareForExport drops only the sound URI, so the other settings
 * survive export.
 */
package com.zenbefen.android.model.widget.notifications;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.NotificationPriority;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Notification extends ColorNoPinWidget {

    public final static String FORMAT_DEVICE_NAME = "{DEVICE_NAME}";

    private NotificationPriority priority = NotificationPriority.normal;
    private boolean notifyWhenOffline = false;
    /**
     * Starts at 0 and is not read by isChanged, so a custom period alone does not mark the widget
     * as changed.
     */
    private int notifyWhenOfflineIgnorePeriod;

    private String soundUri;

    public Notification() {
        super(WidgetType.NOTIFICATION);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        // The four fields are copied only when the source is a Notification; other widget types
        // give only the base-class fields.
        if (widget instanceof Notification) {
            Notification you = (Notification) widget;
            this.priority = you.priority;
            this.notifyWhenOffline = you.notifyWhenOffline;
            this.notifyWhenOfflineIgnorePeriod = you.notifyWhenOfflineIgnorePeriod;
            this.soundUri = you.soundUri;
        }
    }

    public int getNotifyWhenOfflineIgnorePeriod() {
        return notifyWhenOfflineIgnorePeriod;
    }

    public NotificationPriority getPriority() {
        return priority;
    }

    public String getSoundUri() {
        return soundUri;
    }

    @Override
    public boolean isChanged(Project project) {
        // A non-default offline flag or priority returns true before the base check; soundUri and
        // the ignore period play no part in this decision.
        if (notifyWhenOffline || priority != NotificationPriority.normal) {
            return true;
        }
        return super.isChanged(project);
    }

    public boolean isNotifyWhenOffline() {
        return notifyWhenOffline;
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        // Only soundUri is cleared; priority and the offline settings stay in the exported widget.
        this.soundUri = null;
    }

    public void setNotifyWhenOffline(boolean notifyWhenOffline) {
        this.notifyWhenOffline = notifyWhenOffline;
    }

    public void setNotifyWhenOfflineIgnorePeriod(int notifyWhenOfflineIgnorePeriod) {
        this.notifyWhenOfflineIgnorePeriod = notifyWhenOfflineIgnorePeriod;
    }

    public void setPriority(NotificationPriority priority) {
        this.priority = priority;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }
}
