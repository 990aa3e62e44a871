/*
 * Drives a dashboard colour picker bound to three colour channels. onBind turns the stored channel
 * values into a colour and pushes it to the RGBView and the header: it unpacks a NUL-separated
 * triple when one is present, applies per-pin range mapping, then scales each channel to 0–255.
 * ColorChangeListener runs the reverse path, turning picker colours back into channel value
 * strings and WriteValueActions for the event listener. Both paths share one ChannelScaler created
 * in initViews, and updateHeader renders the labels for both. initViews must run before onBind,
 * and releaseViews detaches the listener from the widget, project and header so late picker
 * callbacks do nothing.
 */
package com.zenbefen.android.widget.dashboard.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.widgets.RGBStyle;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.PinRangeMapper;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.dashboard.pinvalues.PinValueCache;
import com.zenbefen.android.widget.dashboard.pinvalues.PinValueCacheList;
import com.zenbefen.android.widget.dashboard.views.rgb.RGBView;
import com.zenbefen.android.widget.dashboard.views.rgb.RGBWidgetHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Control RGB widget.
 *
 */
public class RgbWidget extends BaseWidget {

    /**
     * Static so the static updateHeader and the static ColorChangeListener can format with it,
     * which means all instances share one format object.
     */
    private static final DecimalFormat valueFormat = PinFormatter.createWholeFormat();

    private RGBView rgbView;
    private RGBWidgetHeader header;
    /**
     * Created anew in each initViews and handed to that listener, so onBind and the listener's
     * callbacks scale through the same instance; it is null after releaseViews.
     */
    private ChannelScaler channelScaler;

    public RgbWidget() {
        super(LayoutIds.control_rgb, WidgetType.RGB.getEmptyTitleResId());
    }

    /**
     * Holds three slots, index 0 red, 1 green and 2 blue, each given the same linear mapper; the
     * red, green and blue helpers only fix the slot index so callers never pass raw indices.
     */
    private static class ChannelScaler extends PinValueCacheList {
        /**
         * Maps a picker position 0–255 linearly onto [min, max]: with min 0 and max 1023, position
         * 255 gives 1023 and position 128 gives about 513.5, since max - min is a float.
         */
        private final PinValueCache.ValueMapper linearMapper = new PinValueCache.ValueMapper() {
            @Override
            public float map(int position, float min, float max) {
                return (max - min) * position / 255 + min;
            }
        };

        ChannelScaler() {
            super(3);
            setMapper(0, linearMapper);
            setMapper(1, linearMapper);
            setMapper(2, linearMapper);
        }

        /**
         * Goes the other way from the linear mapper, turning a pin value into the 0–255 channel
         * scale. With pin min 0 and max 1023, position 512 gives about 127.6, which onBind
         * truncates to 127.
         */
        float scaleToRange(int position, SplitPin pin) {
            // avoids division by zero
            if (pin.getMax() == pin.getMin()) {
                // A zero-width pin range turns every value into channel 0.
                return 0;
            }
            return (position - pin.getMin()) * 255.0F / (pin.getMax() - pin.getMin());
        }

        float mapBlue(int position) {
            return getValue(2, position);
        }

        float mapBlueInverse(int position) {
            return getMappedValue(2, position);
        }

        float mapGreen(int position) {
            return getValue(1, position);
        }

        float mapGreenInverse(int position) {
            return getMappedValue(1, position);
        }

        float mapRed(int position) {
            return getValue(0, position);
        }

        float mapRedInverse(int position) {
            return getMappedValue(0, position);
        }

        /**
         * Recomputes each slot from its channel's pin and the widget's target device over the
         * 0–255 picker range; onBind calls it before anything reads the scaler, so the header and
         * listener work from the current pins.
         */
        public void syncChannels(Project project, RGB widget) {
            int deviceId = widget.getTargetId();

            computeValues(project, 0, deviceId, widget.getPin(0), 0, 255);
            computeValues(project, 1, deviceId, widget.getPin(1), 0, 255);
            computeValues(project, 2, deviceId, widget.getPin(2), 0, 255);
        }
    }

    /**
     * For example, pin name V1 with value 200 gives "V1 : 200".
     */
    private static String formatPinValue(String label, String value) {
        return String.format("%s : %s", label, value);
    }

    /**
     * Renders the header from a colour by converting each 0–255 channel back to a pin value with
     * the forward mappers. A split widget hides the title and labels each channel separately,
     * prefixing the pin name only when a board model is found, that channel has a pin, and the
     * project isn't active. A non-split widget shows pin 0's name as its title under the same
     * not-active rule and formats all three values through pin 0.
     */
    private static void updateHeader(Project project, RGB widget,
                                     int color,
                                     RGBWidgetHeader header,
                                     ChannelScaler channelScaler) {
        float red = channelScaler.mapRed(Color.red(color));
        float green = channelScaler.mapGreen(Color.green(color));
        float blue = channelScaler.mapBlue(Color.blue(color));

        if (widget.isSplit()) {
            header.setShowTitle(false);
            boolean active = project.isActive();
            HardwareModel boardModel = HardwareModelsManager.getInstance()
                    .getModelByWidget(project, widget);
            if (boardModel != null && widget.isPinNotEmpty(0) && !active) {
                Pin pin = boardModel.getPin(widget, 0);
                if (pin != null) {
                    header.setRed(formatPinValue(pin.getName(), valueFormat.format(red)));
                } else {
                    header.setRed(valueFormat.format(red));
                }
            } else {
                header.setRed(valueFormat.format(red));
            }
            if (boardModel != null && widget.isPinNotEmpty(1) && !active) {
                Pin pin = boardModel.getPin(widget, 1);
                if (pin != null) {
                    header.setGreen(formatPinValue(pin.getName(), valueFormat.format(green)));
                } else {
                    header.setGreen(valueFormat.format(green));
                }
            } else {
                header.setGreen(valueFormat.format(green));
            }
            if (boardModel != null && widget.isPinNotEmpty(2) && !active) {
                Pin pin = boardModel.getPin(widget, 2);
                if (pin != null) {
                    header.setBlue(formatPinValue(pin.getName(), valueFormat.format(blue)));
                } else {
                    header.setBlue(valueFormat.format(blue));
                }
            } else {
                header.setBlue(valueFormat.format(blue));
            }

        } else {
            header.setShowTitle(true);
            HardwareModel boardModel = HardwareModelsManager.getInstance()
                    .getModelByWidget(project, widget);
            // boardModel may be null; pin then stays null and the formatter receives null for
            // every channel.
            Pin pin = boardModel == null ? null : boardModel.getPin(widget, 0);
            if (pin != null && !project.isActive()) {
                header.setTitle(pin.getName());
            } else {
                header.setTitle("");
            }
            header.setRed(PinFormatter.formatPinFloat(pin, red));
            header.setGreen(PinFormatter.formatPinFloat(pin, green));
            header.setBlue(PinFormatter.formatPinFloat(pin, blue));
        }
    }

    @Override
    public void onBind(View root, Project project, Widget widget) {
        RGB rgb = (RGB) widget;
        setTitle(rgb.getLabel());

        // If any channel value is null, this colour already stored on the widget is kept
        // unchanged.
        int color = rgb.getColor();

        channelScaler.syncChannels(project, rgb);

        int red = 0;
        int green = 0;
        int blue = 0;

        String redValue = rgb.getValue(0);
        String greenValue = rgb.getValue(1);
        String blueValue = rgb.getValue(2);

        if (redValue != null && blueValue != null && greenValue != null) {
            // A NUL inside channel 0's value means all three components arrive packed in that one
            // value and are split apart here; the other two values are then ignored.
            if (redValue.contains("\0")) {
                String[] parts = HardwareMessage.split(redValue);
                if (parts.length == 3) {
                    red = NumberParser.parseFloatAsInt(parts[0], 0);
                    green = NumberParser.parseFloatAsInt(parts[1], 0);
                    blue = NumberParser.parseFloatAsInt(parts[2], 0);
                } else {
                    // On a wrong part count, color takes this constant, and the check below then
                    // skips recomputation, so the widget and the view receive exactly this
                    // constant.
                    color = 0xFF24C48E;
                }
            } else {
                red = NumberParser.parseFloatAsInt(redValue, 0);
                green = NumberParser.parseFloatAsInt(greenValue, 0);
                blue = NumberParser.parseFloatAsInt(blueValue, 0);
            }

            // The test compares the colour variable itself, so a widget whose stored colour
            // already equals this constant also skips recomputation even when the values parsed.
            if (color != 0xFF24C48E) {
                HardwareModel boardModel = HardwareModelsManager.getInstance()
                        .getModelByWidget(project, rgb);
                // Range mapping runs per channel before scaling, so each value is first brought
                // into its pin's range and then scaled from that range to 0–255.
                if (rgb.isRangeMappingOn(0)) {
                    red = PinRangeMapper.mapIntPin(boardModel, rgb.getPin(0), red);
                }
                if (rgb.isRangeMappingOn(1)) {
                    green = PinRangeMapper.mapIntPin(boardModel, rgb.getPin(1), green);
                }
                if (rgb.isRangeMappingOn(2)) {
                    blue = PinRangeMapper.mapIntPin(boardModel, rgb.getPin(2), blue);
                }

                red = (int) channelScaler.scaleToRange(red, rgb.getPin(0));
                green = (int) channelScaler.scaleToRange(green, rgb.getPin(1));
                blue = (int) channelScaler.scaleToRange(blue, rgb.getPin(2));

                // Without range mapping, red 1023, green 0 and blue 512 on 0–1023 pins become 255,
                // 0 and 127 before packing.
                color = Color.rgb(red, green, blue);
            }
        }

        // The colour is written to the model as well as the view, so the next onBind starts from
        // it at the getColor step.
        rgb.setColor(color);
        rgbView.setColor(color);

        updateHeader(project, rgb, color, header, channelScaler);

        root.setTag(ViewIds.tag_control_id, widget.getId());
        root.setTag(ViewIds.tag_rgb_split, rgb.isSplit());
    }

    @Override
    protected void applyWidgetStyle(Context context, View root, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        RGBStyle style = appTheme.widget.rgb;

        header.applyTheme(appTheme);

        // The style gives the handle stroke width in dp, which is converted to pixels with the
        // view's context.
        rgbView.setStrokeWidth(OsUtil.dpToPxInt(style.getHandleStrokeWidth(), rgbView.getContext()));
        rgbView.setStrokeColor(appTheme.parseColor(style.getHandleStrokeColor()));
    }

    @Override
    protected void initViews(Context context, View root, Project project, Widget widget) {
        // Must run before onBind, because it creates the scaler and the listener that onBind and
        // the picker rely on. The listener keeps the project and widget passed here, not those of
        // later binds.
        header = root.findViewById(ViewIds.rgb_header);
        rgbView = root.findViewById(ViewIds.select_color);

        this.channelScaler = new ChannelScaler();
        rgbView.setOnColorChangedListener(new ColorChangeListener(project,
                (RGB) widget, header, channelScaler));
    }

    @Override
    protected void releaseViews(View root) {
        // The type check guards against the view holding another listener or none; clearing
        // references makes any later picker callback return early.
        if (rgbView.getOnColorChangedListener() instanceof ColorChangeListener) {
            ((ColorChangeListener) rgbView.getOnColorChangedListener()).clearReferences();
        }

        rgbView = null;
        header = null;
        channelScaler = null;
    }

    private static class ColorChangeListener implements RGBView.OnColorChangedListener {

        /**
         * Nulled by clearReferences; each callback checks rgbWidget before doing anything.
         */
        private RGB rgbWidget;
        private Project project;
        private RGBWidgetHeader widgetHeader;

        private ChannelScaler channelScaler;

        /**
         * Starting at this constant means a first colour equal to it, with no send allowed, hits
         * applyColor's early return.
         */
        private int lastColor = 0xFF24C48E;
        private WidgetEventListener actionConsumer;

        /**
         * Reused buffer for split sends. It is cleared after each dispatch, so actions collected
         * while no consumer is set are dropped rather than kept.
         */
        private final ArrayList<ServerAction> pendingActions = new ArrayList<>();

        ColorChangeListener(Project project, RGB widget, RGBWidgetHeader widgetHeader,
                            ChannelScaler channelScaler) {
            this.rgbWidget = widget;
            this.project = project;
            this.widgetHeader = widgetHeader;
            this.channelScaler = channelScaler;
        }

        /**
         * Always writes the colour to the model, then stops if the colour is unchanged and no send
         * is allowed. Otherwise it refreshes the header. When sending, it converts each channel to
         * a value string, using the inverse mapper for pins with range mapping and the forward one
         * otherwise, and stores it on the widget. It then emits writes: one per channel with a pin
         * index of 0 or more when split, or one whole-widget action when pin 0 is set.
         */
        private void applyColor(int color, boolean allowSendColorToServer, boolean immediate) {
            if (rgbWidget == null || project == null) return;

            rgbWidget.setColor(color);

            if (lastColor == color && !allowSendColorToServer) {
                return;
            }

            updateHeader(project, rgbWidget, color, widgetHeader, channelScaler);

            if (allowSendColorToServer) {
                int red = Color.red(color);
                float redValue;
                if (rgbWidget.getPin(0).isRangeMappingOn()) {
                    redValue = channelScaler.mapRedInverse(red);
                } else {
                    redValue = channelScaler.mapRed(red);
                }
                String redstr = valueFormat.format(redValue);
                rgbWidget.setValue(0, redstr);

                int green = Color.green(color);
                float greenValue;
                if (rgbWidget.getPin(1).isRangeMappingOn()) {
                    greenValue = channelScaler.mapGreenInverse(green);
                } else {
                    greenValue = channelScaler.mapGreen(green);
                }
                String greenstr = valueFormat.format(greenValue);
                rgbWidget.setValue(1, greenstr);

                int blue = Color.blue(color);
                float blueValue;
                if (rgbWidget.getPin(2).isRangeMappingOn()) {
                    blueValue = channelScaler.mapBlueInverse(blue);
                } else {
                    blueValue = channelScaler.mapBlue(blue);
                }
                String bluestr = valueFormat.format(blueValue);
                rgbWidget.setValue(2, bluestr);

                // When split, each channel targets its own pin and so gets its own action; a
                // negative pin index means that channel has no pin and sends nothing.
                if (rgbWidget.isSplit()) {
                    if (rgbWidget.getPinIndex(0) >= 0) {
                        WriteValueAction action = WriteValueAction.obtain(rgbWidget, 0,
                                project.getId());
                        action.setImmediate(immediate);
                        pendingActions.add(action);
                    }
                    if (rgbWidget.getPinIndex(1) >= 0) {
                        WriteValueAction action = WriteValueAction.obtain(rgbWidget, 1,
                                project.getId());
                        action.setImmediate(immediate);
                        pendingActions.add(action);
                    }
                    if (rgbWidget.getPinIndex(2) >= 0) {
                        WriteValueAction action = WriteValueAction.obtain(rgbWidget, 2,
                                project.getId());
                        action.setImmediate(immediate);
                        pendingActions.add(action);
                    }

                    if (!pendingActions.isEmpty()) {
                        if (actionConsumer != null) {
                            for (ServerAction action : pendingActions) {
                                actionConsumer.onServerAction(action);
                            }
                        }
                        pendingActions.clear();
                    }
                } else if (rgbWidget.isPinNotEmpty(0)) {
                    WriteValueAction action = WriteValueAction.obtain(rgbWidget, project.getId());
                    action.setImmediate(immediate);
                    if (actionConsumer != null) {
                        actionConsumer.onServerAction(action);
                    }
                }
            }

            // Updated even when nothing was sent, so a repeat of this colour during a drag is
            // skipped next time.
            lastColor = color;
        }

        /**
         * During a drag, the colour is sent only when send-on-release is off, and not marked
         * immediate.
         */
        @Override
        public void onColorChanged(RGBView view, int color) {
            if (rgbWidget == null) return;

            applyColor(color, !rgbWidget.isSendOnReleaseOn(), false);
        }

        /**
         * On release, the colour is sent only when send-on-release is on, marked immediate;
         * otherwise the header is refreshed only if the colour differs from the last one.
         */
        @Override
        public void onColorReleased(RGBView view, int color) {
            if (rgbWidget == null) return;

            applyColor(color, rgbWidget.isSendOnReleaseOn(), true);
        }

        public void clearReferences() {
            rgbWidget = null;
            project = null;
            widgetHeader = null;
        }

        public void setActionConsumer(WidgetEventListener actionConsumer) {
            this.actionConsumer = actionConsumer;
        }
    }

    /**
     * rgbView is null after releaseViews, and this guard lets the call run on a released widget;
     * the consumer set here is what applyColor dispatches to.
     */
    @Override
    public void setEventListener(View root, WidgetEventListener eventListener) {
        super.setEventListener(root, eventListener);

        if (rgbView != null && rgbView.getOnColorChangedListener() instanceof ColorChangeListener) {
            ((ColorChangeListener) rgbView.getOnColorChangedListener()).setActionConsumer(eventListener);
        }
    }

    /**
     * The picker is enabled and clickable only when isDemoMode is true, whatever the base call
     * does with the rest of the view.
     */
    @Override
    public void setEnabledState(View root, Project project, Widget widget, boolean isDemoMode) {
        super.setEnabledState(root, project, widget, isDemoMode);

        rgbView.setEnabled(isDemoMode);
        rgbView.setClickable(isDemoMode);
    }
}
