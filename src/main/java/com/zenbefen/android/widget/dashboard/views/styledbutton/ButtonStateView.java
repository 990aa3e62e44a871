package com.zenbefen.android.widget.dashboard.views.styledbutton;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.widgets.StyledButtonStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.views.button.PressableTextView;

/**
 * Pressable face of a styled button. It shows the on state (text, icon, colours) while selected and
 * the off state otherwise; the background follows the button's edge and style. While the project
 * is not active the pin name, if any, stands in for the state text.
 */
public class ButtonStateView extends PressableTextView {

    /**
     * Created in initView, which the parent constructor calls, so it has no initializer.
     */
    private ButtonBackgroundDrawable backgroundDrawable;
    private String themeName;

    private StyledButton.ButtonState onState;
    private StyledButton.ButtonState offState;
    private String pinName;
    private boolean stateEnabled;

    public ButtonStateView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);

        backgroundDrawable = new ButtonBackgroundDrawable();
        setBackground(backgroundDrawable);

        super.initView(context);

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        if (TextUtils.equals(themeName, theme.getName())) {
            return;
        }
        themeName = theme.getName();

        StyledButtonStyle style = theme.widget.styledButton;
        backgroundDrawable.setStroke(OsUtil.dpToPxInt(style.getStroke(), getContext()));
        backgroundDrawable.setCornersRadius(OsUtil.dpToPxInt(style.getCornersRadius(), getContext()));

        applyTextStyle(theme, theme.getTextStyle(style.getTextStyle()));
        // The text style brings its own colour; the state's colour goes back on top.
        updateState();
    }

    @Override
    public String getThemeName() {
        return themeName;
    }

    /**
     * Takes the look of the button and the name of its pin.
     */
    public void bind(Project project, StyledButton button) {
        onState = button.getOnButtonState();
        offState = button.getOffButtonState();

        setPushMode(button.isPushMode());
        if (button.getFontSize() != getFontSize()) {
            setFontSize(button.getFontSize());
        }

        backgroundDrawable.setEdge(button.getEdge());
        backgroundDrawable.setStyle(button.getButtonStyle());
        backgroundDrawable.setColors(offState.getBackgroundColor(), onState.getBackgroundColor());

        Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, button);
        pinName = pin == null ? null : pin.getName();

        updateState();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateState();
    }

    /**
     * True while the project is active: the state texts show. Otherwise the pin name does.
     */
    public void setState(boolean enabled) {
        this.stateEnabled = enabled;
        updateState();
    }

    @Override
    protected boolean hitTest(float x, float y) {
        return x >= getPaddingLeft() && x <= getWidth() - getPaddingRight()
                && y >= getPaddingTop() && y <= getHeight() - getPaddingBottom();
    }

    /**
     * An empty state text falls back to the localized "on"/"off".
     */
    private void updateState() {
        boolean selected = isSelected();
        StyledButton.ButtonState state = selected ? onState : offState;
        if (state == null) {
            return;
        }

        String text;
        if (!stateEnabled && !TextUtils.isEmpty(pinName)) {
            text = pinName;
        } else {
            text = state.getText();
            if (TextUtils.isEmpty(text)) {
                text = getResources().getString(selected ? StringIds.on : StringIds.off);
            }
        }
        setText(text);

        int textColor = state.getTextColor();
        setTextColor(textColor);

        Drawable icon = null;
        int iconId = DeviceIcons.getIconIdOrDefault(state.getIconName(), getContext(), 0);
        if (iconId != 0) {
            icon = ContextCompat.getDrawable(getContext(), iconId);
            if (icon != null) {
                icon = icon.mutate();
                icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
        }
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }
}
