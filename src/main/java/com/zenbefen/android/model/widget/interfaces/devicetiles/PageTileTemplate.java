/*
 * Holds the display settings for a page-mode tile template: which value to show, its fraction
 * digits and suffix, text and tile colors, font size and whether the tile label is shown. Every
 * constructor passes TileMode.PAGE to the base class. The copy constructor copies the base fields
 * first and then these, writing colors into this object's own Color fields through set, so the two
 * templates never share Color objects. isChanged reports a change when the value name, suffix,
 * font size or fraction digits differ from their defaults, and otherwise asks the base class.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.text.TextUtils;

import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.enums.FontSize;
import com.google.gson.annotations.SerializedName;

public class PageTileTemplate extends TileTemplate {

    private String valueName;

    /**
     * Defaults to 2; isChanged treats any other value as a user change.
     */
    private int maximumFractionDigits = 2;

    private String valueSuffix;

    /**
     * Serialized under the key "color", so a JSON "color" entry fills the text color, not the tile
     * color.
     */
    @SerializedName("color")
    private Color textColor = new Color();

    private Color tileColor = new Color();

    /**
     * MEDIUM is the default that isChanged compares against.
     */
    private FontSize fontSize = FontSize.MEDIUM;

    private boolean showTileLabel = true;

    public PageTileTemplate() {
        super(TileMode.PAGE);
    }

    /**
     * Package-private so only code in this package can create a template whose base also formats
     * its template id from the numeric id.
     */
    PageTileTemplate(int id) {
        super(id, TileMode.PAGE);
    }

    public PageTileTemplate(PageTileTemplate other) {
        super(other);
        this.valueName = other.valueName;
        this.maximumFractionDigits = other.maximumFractionDigits;
        this.valueSuffix = other.valueSuffix;
        this.textColor.set(other.textColor);
        this.tileColor.set(other.tileColor);
        this.fontSize = other.fontSize;
        this.showTileLabel = other.showTileLabel;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public int getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    public int getTextColor() {
        return textColor.getInt();
    }

    @Override
    public int getTileColor() {
        return tileColor.getInt();
    }

    public String getValueName() {
        return valueName;
    }

    public String getValueSuffix() {
        return valueSuffix;
    }

    @Override
    public boolean isChanged() {

        // Colors and showTileLabel are not part of this check, so changing only those leaves the
        // result to the base class.
        if (!TextUtils.isEmpty(getValueName())
                || !TextUtils.isEmpty(getValueSuffix())
                || getFontSize() != FontSize.MEDIUM
                || maximumFractionDigits != 2) {

            return true;
        }

        return super.isChanged();
    }

    public boolean isShowTileLabel() {
        return showTileLabel;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
    }

    public void setShowTileLabel(boolean showTileLabel) {
        this.showTileLabel = showTileLabel;
    }

    public void setTextColor(int textColor) {
        this.textColor.set(textColor);
    }

    @Override
    public void setTileColor(int color) {
        this.tileColor.set(color);
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public void setValueSuffix(String valueSuffix) {
        this.valueSuffix = valueSuffix;
    }
}
