/*
 * Renders a link button's face from a bound LinkButton. setLinkButton copies the font size, edge,
 * style and both background colours into the view's ButtonBackgroundDrawable. updateState then
 * sets the text, text colour and icon from whichever state is current. applyTheme sets the stroke,
 * corner radius and text style, then reapplies the state. The on flag changes only in
 * drawableStateChanged, so the face switches only through the pressed state it duplicates from its
 * parent.
 */
package com.zenbefen.android.widget.dashboard.views.linkbutton;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.model.widget.controllers.StyledButton;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.StyledButtonStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.views.styledbutton.ButtonBackgroundDrawable;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

/**
 * Face of a link button. It takes its pressed state from the widget root, which handles the click,
 * and shows the on state while pressed and the off state otherwise. An empty state text falls back
 * to the widget label, then to "Link".
 */
public class LinkButtonStateView extends FontSizeDependentTextView {

    /**
     * One drawable per view; being stateful, it also turns to its on colour while the duplicated
     * pressed state is set.
     */
    private final ButtonBackgroundDrawable backgroundDrawable = new ButtonBackgroundDrawable();
    private LinkButton linkButton;
    /**
     * Mirrors isPressed(); updateState uses it to pick the on or off ButtonState.
     */
    private boolean on;

    public LinkButtonStateView(Context context) {
        super(context);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        setBackground(backgroundDrawable);
        // Lets the parent's press reach this view's drawable state, which is what
        // drawableStateChanged watches.
        setDuplicateParentStateEnabled(true);
    }

    public void applyTheme(AppTheme theme) {
        StyledButtonStyle style = theme.widget.styledButton;
        // The style gives stroke and radius in dp; the drawable takes pixels.
        backgroundDrawable.setStroke(OsUtil.dpToPxInt(style.getStroke(), getContext()));
        backgroundDrawable.setCornersRadius(OsUtil.dpToPxInt(style.getCornersRadius(), getContext()));

        // updateState runs after the text style so the state's text colour replaces the style's
        // own colour.
        applyTextStyle(theme, theme.getTextStyle(style.getTextStyle()));
        updateState();
    }

    public void setLinkButton(LinkButton linkButton) {
        this.linkButton = linkButton;

        // Only a changed size is applied, so rebinding the same button skips setFontSize.
        if (linkButton.getFontSize() != getFontSize()) {
            setFontSize(linkButton.getFontSize());
        }
        backgroundDrawable.setEdge(linkButton.getEdge());
        backgroundDrawable.setStyle(linkButton.getButtonStyle());
        backgroundDrawable.setColors(linkButton.getOffButtonState().getBackgroundColor(),
                linkButton.getOnButtonState().getBackgroundColor());

        updateState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        boolean pressed = isPressed();
        // Only a change in pressed state refreshes the face; other drawable state changes such as
        // focus leave it alone.
        if (pressed != on) {
            on = pressed;
            updateState();
        }
    }

    private void updateState() {
        // Until setLinkButton is called there is nothing to show, so theme and press changes wait
        // for a binding.
        if (linkButton == null) {
            return;
        }

        StyledButton.ButtonState state = on ? linkButton.getOnButtonState() : linkButton.getOffButtonState();
        String text = state.getText();
        if (TextUtils.isEmpty(text)) {
            text = TextUtils.isEmpty(linkButton.getLabel()) ? LinkButton.DEFAULT_TITLE : linkButton.getLabel();
        }
        setText(text);

        int textColor = state.getTextColor();
        setTextColor(textColor);

        Drawable icon = null;
        // A missing or unknown icon name yields 0, meaning no icon; the null icon below then
        // clears any icon set before.
        int iconId = DeviceIcons.getIconIdOrDefault(state.getIconName(), getContext(), 0);
        if (iconId != 0) {
            icon = ContextCompat.getDrawable(getContext(), iconId);
            if (icon != null) {
                // mutate keeps the tint on this copy instead of on the drawable it was loaded
                // from.
                icon = icon.mutate();
                icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
        }
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }
}
