/*
 * Models a reporting widget that keeps a list of report sources, a list of reports, button styling
 * and a main and text color. When devices are removed or no longer exist, it strips their ids from
 * the sources inside each report. Theme changes recolor it, copying duplicates its sources and
 * styling but not its reports, and export clears the reports. The reports list is also what
 * decides whether a device counts as connected to this widget.
 */
package com.zenbefen.android.model.widget.other.reporting;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WidgetColorThemer;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.model.widget.other.reporting.sources.TileTemplateReportSource;
import com.zenbefen.android.themes.AppTheme;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ReportingWidget extends NoPinWidget implements DeviceConnectedWidget, ColorWidget {

    public static final String RECIPIENT_SEPARATOR = ",";

    /**
     * Gson reads and writes this list under the JSON key reportSources, not under the field name.
     */
    @SerializedName("reportSources")
    private ArrayList<ReportSource> sources = new ArrayList<>();
    private ArrayList<Report> reports = new ArrayList<>();
    private boolean allowEndUserToDeleteDataOn;

    private FontSize fontSize = FontSize.MEDIUM;
    private StyledButton.Edge edge = StyledButton.Edge.ROUNDED;
    private StyledButton.ButtonStyle buttonStyle = StyledButton.ButtonStyle.SOLID;

    private Color color = new Color();
    private Color textColor = new Color();

    /**
     * Stays true until setDefaultColor clears it, and is reset to true by initTheme.
     */
    private boolean isDefaultColor = true;

    public ReportingWidget() {
        super(WidgetType.REPORT);
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        reports.clear();
    }

    /**
     * Draws a random id and scans the existing reports. On a collision it recurses for a fresh
     * draw and stops scanning, so the result never matches any report already in the list.
     */
    private int generateNewReportId() {
        int id = generateRandomInt();
        for (Report report : reports) {
            if (report.getId() == id) {
                id = generateNewReportId();
                break;
            }
        }
        return id;
    }

    private static final Random RANDOM = new Random();

    /**
     * Returns a value from 0 to 99999 inclusive, so ids can repeat, which is why
     * generateNewReportId checks for collisions.
     */
    private static int generateRandomInt() {
        return RANDOM.nextInt(100000);
    }

    /**
     * Only sources whose type is TILE_TEMPLATE are cast, so every source of that type must be a
     * TileTemplateReportSource instance. Returns the first match, or null when none has the
     * template id.
     */
    public ReportSource getReportSourceByTemplateId(int templateId) {
        for (ReportSource source : sources) {
            if (source.getType() == ReportSource.Type.TILE_TEMPLATE) {
                TileTemplateReportSource reportSource = (TileTemplateReportSource) source;
                if (reportSource.getTemplateId() == templateId) {
                    return source;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first DEVICE source, or null if the widget has none.
     */
    public ReportSource getDeviceReportSource() {
        for (ReportSource source : sources) {
            if (source.getType() == ReportSource.Type.DEVICE) {
                return source;
            }
        }
        return null;
    }

    @Override
    public boolean isDeviceConnected(int deviceId) {
        for (Report report : reports) {
            if (report.containsDevice(deviceId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDeviceRemovalAllowed() {
        return false;
    }

    @Override
    public void onDeviceRemoved(int deviceId, int projectId, List<ServerAction> actions) {
        for (Report report : reports) {
            for (ReportSource source : report.getReportSources()) {
                int[] deviceIds = source.getDeviceIds();
                if (deviceIds != null) {
                    if (ArrayUtils.contains(deviceIds, deviceId)) {
                        int[] newDeviceIds = ArrayUtils.removeElement(deviceIds, deviceId);
                        source.setDeviceIds(newDeviceIds);
                    }
                }
            }
        }
    }

    @Override
    public void removeNotExistingDevices(List<Device> existingDevices, int projectId, List<ServerAction> actions) {
        for (Report report : reports) {
            for (ReportSource source : report.getReportSources()) {
                int[] deviceIds = source.getDeviceIds();
                if (deviceIds != null) {
                    int[] newDeviceIds = deviceIds;
                    for (int deviceId : deviceIds) {
                        if (Device.find(existingDevices, deviceId) == null) {
                            newDeviceIds = ArrayUtils.removeElement(newDeviceIds, deviceId);
                            source.setDeviceIds(newDeviceIds);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isSame(int deviceId, PinType pinType, int pin, boolean usePWM) {
        return false;
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pin, String value, boolean usePWM) {

    }


    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        if (widget instanceof ReportingWidget) {
            ReportingWidget srcWidget = (ReportingWidget) widget;

            sources.clear();
            sources.addAll(ReportSource.copy(srcWidget.sources));

            this.allowEndUserToDeleteDataOn = srcWidget.allowEndUserToDeleteDataOn;
            this.fontSize = srcWidget.fontSize;
            this.edge = srcWidget.edge;
            this.buttonStyle = srcWidget.buttonStyle;
            this.color.set(srcWidget.color);
            this.textColor.set(srcWidget.textColor);

            this.isDefaultColor = srcWidget.isDefaultColor;
        }
    }

    public void initTheme(AppTheme theme) {
        // Picks a dark text color for a light theme and a light text color for a dark one.
        color.set(theme.getDefaultColor(WidgetType.REPORT));
        isDefaultColor = true;
        textColor.set(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck, List<ServerAction> actions, int projectId) {
        // Only a deep theme check recolors the widget. At most one update action is
        // queued, even when both the main and text colors change.
        if (deepThemeCheck) {
            boolean hasChanged = WidgetColorThemer.applyThemeColor(this, oldTheme, newTheme, false);
            //check text color
            int textColor = this.textColor.getInt();
            int newTextColor = ThemeColorMapper.mapColorForTheme(textColor, oldTheme, newTheme);
            if (newTextColor != textColor) {
                hasChanged = true;
                this.textColor.set(newTextColor);
            }

            if (hasChanged) {
                actions.add(new UpdateWidgetAction(projectId, this));
            }

            return hasChanged;
        }
        return false;
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setDefaultColor(boolean isDefaultColor) {
        this.isDefaultColor = isDefaultColor;
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    @Override
    public void setColor(int color) {
        this.color.set(color);
    }

    /**
     * The id is unique only against reports already in the list, and the new report is not added
     * to reports here.
     */
    public Report createReport() {
        return new Report(generateNewReportId());
    }

    public Report getReport(int id) {
        for (Report report : reports) {
            if (report.getId() == id) {
                return report;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so callers' edits change the widget directly.
     */
    public ArrayList<Report> getReports() {
        return reports;
    }

    public boolean isAllowEndUserToDeleteDataOn() {
        return allowEndUserToDeleteDataOn;
    }

    public void setAllowEndUserToDeleteDataOn(boolean allowEndUserToDeleteDataOn) {
        this.allowEndUserToDeleteDataOn = allowEndUserToDeleteDataOn;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public StyledButton.Edge getEdge() {
        return edge;
    }

    public void setEdge(StyledButton.Edge edge) {
        this.edge = edge;
    }

    public StyledButton.ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    public void setButtonStyle(StyledButton.ButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public void setTextColor(int textColor) {
        this.textColor.set(textColor);
    }

    public int getTextColor() {
        return textColor.getInt();
    }

    public ArrayList<ReportSource> getSources() {
        return sources;
    }

    public void removeReport(int reportId) {
        // The iterator allows safe removal while scanning, and every report with a matching id is
        // removed.
        Iterator<Report> iter = reports.iterator();
        while (iter.hasNext()) {
            Report report = iter.next();
            if (report.getId() == reportId) {
                iter.remove();
            }
        }
    }

    @Override
    public boolean isChanged(Project project) {
        if (allowEndUserToDeleteDataOn) {
            return true;
        } else if (fontSize == FontSize.MEDIUM && edge == StyledButton.Edge.ROUNDED
                && buttonStyle == StyledButton.ButtonStyle.SOLID && sources.size() <= 0
                && reports.size() <= 0) {
            return super.isChanged(project);
        } else {
            return true;
        }
    }

}
