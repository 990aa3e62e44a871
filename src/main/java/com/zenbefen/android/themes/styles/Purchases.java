/*
 * Purchase screen style with public fields that Gson fills. It holds text styles for ads, prices,
 * energy and pack choice, plus nested styles under the JSON keys "BuyButton", "LowEnergyAlert" and
 * "Battery". Each nested style is null when its key is missing.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.google.gson.annotations.SerializedName;

public class Purchases {

    public String adsTitleTextStyle;

    public String freePriceTextStyle;

    public String energyBalanceTextStyle;
    public String energyStatusTextStyle;

    public String choosePackTitleTextStyle;

    @SerializedName("BuyButton")
    public ButtonStyle.ButtonStyleDetails buyButton;
    @SerializedName("LowEnergyAlert")
    public LowEnergyAlertStyle lowEnergyAlert;

    @SerializedName("Battery")
    public Battery battery;

    /**
     * Low energy alert colors and text styles for the message, OK and cancel.
     */
    public static class LowEnergyAlertStyle {

        public int backgroundColor;
        public int batteryColor;

        public String messageTextStyle;
        public String okTextStyle;
        public String cancelTextStyle;

    }
}
