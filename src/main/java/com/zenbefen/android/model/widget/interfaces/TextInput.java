/*
 * Models a text input widget on one pin with a limit value, a font size and an optional hint. copy
 * carries these three settings over from another TextInput, and isChanged compares the hint and
 * the limit against their defaults.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

public class TextInput extends ColorOnePinWidget {

    /**
     * The initial value 5 is the same number isChanged compares against. If only one of the two is
     * changed, every new input counts as edited.
     */
    private int limit = 5;
    private FontSize fontSize = FontSize.MEDIUM;
    private String hint;

    public TextInput() {
        super(WidgetType.TEXT_INPUT);
    }

    @Override
    public void copy(Widget another) {
        super.copy(another);
        if (another instanceof TextInput) {
            TextInput anotherInput = (TextInput) another;
            this.hint = anotherInput.hint;
            this.limit = anotherInput.limit;
            this.fontSize = anotherInput.fontSize;
        }
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public String getHint() {
        return hint;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public boolean isChanged(Project project) {
        // A non-empty hint or a limit other than 5 counts as a change before the superclass is
        // asked.
        if (!TextUtils.isEmpty(hint)) {
            return true;
        }
        if (limit != 5) {
            return true;
        }
        return super.isChanged(project);
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

}
