/*
 * Groups the styling for each kind of button with settings shared by all buttons. Each kind maps
 * through its Gson @SerializedName key to a ButtonStyleDetails field. The selectable kind uses a
 * subclass that adds unselected-background and per-state text styles. The string constants repeat
 * those keys and add several dotted names that no field here binds. Detail values start at NONE
 * (-1) for widths, colours and radii and at 1 for alphas, so an unset value reads as -1 or full
 * opacity rather than 0.
 */
package com.zenbefen.android.themes.styles.settings;

import com.google.gson.annotations.SerializedName;

public class ButtonStyle {

    /**
     * Sentinel for "not set" on int settings in the nested detail classes; a real colour or size
     * of -1 can't be told apart from it.
     */
    public static final int NONE = -1;

    //styles
    public static final String CRITICAL              = "CriticalButton";
    public static final String NORMAL1               = "NormalButton";
    public static final String NORMAL2               = "NormalButton2";
    public static final String PRIMARY               = "PrimaryButton";
    public static final String SECONDARY1            = "SecondaryButton1";
    public static final String SECONDARY2            = "SecondaryButton2";
    public static final String SECONDARY3            = "SecondaryButton3";
    public static final String SELECTABLE            = "SelectableButton";

    /**
     * Unlike the keys above, these dotted names have no matching field in this class.
     */
    public static final String TWITTER               = "Twitter.Button";
    public static final String EVENTOR               = "Eventor.Element";

    public static final String ENERGY_BUY            = "Purchases.BuyButton";
    public static final String ENERGY_OK             = "EnergyTutorial.OkButton";

    public static final String LOGIN_RESET           = "Login.ResetOkButton";
    public static final String LOGIN_ACTION          = "Login.ActionButton";

    /**
     * The annotation binds the JSON key to the field, so renaming the field does not change
     * parsing, but changing the key does.
     */
    @SerializedName("CriticalButton")
    public ButtonStyleDetails criticalButton;

    @SerializedName("NormalButton")
    public ButtonStyleDetails normalButton;

    @SerializedName("NormalButton2")
    public ButtonStyleDetails normalButton2;

    @SerializedName("PrimaryButton")
    public ButtonStyleDetails primaryButton;

    @SerializedName("SecondaryButton1")
    public ButtonStyleDetails secondaryButton1;

    @SerializedName("SecondaryButton2")
    public ButtonStyleDetails secondaryButton2;

    @SerializedName("SecondaryButton3")
    public ButtonStyleDetails secondaryButton3;

    /**
     * Declared as the subclass so the parser can also fill the unselected-state and per-state
     * text-style fields for this kind.
     */
    @SerializedName("SelectableButton")
    public SelectableButtonStyleDetails selectableButton;

    //common
    private int cornerRadius;
    /**
     * Starts at -1 while cornerRadius starts at 0, so a percentage left unset reads as -1, not as
     * a zero-percent radius.
     */
    private int cornerRadiusInPercent = -1;

    private int strokeWidth;

    private float selectedAlpha;

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    public float getSelectedAlpha() {
        return selectedAlpha;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Per-kind settings; each getter returns the stored value with no fallback to the shared
     * settings of the outer class.
     */
    public static class ButtonStyleDetails {
        /**
         * Int settings default to NONE, so a caller can tell an unset width, colour or radius (-1)
         * from an explicit 0.
         */
        private int strokeWidth = NONE;
        private int strokeColor = NONE;
        /**
         * Alphas default to 1, fully opaque, when not set.
         */
        private float strokeAlpha = 1f;

        private int backgroundColor = NONE;
        private float backgroundAlpha = 1f;

        private int cornerRadius = NONE;
        private int cornerRadiusInPercent = NONE;

        private String labelTextStyle;

        public float getBackgroundAlpha() {
            return backgroundAlpha;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getCornerRadius() {
            return cornerRadius;
        }

        public int getCornerRadiusInPercent() {
            return cornerRadiusInPercent;
        }

        public String getLabelTextStyle() {
            return labelTextStyle;
        }

        public float getStrokeAlpha() {
            return strokeAlpha;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }
    }

    /**
     * Adds unselected-state background colour and alpha plus normal and selected text-style names;
     * it inherits every base setting and its NONE and 1 defaults.
     */
    public static class SelectableButtonStyleDetails extends ButtonStyleDetails {
        private String normalTextStyle;
        private String selectedTextStyle;

        /**
         * Follows the base class convention: NONE (-1) colour and opaque alpha when unset.
         */
        private int unselectedBackgroundColor = NONE;
        private float unselectedBackgroundAlpha = 1f;

        public String getNormalTextStyle() {
            return normalTextStyle;
        }

        public String getSelectedTextStyle() {
            return selectedTextStyle;
        }

        public float getUnselectedBackgroundAlpha() {
            return unselectedBackgroundAlpha;
        }

        public int getUnselectedBackgroundColor() {
            return unselectedBackgroundColor;
        }
    }
}
