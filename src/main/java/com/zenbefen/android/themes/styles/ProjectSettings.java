/*
 * Project settings screen style. It extends the background from ScreenStyle with text style names,
 * a raw palette and three nested styles that Gson fills from capitalized JSON keys. Getters return
 * the stored objects directly.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ProjectGuideStyle;
import com.google.gson.annotations.SerializedName;

public class ProjectSettings extends ScreenStyle {

    private String guideTextStyle;
    private String tokenTextStyle;
    private String bleHintLabelTextStyle;

    private String energyCostTextStyle;
    private String energyRecycleTextStyle;

    /**
     * Raw color ints as read. getPalette returns this same array, so a caller who writes into it
     * changes this style.
     */
    private int[] palette;

    /**
     * The JSON keys "SharingGuide" and "SharingLink" fill two fields of the same ProjectGuideStyle
     * type. Either one is null when its key is missing.
     */
    @SerializedName("SharingGuide")
    private ProjectGuideStyle sharingGuide;

    @SerializedName("SharingLink")
    private ProjectGuideStyle sharingLink;

    @SerializedName("TokenSentAlert")
    private TokenSentAlertStyle tokenSentAlertStyle;

    public String getBleHintLabelTextStyle() {
        return bleHintLabelTextStyle;
    }

    public String getEnergyCostTextStyle() {
        return energyCostTextStyle;
    }

    public String getEnergyRecycleTextStyle() {
        return energyRecycleTextStyle;
    }

    public String getGuideTextStyle() {
        return guideTextStyle;
    }

    public int[] getPalette() {
        return palette;
    }

    public ProjectGuideStyle getSharingGuide() {
        return sharingGuide;
    }

    public ProjectGuideStyle getSharingLink() {
        return sharingLink;
    }

    public TokenSentAlertStyle getTokenSentAlertStyle() {
        return tokenSentAlertStyle;
    }

    public String getTokenTextStyle() {
        return tokenTextStyle;
    }

    /**
     * Alert style nested under "TokenSentAlert": a background color plus info and message text
     * styles.
     */
    public static class TokenSentAlertStyle {

        private int backgroundColor;

        private String infoTextStyle;
        private String messageTextStyle;

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public String getInfoTextStyle() {
            return infoTextStyle;
        }

        public String getMessageTextStyle() {
            return messageTextStyle;
        }
    }

}
