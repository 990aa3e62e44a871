/*
 * Drives a character LCD view from an LCD model in one of two modes. In advanced mode the first
 * pin carries a message: "clr" clears the screen, and a four-part message starting with "p" writes
 * the model's text at the origin. Otherwise appendFormatted fills two line templates from the two
 * pins' values, the first line is forced to 16 characters, the second line is appended, and the
 * whole string is written at the origin after a clear. applyWidgetStyle sets the light and dark
 * text colours from the theme, and onBind reuses them.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LCD;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.widgets.LCDStyle;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.PinPatterns;
import com.zenbefen.android.util.PinRangeMapper;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.lcd.LCDView;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Widget representing the LCD widget.
 */
public class LcdWidget extends BaseWidget {

    /**
     * Placeholders for the first and second pin; a new matcher is created on each call.
     */
    private final Pattern pin0Pattern = PinPatterns.getPin0Pattern();
    private final Pattern pin1Pattern = PinPatterns.getPin1Pattern();
    private LCDView lcdView;
    private ImageView logoView;
    /**
     * Defaults until applyWidgetStyle reads the theme colours.
     */
    private int lightTextColor = Color.WHITE;
    private int darkTextColor = Color.BLACK;

    public LcdWidget() {
        super(LayoutIds.control_lcd);
    }

    // Replaces the first pin0 / pin1 placeholder in the format, appends the result and returns the updated placeholder state.
    private int appendFormatted(Project project, LCD lcd, String format, StringBuilder sb, int pattern) {
        // The pattern state says which placeholder is still pending across the two lines. 0 allows
        // both, 2 means pin0 was used so only pin1 may follow, and 1 means pin1 was used so only
        // pin0 may follow; finding the awaited one resets it to 0. If a first line "/pin0/"
        // returns 2, a second line "/pin0/ /pin1/" fills only pin1 and keeps "/pin0/" as literal
        // text. An empty format appends nothing and returns the state unchanged.
        if (!TextUtils.isEmpty(format)) {
            if (pattern == 0 || pattern == 1) {
                String pin = lcd.getValue(0);
                // A missing value becomes "", so the placeholder is removed instead of showing
                // "null".
                if (pin == null) {
                    pin = "";
                }

                Matcher matcher = pin0Pattern.matcher(format);
                if (matcher.find()) {
                    // Only a bound pin with a non-empty value is range-formatted; otherwise the
                    // raw string, which may be empty, replaces the placeholder.
                    if (lcd.isPinNotEmpty(0) && !TextUtils.isEmpty(pin)) {
                        // The fraction digits are taken from the matched placeholder text.
                        DecimalFormat decimalFormat = PinFormatter.createFractionFormat(matcher.group());
                        Value value = Value.obtain(lcd.getValue(0), lcd.getPinType(0));
                        HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByTargetId(project, lcd.getTargetId());
                        pin = PinRangeMapper.formatValue(hardwareModel, lcd.getPin(0), value, decimalFormat);
                        value.release();
                    }

                    // Only the first occurrence is replaced; quoteReplacement keeps '$' and '\' in
                    // the value literal.
                    format = matcher.replaceFirst(Matcher.quoteReplacement(pin));
                    if (pattern == 0) {
                        pattern = 2;
                    } else {
                        pattern = 0;
                    }
                }
            }

            // pin1Pattern searches text that already holds the pin0 value.
            if (pattern == 0 || pattern == 2) {
                String pin = lcd.getValue(1);
                if (pin == null) {
                    pin = "";
                }

                Matcher matcher = pin1Pattern.matcher(format);
                if (matcher.find()) {
                    if (lcd.isPinNotEmpty(1) && !TextUtils.isEmpty(pin)) {
                        DecimalFormat decimalFormat = PinFormatter.createFractionFormat(matcher.group());
                        Value value = Value.obtain(lcd.getValue(1), lcd.getPinType(1));
                        HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByTargetId(project, lcd.getTargetId());
                        pin = PinRangeMapper.formatValue(hardwareModel, lcd.getPin(1), value, decimalFormat);
                        value.release();
                    }

                    format = matcher.replaceFirst(Matcher.quoteReplacement(pin));
                    if (pattern == 0) {
                        pattern = 1;
                    } else {
                        pattern = 0;
                    }
                }
            }

            if (format != null) {
                sb.append(format);
            }
        }

        return pattern;
    }

    @Override
    public void onBind(View root, Project project, Widget widget) {
        LCD lcd = (LCD) widget;

        // Chooses the light or dark colour last read from the theme.
        int textColor = lcd.isTextLight() ? lightTextColor : darkTextColor;
        lcdView.setTextColor(textColor);

        int backgroundColor = lcd.getColor();
        // The background is set only on a change.
        if (lcdView.getColor() != backgroundColor) {
            lcdView.setColor(backgroundColor);
        }

        if (lcd.isAdvancedMode()) {
            String message = lcd.getValue(0);

            // No bound pin or no message leaves a blank screen.
            if (lcd.isPinEmpty(0) || TextUtils.isEmpty(message)) {
                lcdView.clear();
                return;
            }

            if ("clr".equals(message)) {
                lcdView.clear();
            } else {
                // Only a four-part command starting with "p" writes, and it writes the model's
                // text, not the message parts. Any other message leaves the screen as it was.
                String[] commands = HardwareMessage.split(message);
                int length = commands.length;

                if (length == 4 && "p".equals(commands[0])) {
                    lcdView.writeText(0, 0, lcd.getText());
                }
            }
        } else {
            String line1 = lcd.getTextFormatLine1();
            String line2 = lcd.getTextFormatLine2();

            // If both templates are empty, the two lines show the raw pin 0 and pin 1 values.
            if (TextUtils.isEmpty(line1) && TextUtils.isEmpty(line2)) {
                line1 = "/pin0/";
                line2 = "/pin1/";
            }

            StringBuilder sb = new StringBuilder();

            // The state carries into the second line, so a placeholder used on the first line is
            // not filled again there.
            int state = appendFormatted(project, lcd, line1, sb, 0);

            // The first line is cut or space-padded to exactly 16 characters, so the second line
            // starts at offset 16 of the written string. For example, "Temp 21.5" (9 characters)
            // gets 7 spaces. The second line is not cut here.
            if (sb.length() >= 16) {
                sb.delete(16, sb.length());
            } else {
                int len = sb.length();
                for (int i = len; i < 16; i++) {
                    sb.append(' ');
                }
            }

            appendFormatted(project, lcd, line2, sb, state);

            // Cleared first so that characters from a longer earlier text do not remain.
            lcdView.clear();
            lcdView.writeText(0, 0, sb.toString());
        }

    }

    @Override
    protected void applyWidgetStyle(Context context, View root, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        LCDStyle lcdStyle = appTheme.widget.lcd;

        if (logoView != null) {
            String logoImage = lcdStyle.getLogoImage();
            // With no theme logo, or a name that getIdentifier cannot resolve (it returns 0), the
            // built-in logo is used.
            if (logoImage == null) {
                logoView.setImageResource(DrawableIds.wdgt_lcd_china_logo);
            } else {
                int imageResource = context.getResources().getIdentifier(logoImage, "drawable", context.getPackageName());
                if (imageResource == 0) {
                    logoView.setImageResource(DrawableIds.wdgt_lcd_china_logo);
                } else {
                    logoView.setImageResource(imageResource);
                }
            }
        }

        // Stored for onBind and applied right away, so a theme change recolours the text without
        // waiting for a bind.
        lightTextColor = appTheme.parseColor(lcdStyle.getLightColor());
        darkTextColor = appTheme.parseColor(lcdStyle.getDarkColor());

        LCD lcd = (LCD) widget;

        int textColor = lcd.isTextLight() ? lightTextColor : darkTextColor;

        lcdView.setTextColor(textColor);
    }

    @Override
    protected void initViews(Context context, View root, Project project, Widget widget) {
        // onBind and applyWidgetStyle dereference lcdView, so this must run first; logoView is
        // null-checked where it is used.
        lcdView = root.findViewById(ViewIds.lcd);
        logoView = root.findViewById(ViewIds.logo);
    }

    @Override
    protected void releaseViews(View root) {
        lcdView = null;
        logoView = null;
    }
}
