package com.zenbefen.android.widget.dashboard.control;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.TwoAxisJoystick;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.Orientations;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.PinRangeMapper;
import com.zenbefen.android.widget.dashboard.action.PinTextWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.dashboard.pinvalues.PinValueCache;
import com.zenbefen.android.widget.dashboard.pinvalues.PinValueCacheList;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickMoveListener;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickView;

/**
 * Widget for representing 2axis joystick.
 */
public class JoystickWidget extends PinTextWidget {

    private JoystickView joystickView;
    private JoystickValueMapper joystickState;
    private JoystickMoveHandler moveHandler;

    private Orientations.ScreenOrientation orientation = Orientations.ScreenOrientation.PORTRAIT;

    private int pin0Color = Color.WHITE;
    private int pin1Color = Color.WHITE;

    public JoystickWidget() {
        super(LayoutIds.control_joystick, WidgetType.TWO_AXIS_JOYSTICK.getEmptyTitleResId());
    }

    private static int computeMovementRange(float min, float max, int movementBound) {
        float diff = Math.abs(max - min);
        int movementRange = Math.round(diff / 2);
        int compare = Float.compare(diff, 0);
        //skip offset calculation if diff pin values 0 or movement range is 0
        if (compare != 0 && movementBound != 0) {
            int offset;
            if (movementBound < diff) {
                offset = Math.round(movementRange * 0.05f);
            } else if (movementRange <= 10) {
                offset = 1;
            } else {
                offset = Math.round(movementRange * 0.1f);
            }
            movementRange += offset;
        }
        return movementRange;
    }

    private static CharSequence buildValueText(Project project, TwoAxisJoystick joystick, float pinValue0,
                                               float pinValue1, int pin0Color, int pin1Color) {
        HardwareModel model = HardwareModelsManager.getInstance().getModelByWidget(project, joystick);
        Pin pin0 = model == null ? null : model.getPin(joystick, 0);
        Pin pin1 = model == null ? null : model.getPin(joystick, 1);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        boolean projectActive = project.isActive();

        if (pin0 != null && !projectActive) {
            builder.append(pin0.getName()).append(':').append(' ');
        }
        builder.append(PinFormatter.formatPinFloat(pin0, pinValue0));

        int firstLineEnd = builder.length();

        builder.append('\n');
        int secondLineStart = builder.length();

        if (pin1 != null && !projectActive) {
            builder.append(pin1.getName()).append(':').append(' ');
        }
        builder.append(PinFormatter.formatPinFloat(pin1, pinValue1));

        builder.setSpan(new ForegroundColorSpan(pin0Color), 0, firstLineEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(pin1Color), secondLineStart, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    private float clampToPinRange(TwoAxisJoystick joystick, int index, int v) {
        SplitPin pin = joystick.getPin(index);
        if (pin.getMin() < pin.getMax()) {
            if (v < pin.getMin()) return pin.getMin();
            if (v > pin.getMax()) return pin.getMax();
        } else {
            if (v > pin.getMin()) return pin.getMin();
            if (v < pin.getMax()) return pin.getMax();
        }
        return v;
    }

    @Override
    public void onBind(View widgetView, Project project, Widget widget) {
        setTitle(widget.getLabel());

        TwoAxisJoystick joystick = (TwoAxisJoystick) widget;

        joystickView.setStrokeSize(joystick.getWidth(), joystick.getHeight());

        SplitPin pin0 = joystick.getPin(0);
        SplitPin pin1 = joystick.getPin(1);

        if (joystick.isPortraitLocked()) {
            joystickView.setScreenOrientation(Orientations.ScreenOrientation.PORTRAIT);
            joystickView.setXAxisInverted(false);
            joystickView.setYAxisInverted(false);
            joystickView.setMovementRangeX(computeMovementRange(joystick.getPinMin(0), joystick.getPinMax(0), joystickView.getMeasuredWidth()));
            joystickView.setMovementRangeY(computeMovementRange(joystick.getPinMin(1), joystick.getPinMax(1), joystickView.getMeasuredHeight()));

            //apply widget box bounds to the mapper
            joystickState.applyMovementRange(project, joystick.getTargetId(),
                    pin0, pin1,
                    (int) joystickView.getMovementRangeX(), (int) joystickView.getMovementRangeY());
        } else {
            joystickView.setScreenOrientation(orientation);

            switch (orientation) {
                default: {
                    joystickView.setMovementRangeX(computeMovementRange(joystick.getPinMin(0), joystick.getPinMax(0), joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(computeMovementRange(joystick.getPinMin(1), joystick.getPinMax(1), joystickView.getMeasuredHeight()));

                    //apply widget box bounds to the mapper
                    joystickState.applyMovementRange(project, joystick.getTargetId(),
                            pin0, pin1,
                            (int) joystickView.getMovementRangeX(), (int) joystickView.getMovementRangeY());

                    joystickView.setXAxisInverted(false);
                    joystickView.setYAxisInverted(false);
                    break;
                }
                case LANDSCAPE: {
                    joystickView.setMovementRangeX(computeMovementRange(joystick.getPinMin(1), joystick.getPinMax(1), joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(computeMovementRange(joystick.getPinMin(0), joystick.getPinMax(0), joystickView.getMeasuredHeight()));

                    //apply widget box bounds to the mapper
                    joystickState.applyMovementRange(project, joystick.getTargetId(),
                            pin1, pin0,
                            (int) joystickView.getMovementRangeX(), (int) joystickView.getMovementRangeY());

                    joystickView.setXAxisInverted(false);
                    joystickView.setYAxisInverted(true);
                    break;
                }
                case REVERSED_PORTRAIT: {
                    joystickView.setMovementRangeX(computeMovementRange(joystick.getPinMin(0), joystick.getPinMax(0), joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(computeMovementRange(joystick.getPinMin(1), joystick.getPinMax(1), joystickView.getMeasuredHeight()));

                    //apply widget box bounds to the mapper
                    joystickState.applyMovementRange(project, joystick.getTargetId(),
                            pin0, pin1,
                            (int) joystickView.getMovementRangeX(), (int) joystickView.getMovementRangeY());

                    joystickView.setXAxisInverted(true);
                    joystickView.setYAxisInverted(true);
                    break;
                }
                case REVERSED_LANDSCAPE: {
                    joystickView.setMovementRangeX(computeMovementRange(joystick.getPinMin(1), joystick.getPinMax(1), joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(computeMovementRange(joystick.getPinMin(0), joystick.getPinMax(0), joystickView.getMeasuredHeight()));

                    //apply widget box bounds to the mapper
                    joystickState.applyMovementRange(project, joystick.getTargetId(),
                            pin1, pin0,
                            (int) joystickView.getMovementRangeX(), (int) joystickView.getMovementRangeY());

                    joystickView.setXAxisInverted(true);
                    joystickView.setYAxisInverted(false);
                }
            }
        }
        joystickView.setAutoReturnToCenter(joystick.isAutoReturnOn());

        int originX = Math.round((joystick.getPinMax(0) + joystick.getPinMin(0)) / 2.0f);
        int originY = Math.round((joystick.getPinMax(1) + joystick.getPinMin(1)) / 2.0f);

        String value0 = joystick.getValue(0);
        String value1 = joystick.getValue(1);

        int x = originX;
        int y = originY;
        if (value0 != null && value1 != null) {
            // values come either one per pin or both pins share one X\0Y string
            if (value0.equals(value1) && value0.contains("\u0000")) {
                String[] hv = HardwareMessage.split(value0);
                if (hv.length == 2) {
                    x = NumberParser.parseIntOrDefault(hv[0], originX);
                    y = NumberParser.parseIntOrDefault(hv[1], originY);
                }
            } else {
                x = NumberParser.parseIntOrDefault(value0, originX);
                y = NumberParser.parseIntOrDefault(value1, originY);
            }

            //check if same position
            if (x == originX && y == originY) {
                joystickView.reset();
            } else {

                HardwareModel model = HardwareModelsManager.getInstance().getModelByWidget(project, joystick);

                //no mapping to fit joystick range. Use same as position
                int value_x = pin0.isRangeMappingOn() ? PinRangeMapper.mapIntPin(model, pin0, x) : x;
                int value_y = pin1.isRangeMappingOn() ? PinRangeMapper.mapIntPin(model, pin1, y) : y;

                //clamp
                x = (int) clampToPinRange(joystick, 0, value_x);
                y = (int) clampToPinRange(joystick, 1, value_y);

                int movementX = pin0.getMax() < pin0.getMin() ? originX - x : x - originX;
                int movementY = pin1.getMax() < pin1.getMin() ? originY - y : y - originY;

                joystickView.setValue(movementX, movementY);
            }
        } else {
            joystickView.reset();
        }

        setPinLabel(buildValueText(project, joystick, x, y, pin0Color, pin1Color));

        if (joystickView.getHandleColor() != joystick.getColor()) {
            joystickView.setHandleColor(joystick.getColor());
        }
    }

    public void setOrientation(Orientations.ScreenOrientation orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void applyWidgetStyle(Context context, View widgetView, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        super.applyWidgetStyle(context, widgetView, themesManager, appTheme, widget);

        ColorMultiPinWidget joystick = (TwoAxisJoystick) widget;

        int[] pinShadowColors = appTheme.widgetSettings.inputPinField.getPinColors();
        if (pinShadowColors.length >= 2) {
            pin0Color = appTheme.parseColor(pinShadowColors[0]);
            pin1Color = appTheme.parseColor(pinShadowColors[1]);
        } else {
            pin0Color = pin1Color = appTheme.parseColor(appTheme.getTextStyle(appTheme.widget.getPinLabelTextStyle()));
        }
        moveHandler.setPinColors(pin0Color, pin1Color);

        joystickView.onThemeChanged(appTheme);
        if (joystickView.getHandleColor() != joystick.getColor()) {
            joystickView.setHandleColor(joystick.getColor());
        }
    }

    @Override
    protected void initViews(Context context, View widgetView, Project project, Widget widget) {
        super.initViews(context, widgetView, project, widget);

        joystickView = widgetView.findViewById(ViewIds.joystick);

        TextView pinLabel = getPinView();
        pinLabel.setSingleLine(false);
        pinLabel.setMaxLines(2);

        joystickState = new JoystickValueMapper();
        moveHandler = new JoystickMoveHandler(joystickState, (TwoAxisJoystick) widget, project, pinLabel);

        joystickView.setScreenOrientation(Orientations.ScreenOrientation.PORTRAIT);
        joystickView.setMoveResolution(0.5f);
        joystickView.setOnJoystickMoveListener(moveHandler);
    }

    @Override
    protected void releaseViews(View widgetView) {
        super.releaseViews(widgetView);

        moveHandler.release();

        joystickView = null;
        joystickState = null;
    }

    @Override
    public void setEventListener(View widgetView, WidgetEventListener eventListener) {
        super.setEventListener(widgetView, eventListener);

        moveHandler.setActionHandler(eventListener);
    }

    private static class JoystickMoveHandler implements JoystickMoveListener {

        private WidgetEventListener actionHandler;
        private JoystickValueMapper joystickState;
        private TwoAxisJoystick joystick;
        private Project project;
        private TextView valueView;

        int lastX = Integer.MIN_VALUE;
        int lastY = Integer.MIN_VALUE;

        private int pin0Color = Color.WHITE;
        private int pin1Color = Color.WHITE;

        JoystickMoveHandler(JoystickValueMapper joystickState, TwoAxisJoystick joystick, Project project, TextView valueView) {
            this.joystickState = joystickState;
            this.joystick = joystick;
            this.project = project;
            this.valueView = valueView;
        }

        private boolean isLandscape(JoystickView view, TwoAxisJoystick joystick) {
            Orientations.ScreenOrientation orientation = view.getScreenOrientation();
            return !joystick.isPortraitLocked() &&
                    (orientation == Orientations.ScreenOrientation.LANDSCAPE
                            || orientation == Orientations.ScreenOrientation.REVERSED_LANDSCAPE);
        }

        @Override
        public void onJoystickMoved(JoystickView view, int x, int y) {
            if (joystick == null) {
                return;
            }
            if (x == lastX && y == lastY) return;
            lastX = x;
            lastY = y;

            if (joystickState == null) return;

            boolean isLandscape = isLandscape(view, joystick);
            float position_x = 0.0f;
            float position_y = 0.0f;
            if (isLandscape) {
                position_x = joystickState.getPositionY(y);
                position_y = joystickState.getPositionX(x);
            } else {
                position_x = joystickState.getPositionX(x);
                position_y = joystickState.getPositionY(y);
            }

            //if joystick in active mode show value
            if (valueView != null) {
                valueView.setText(buildValueText(project, joystick, position_x, position_y, pin0Color, pin1Color));
            }

            float value0;
            float value1;
            if (joystick.isRangeMappingOn(0)) {
                if (isLandscape) value0 = joystickState.getValueY(y);
                else value0 = joystickState.getValueX(x);
            } else {
                value0 = position_x;
            }
            if (joystick.isRangeMappingOn(1)) {
                if (isLandscape) value1 = joystickState.getValueX(x);
                else value1 = joystickState.getValueY(y);
            } else {
                value1 = position_y;
            }

            //formatting
            String formattedValue0 = (joystick.getPinType(0) == PinType.VIRTUAL
                    && !PinFormatter.isWholeNumber(value0))
                    ? String.valueOf(value0) : String.valueOf((int) value0);
            // Merged, both values go to pin 0, so its type decides the format.
            String formattedValue1 = (joystick.getPinType(joystick.isSplit() ? 1 : 0) == PinType.VIRTUAL
                    && !PinFormatter.isWholeNumber(value1))
                    ? String.valueOf(value1) : String.valueOf((int) value1);

            joystick.getPin(0).setValue(formattedValue0);
            joystick.getPin(1).setValue(formattedValue1);

            if (joystick.isSplit()) {
                if (joystick.getPinIndex(0) >= 0) {
                    if (actionHandler != null) {
                        actionHandler.onServerAction(
                                WriteValueAction.obtain(joystick, 0, project.getId()));
                    }
                }
                if (joystick.getPinIndex(1) >= 0) {
                    if (actionHandler != null) {
                        actionHandler.onServerAction(
                                WriteValueAction.obtain(joystick, 1, project.getId()));
                    }
                }
            } else {
                if (joystick.getPinIndex(0) >= 0) {
                    WriteValueAction action = WriteValueAction.obtain(joystick, project.getId());
                    if (actionHandler != null) {
                        actionHandler.onServerAction(action);
                    }
                }
            }
        }

        @Override
        public void onJoystickReleased(JoystickView view) {
        }

        @Override
        public void onCenterReached(JoystickView view) {
        }

        void release() {
            project = null;
            joystick = null;
            joystickState = null;
            valueView = null;
        }

        void setActionHandler(WidgetEventListener actionHandler) {
            this.actionHandler = actionHandler;
        }

        void setPinColors(int pin0Color, int pin1Color) {
            this.pin0Color = pin0Color;
            this.pin1Color = pin1Color;
        }
    }

    private static class JoystickValueMapper extends PinValueCacheList {

        private final PinValueCache.ValueMapper axisMapper = new PinValueCache.ValueMapper() {
            @Override
            public float map(int position, float min, float max) {
                int origin = Math.round((max + min) / 2.0f);
                float current;
                if (min < max) {
                    current = origin + position;
                    if (current < min) return min;
                    else if (current > max) return max;
                } else {
                    current = origin - position;
                    if (current > min) return min;
                    else if (current < max) return max;
                }
                return current;
            }
        };

        JoystickValueMapper() {
            super(2);
            setMapper(0, axisMapper);
            setMapper(1, axisMapper);
        }

        float getValueX(int x) {
            return getMappedValue(0, x);
        }

        float getValueY(int y) {
            return getMappedValue(1, y);
        }

        float getPositionX(int x) {
            return getValue(0, x);
        }

        float getPositionY(int y) {
            return getValue(1, y);
        }

        public void applyMovementRange(Project project, int targetId, SplitPin pin0, SplitPin pin1, int movementRangeX, int movementRangeY) {
            movementRangeX = Math.abs(movementRangeX);
            movementRangeY = Math.abs(movementRangeY);
            computeValues(project, 0, targetId, pin0, -movementRangeX, movementRangeX);
            computeValues(project, 1, targetId, pin1, -movementRangeY, movementRangeY);
        }
    }
}
