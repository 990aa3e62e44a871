/*
 * Terminal widget model that keeps an in-memory list of text lines fed by pin values, along with
 * display and input settings. Values arrive through the pin-level setValue, which splits them on
 * NUL characters and passes each part to the single-value setValue. There the string clr empties
 * the list and any other text is appended by addLine, which trims old lines once the list grows
 * too long. setValues rebuilds the list from a batch. When the parent reports a theme change, the
 * text brightness is recomputed and an update action is queued for the server.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.MultipleValueWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

import java.util.LinkedList;
import java.util.List;

public final class Terminal extends ColorOnePinWidget implements MultipleValueWidget {

    public static final String NEW_LINE = "\n";

    /**
     * Once the list exceeds 500 lines, the 50 oldest are dropped in one go, so it peaks at 501
     * lines and falls back to 451.
     */
    private static final int LINES_LIMIT = 500;
    private static final int LINES_REMOVE = 50;

    private boolean textLightOn;

    private boolean autoScrollOn = true;
    private boolean terminalInputOn = true;
    private boolean attachNewLine = false;

    /**
     * Transient, so received lines live only in memory and are never saved with the widget.
     */
    private transient LinkedList<String> lines = new LinkedList<>();

    public Terminal() {
        super(WidgetType.TERMINAL);
    }

    public void addLine(String line) {
        lines.add(line);
        if (lines.size() > LINES_LIMIT) {
            for (int i = 0; i < LINES_REMOVE; i++) {
                lines.removeFirst();
            }
        }
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck, List<ServerAction> actions, int projectId) {
        // Brightness is reset and an UpdateWidgetAction is queued only when the parent reports
        // that the theme really changed, so an unchanged widget adds nothing to actions.
        if (super.changeTheme(oldTheme, newTheme, deepThemeCheck, actions, projectId)) {
            setTextLightOn(newTheme.isLight());
            actions.add(new UpdateWidgetAction(projectId, this));
            return true;
        }

        return false;
    }

    @Override
    public void clear() {
        super.clear();
        // The parent's clear runs first, then the buffered lines are dropped.
        lines.clear();
    }

    @Override
    public void copy(Widget from) {
        super.copy(from);

        // The terminal settings are copied only from another Terminal; the received lines are
        // never copied.
        if (from instanceof Terminal) {
            Terminal source = (Terminal) from;
            this.autoScrollOn = source.autoScrollOn;
            this.terminalInputOn = source.terminalInputOn;
            this.textLightOn = source.textLightOn;
            this.attachNewLine = source.attachNewLine;
        }
    }

    public List<String> getLines() {
        // Returns a snapshot, so callers can iterate it while new lines arrive, and changes to it
        // do not reach the widget.
        return new LinkedList<>(lines);
    }

    @Override
    public void initTheme(AppTheme theme) {
        super.initTheme(theme);

        // On a light theme, text is dark only when the widget colour equals the theme's light
        // colour; on a dark theme, text is light only when it equals the dark colour. For example,
        // any other colour on a light theme gets light text.
        if (theme.isLight()) {
            if (this.getColor() == theme.getLightColor()) {
                this.setTextLightOn(false);
            } else {
                this.setTextLightOn(true);
            }
        } else {
            if (this.getColor() == theme.getDarkColor()) {
                this.setTextLightOn(true);
            } else {
                this.setTextLightOn(false);
            }
        }
    }

    public boolean isAttachNewLine() {
        return attachNewLine;
    }

    public boolean isAutoScrollOn() {
        return autoScrollOn;
    }

    @Override
    public boolean isChanged(Project project) {
        // Turning off auto-scroll or input, or turning on newline attaching, differs from the
        // defaults and marks the widget changed.
        if (!autoScrollOn || !terminalInputOn || attachNewLine) {
            return true;
        }
        return super.isChanged(project);
    }

    public boolean isTerminalInputOn() {
        return terminalInputOn;
    }

    public boolean isTextLightOn() {
        return textLightOn;
    }

    public void setAttachNewLine(boolean attachNewLine) {
        this.attachNewLine = attachNewLine;
    }

    public void setAutoScrollOn(boolean autoScrollOn) {
        this.autoScrollOn = autoScrollOn;
    }

    public void setTerminalInputOn(boolean terminalInputOn) {
        this.terminalInputOn = terminalInputOn;
    }

    public void setTextLightOn(boolean textLightOn) {
        this.textLightOn = textLightOn;
    }

    @Override
    public void setValue(String value) {
        if (value != null) {
            // The literal command clr clears the list instead of being shown; null values are
            // ignored.
            if ("clr".equals(value)) {
                clear();
            } else {
                addLine(value);
            }
        }
    }

    @Override
    public void setValues(String... value) {
        // The list is cleared first, so the result holds only this batch. A clr inside the batch
        // discards everything before it, so a, clr, b leaves just b.
        clear();
        for (String line : value) {
            if ("clr".equals(line)) {
                clear();
            } else {
                addLine(line);
            }
        }
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pin, String value, boolean usePWM) {
        if (value != null) {
            // A value carrying several lines separated by NUL characters is handled part by part,
            // so a clr part clears the lines that came before it in the same value.
            String[] split = value.split("\0");
            for (String nextString : split) {
                setValue(nextString);
            }
        }
    }

}
