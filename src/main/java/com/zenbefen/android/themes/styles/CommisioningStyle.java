/*
 * Read-only style data for a commissioning screen, filled from JSON by Gson: a nested QR
 * provisioning style, a progress color and several text style names. Color ints are returned
 * exactly as read; nothing here passes them through AppTheme.parseColor.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class CommisioningStyle {

    /**
     * Filled from the JSON key "QR"; it stays null when that key is absent.
     */
    @SerializedName("QR")
    private QRProvisioningStyle qrProvisioningStyle;

    private int progressColor;

    private String messageTextStyle;
    private String subtitleTextStyle;
    private String titleTextStyle;

    private String cancelDefaultTextStyle;
    private String cancelWaitTextStyle;

    public String getCancelDefaultTextStyle() {
        return cancelDefaultTextStyle;
    }

    public String getCancelWaitTextStyle() {
        return cancelWaitTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public QRProvisioningStyle getQrProvisioningStyle() {
        return qrProvisioningStyle;
    }

    public String getSubtitleTextStyle() {
        return subtitleTextStyle;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    /**
     * Colors and text style names for the QR part, filled from the object under "QR".
     */
    public static class QRProvisioningStyle {

        private int backgroundColor;
        private int iconColor;

        private String addDeviceTextStyle;
        private String messageTextStyle;

        public String getAddDeviceTextStyle() {
            return addDeviceTextStyle;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getIconColor() {
            return iconColor;
        }

        public String getMessageTextStyle() {
            return messageTextStyle;
        }

    }

}
