/*
 * Holds the settings of a dimmer tile template: value label, suffix and decimal digits, an
 * interaction mode and step size, a tile label flag, and text, tile and level colors. The copy
 * constructor copies every field, including color values, into this template's own Color objects.
 * isChanged treats the template as changed as soon as any value or interaction setting leaves its
 * default, and otherwise defers to the base template.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.text.TextUtils;

import com.zenbefen.android.model.additional.Color;
import com.google.gson.annotations.SerializedName;

public class DimmerTileTemplate extends TileTemplate {

    public enum Interaction {
        BUTTON, PAGE, STEP
    }

    private String valueName;
    private int maximumFractionDigits = 2;
    private String valueSuffix;
    private Interaction interaction = Interaction.PAGE;
    /**
     * Serialized under the JSON key "color", not "textColor".
     */
    @SerializedName("color")
    private Color textColor = new Color();
    private Color tileColor = new Color();
    private Color levelColor = new Color();
    private boolean showTileLabel = true;
    /**
     * Step size used when the interaction is STEP; it defaults to 1.
     */
    private float step = 1;

    public DimmerTileTemplate(int id) {
        super(id, TileMode.DIMMER);
    }

    public DimmerTileTemplate() {
        super(TileMode.DIMMER);
    }

    public DimmerTileTemplate(DimmerTileTemplate dimmerTemplate) {
        super(dimmerTemplate);

        this.valueName = dimmerTemplate.valueName;
        this.maximumFractionDigits = dimmerTemplate.maximumFractionDigits;
        this.valueSuffix = dimmerTemplate.valueSuffix;
        // Colors are copied by value into this template's own Color objects, so the two templates
        // do not share them.
        this.textColor.set(dimmerTemplate.textColor);
        this.tileColor.set(dimmerTemplate.tileColor);
        this.levelColor.set(dimmerTemplate.levelColor);
        this.interaction = dimmerTemplate.interaction;
        this.showTileLabel = dimmerTemplate.showTileLabel;
        this.step = dimmerTemplate.step;
    }

    public Interaction getInteraction() {
        return interaction;
    }

    public int getLevelColor() {
        return levelColor.getInt();
    }

    public int getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    public float getStep() {
        return step;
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
        // Empty or null name and suffix, PAGE interaction, 2 fraction digits and a step of exactly
        // 1 count as defaults. Colors and the tile label flag are not checked. Float.compare is
        // used so that only an exact 1.0 matches.
        if (TextUtils.isEmpty(getValueName())
                && TextUtils.isEmpty(getValueSuffix())
                && interaction == Interaction.PAGE
                && maximumFractionDigits == 2
                && Float.compare(step, 1f) == 0 && maximumFractionDigits == 2) {
            return super.isChanged();
        } else {
            return true;
        }
    }

    public boolean isShowTileLabel() {
        return showTileLabel;
    }

    public void setInteraction(Interaction interaction) {
        this.interaction = interaction;
    }

    public void setLevelColor(int levelColor) {
        this.levelColor.set(levelColor);
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
    }

    public void setShowTileLabel(boolean showTileLabel) {
        this.showTileLabel = showTileLabel;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public void setTextColor(int textColor) {
        this.textColor.set(textColor);
    }

    @Override
    public void setTileColor(int tileColor) {
        this.tileColor.set(tileColor);
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public void setValueSuffix(String valueSuffix) {
        this.valueSuffix = valueSuffix;
    }

}
