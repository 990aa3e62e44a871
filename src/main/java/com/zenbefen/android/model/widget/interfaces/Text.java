/*
 * Models a static text label with no pin, holding its text, font size and alignment. The text
 * color is set from the theme only through initTheme, because changeTheme never alters it and
 * returns false.
 */
package com.zenbefen.android.model.widget.interfaces;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

public class Text extends ColorNoPinWidget implements ColorWidget {

    private static final String DEFAULT_TEXT = "Zenbefen";

    public Text() {
        super(WidgetType.TEXT);
    }

    private FontSize fontSize = FontSize.AUTO;
    private TextAlignment alignment = TextAlignment.LEFT;

    private String text = DEFAULT_TEXT;

    public TextAlignment getAlignment() {
        return alignment;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public String getText() {
        return text;
    }

    @Override
    public void initTheme(AppTheme newAppTheme) {
        // Uses the dark color on a light theme and the light color on a dark one, so the text
        // contrasts with the theme.
        setColor(newAppTheme.isLight() ? newAppTheme.getDarkColor() : newAppTheme.getLightColor());
    }

    @Override
    public boolean isChanged(Project project) {
        // The default state is auto font size, left alignment and the text "Zenbefen". Any other
        // value counts as changed.
        if (fontSize != FontSize.AUTO || alignment != TextAlignment.LEFT) {
            return true;
        }
        if (!DEFAULT_TEXT.equals(text)) {
            return true;
        }
        return super.isChanged(project);
    }

    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck,
                               List<ServerAction> actions, int projectId) {
        return false;
    }

}
