/*
 * Shows a numeric value as a fill bar. onBind parses the stored value, optionally range-maps it
 * through the hardware model, shifts it and the maximum so the bar starts at zero, and sets the
 * bar colour and the animation length. The pin area shows the formatted value, the pin name while
 * the project is stopped, or nothing. A package-private constructor and configureLevelView let
 * subclasses supply another layout and view setup.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.body.BodyPalette;
import com.zenbefen.android.util.BitmapUtils;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.PinRangeMapper;
import com.zenbefen.android.widget.dashboard.action.PinTextWidget;
import com.zenbefen.android.widget.dashboard.views.level.LevelView;

import java.text.DecimalFormat;

public class LevelWidget extends PinTextWidget {

    protected LevelView levelView;
    /**
     * The "#.##" pattern keeps at most two fraction digits in the shown value.
     */
    private final DecimalFormat decimalFormat = PinFormatter.createPatternFormat("#.##");

    public LevelWidget() {
        this(LayoutIds.control_level, WidgetType.LEVEL_DISPLAY.getEmptyTitleResId());
    }

    LevelWidget(int layoutId, int emptyTitle) {
        super(layoutId, emptyTitle);
    }

    /**
     * Null, or text that Float.parseFloat rejects, returns the fallback; "abc" with fallback 10
     * gives 10.
     */
    private static float parseFloatOr(String value, float or) {
        if (value == null) {
            return or;
        }

        float result;
        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            result = or;
        }

        return result;
    }

    @Override
    public void onBind(View root, Project project, Widget widget) {
        updateTitle(root, widget);

        LevelDisplay levelDisplay = (LevelDisplay) widget;

        String value = levelDisplay.getValue();
        boolean rangeMappingOn = levelDisplay.isRangeMappingOn();

        float min = levelDisplay.getMin();
        // The minimum is the fallback, so an unset or unparsable value draws an empty bar.
        float progressValue = parseFloatOr(value, min);

        if (rangeMappingOn) {
            // A value equal to Integer.MIN_VALUE as a float counts as no value in both branches
            // and is drawn at the minimum.
            if (progressValue != (float) Integer.MIN_VALUE) {
                HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, levelDisplay);
                progressValue = PinRangeMapper.mapFloatWidget(hardwareModel, levelDisplay, progressValue);
            } else {
                progressValue = min;
            }
        } else {
            progressValue = progressValue == (float) Integer.MIN_VALUE ? min : progressValue;
        }
        // Both are offset by min so the view works on 0 to range. With min 10, max 50 and value
        // 30, the progress is 20 of 40.
        float progress = (progressValue - min);
        float max = (levelDisplay.getMax() - min);

        if (levelDisplay.isShowValueOn()) {
            // Shows the mapped value, not the raw string.
            setPinText(project, HardwareModelsManager.getInstance().getPinByWidget(project, levelDisplay), decimalFormat.format(progressValue));
            showPin();
        } else {
            // With value text off, a running project hides the pin area, and a stopped one shows
            // the pin name if a pin is found.
            if (project.isActive()) {
                hidePin();
            } else {
                Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, levelDisplay);
                if (pin != null) {
                    setPinLabel(pin.getName());
                    showPin();
                } else {
                    hidePin();
                }
            }
        }

        levelView.setFlipped(levelDisplay.isAxisFlipOn());

        levelView.setMax(max);
        levelView.setProgress(progress);

        BodyPalette palette = ThemesManager.getInstance().getProjectTheme(project).getPalette();
        // The colour uses the unshifted value against the full min to max range.
        int adjustedColor = BitmapUtils.getPaletteColorFloat(min, levelDisplay.getMax(), progressValue,
                levelDisplay.getColor(), palette);

        levelView.setColor(adjustedColor);

        int duration;
        if (levelDisplay.getFrequency() == 0) {
            duration = root.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        } else {
            // Four fifths of the update interval by integer division, with no upper cap; frequency
            // 0 uses the platform's medium animation time above.
            duration = levelDisplay.getFrequency() * 4 / 5;
        }

        if (levelView.getMaxAnimationDuration() != duration) {
            levelView.setMaxAnimationDuration(duration);
        }
    }

    /**
     * Hook called from initViews once the view is found; subclasses can override it to set the
     * view up differently.
     */
    protected void configureLevelView(LevelView widgetLevelView) {
        widgetLevelView.setOrientation(1);
    }

    @Override
    protected void applyWidgetStyle(Context context, View root, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        super.applyWidgetStyle(context, root, themesManager, appTheme, widget);
        levelView.applyTheme(appTheme);
    }

    @Override
    public void initViews(Context context, View root, Project project, Widget widget) {
        super.initViews(context, root, project, widget);

        levelView = root.findViewById(ViewIds.level);
        // Configured once when the view is found, before any bind.
        configureLevelView(levelView);
    }

    @Override
    protected void releaseViews(View root) {
        super.releaseViews(root);
        levelView = null;
    }
}
