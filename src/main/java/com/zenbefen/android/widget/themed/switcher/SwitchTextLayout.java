/*
 * Lays out a SwitchButton between two text prompts, inflated from a layout resource, and marks the
 * prompt on the current side as selected. The switch's own listener keeps the prompt flags and
 * text styles in step with the checked state, then passes the event on to the outer listener.
 * onThemeChanged rebuilds the active and idle text styles from the theme's switch style and
 * applies them. The styles are dropped on detach and rebuilt on attach from the stored theme name.
 * Checked state, enabling and toggling are all forwarded to the inner switch.
 */
package com.zenbefen.android.widget.themed.switcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.SwitchStyle;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class SwitchTextLayout extends RelativeLayout implements Checkable, ThemeListener {

    private String themeName;

    private TextView leftPrompt;
    private TextView rightPrompt;

    private SwitchButton switchButton;

    /**
     * Built in onThemeChanged and cleared on detach; null means the prompts must not be restyled
     * until the styles are rebuilt.
     */
    private TextStyle activeTextStyle;
    private TextStyle idleTextStyle;

    private SwitchButton.OnCheckedChangeListener checkedListener;

    public SwitchTextLayout(Context context) {
        super(context);
        init();
    }

    public SwitchTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }

        themeName = theme.getName();

        // The inner switch skips this if it has already applied the same theme in its own init.
        switchButton.onThemeChanged(theme);

        SwitchStyle switchSettings = theme.widgetSettings.switchButton;
        activeTextStyle = new TextStyle(theme.getTextStyle(switchSettings.getActiveLabelTextStyle()));
        idleTextStyle = new TextStyle(theme.getTextStyle(switchSettings.getIdleLabelTextStyle()));

        // A selected left prompt, which means checked, gets the idle style and the right prompt
        // gets the active style; otherwise the other way round, matching the listener below.
        if (leftPrompt.isSelected()) {
            ThemedTextView.applyStyle(leftPrompt, theme, idleTextStyle);
            ThemedTextView.applyStyle(rightPrompt, theme, activeTextStyle);
        } else {
            ThemedTextView.applyStyle(leftPrompt, theme, activeTextStyle);
            ThemedTextView.applyStyle(rightPrompt, theme, idleTextStyle);
        }
    }

    public String getThemeName() {
        return themeName;
    }

    protected void init() {
        // Inflates straight into this layout, so the views below are direct descendants found by
        // id.
        inflate(getContext(), LayoutIds.switcher_text, this);

        leftPrompt = findViewById(ViewIds.switch_prompt_left);
        rightPrompt = findViewById(ViewIds.switch_prompt_right);
        switchButton = findViewById(ViewIds.switch_button);

        int margin_end = getResources().getDimensionPixelOffset(DimenRes.margin_widget_settings_horizontal);
        int margin_top = getResources().getDimensionPixelOffset(DimenRes.margin_widget_settings_vertical);
        // Top and bottom padding are equal; the same horizontal value is used at both ends.
        int margin_bottom = margin_top;

        setPaddingRelative(margin_end, margin_top, margin_end, margin_bottom);

        //set initial state
        switchButton.setChecked(true);
        // setChecked runs before the listener is attached, so no callback fires; the prompt flags
        // are set by hand to match the checked switch.
        leftPrompt.setSelected(true);
        rightPrompt.setSelected(false);

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                leftPrompt.setSelected(isChecked);
                rightPrompt.setSelected(!isChecked);

                // While detached the styles are null, so only the flags change and
                // onAttachedToWindow restyles later.
                if (activeTextStyle != null && idleTextStyle != null) {
                    // The theme is looked up by the stored name, which may differ from the current
                    // app theme.
                    AppTheme theme = ThemesManager.getInstance().findTheme(themeName);
                    if (isChecked) {
                        ThemedTextView.applyStyle(leftPrompt, theme, idleTextStyle);
                        ThemedTextView.applyStyle(rightPrompt, theme, activeTextStyle);
                    } else {
                        ThemedTextView.applyStyle(leftPrompt, theme, activeTextStyle);
                        ThemedTextView.applyStyle(rightPrompt, theme, idleTextStyle);
                    }
                }

                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(button, isChecked);
                }
            }
        });

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    @Override
    public boolean isChecked() {
        return switchButton.isChecked();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when styles were dropped by a detach; themeName is cleared first so the
        // same-name guard in onThemeChanged does not return early.
        if (themeName != null && activeTextStyle == null) {
            AppTheme theme = ThemesManager.getInstance().findTheme(themeName);
            themeName = null;
            onThemeChanged(theme);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        activeTextStyle = null;
        idleTextStyle = null;
    }

    @Override
    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwards enabling so the inner switch stops responding with the outer layout.
        switchButton.setEnabled(enabled);
    }

    public void setOnCheckedChangeListener(SwitchButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setPromptLeft(int promptStringRes) {
        leftPrompt.setText(promptStringRes);
    }

    public void setPromptRight(int promptStringRes) {
        rightPrompt.setText(promptStringRes);
    }

    @Override
    public void toggle() {
        switchButton.toggle();
    }

}
