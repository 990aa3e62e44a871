/*
 * Style data for a device provisioning flow. It extends the background from ScreenStyle with text
 * style names; colors for steps, results, checkboxes and icons; and two nested screen styles that
 * Gson fills from the JSON keys "DeviceSetup" and "WiFiScan". Every member is read-only through
 * getters, and color ints are returned raw, without AppTheme.parseColor. Fields with no
 * initializer read 0 or null when their key is absent, while alpha fields that have initializers
 * keep those values.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public final class ProvisioningStyle extends ScreenStyle {

    /**
     * Text styles for the main title and message, and for a separate start title and message.
     */
    private String titleTextStyle;
    private String messageTextStyle;
    private String startTitleTextStyle;
    private String startMessageTextStyle;

    /**
     * Text styles for the change, cancel and help buttons and for the checkbox label;
     * checkBoxColor is the matching raw color.
     */
    private String changeButtonTextStyle;
    private String cancelButtonTextStyle;
    private String helpButtonTextStyle;
    private String checkBoxTextStyle;
    private int checkBoxColor;

    /**
     * Step text style, plus raw colors for the step, success and error states; a missing color
     * reads 0.
     */
    private String stepTextStyle;
    private int stepColor;
    private int successColor;
    private int errorColor;

    private String errorTextStyle;


    /**
     * Icon colors and the add-device button text style, all returned as read.
     */
    private int iconColor;
    private String addDeviceButtonTextStyle;
    private int addDeviceIconColor;

    /**
     * Null when the JSON key "DeviceSetup" is missing, so callers of getDeviceSetupScreenStyle
     * must check for null.
     */
    @SerializedName("DeviceSetup")
    private DeviceSetupScreenStyle deviceSetupScreenStyle;

    /**
     * Filled from "WiFiScan". The field name spells "wifi" in lower case while the JSON key does
     * not.
     */
    @SerializedName("WiFiScan")
    private WiFiScanScreenStyle wifiScanScreenStyle;

    public int getAddDeviceIconColor() {
        return addDeviceIconColor;
    }

    public String getAddDeviceButtonTextStyle() {
        return addDeviceButtonTextStyle;
    }

    public int getIconColor() {
        return iconColor;
    }

    public String getCancelButtonTextStyle() {
        return cancelButtonTextStyle;
    }

    public String getChangeButtonTextStyle() {
        return changeButtonTextStyle;
    }

    public int getCheckBoxColor() {
        return checkBoxColor;
    }

    public String getCheckBoxTextStyle() {
        return checkBoxTextStyle;
    }

    public DeviceSetupScreenStyle getDeviceSetupScreenStyle() {
        return deviceSetupScreenStyle;
    }

    public int getErrorColor() {
        return errorColor;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public String getHelpButtonTextStyle() {
        return helpButtonTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public String getStartMessageTextStyle() {
        return startMessageTextStyle;
    }

    public String getStartTitleTextStyle() {
        return startTitleTextStyle;
    }

    public int getStepColor() {
        return stepColor;
    }

    public String getStepTextStyle() {
        return stepTextStyle;
    }

    public int getSuccessColor() {
        return successColor;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    public WiFiScanScreenStyle getWifiScanScreenStyle() {
        return wifiScanScreenStyle;
    }

    /**
     * WiFi Scan
     */

    public static final class WiFiScanScreenStyle {

        private int backgroundColor;

        /**
         * Separator styling for the Wi-Fi scan list. separatorAlpha has no initializer and reads 0
         * when absent.
         */
        private float separatorAlpha;
        private int separatorColor;

        /**
         * Text styles for the list header, device names and the empty state.
         */
        private String headerTextStyle;
        private String deviceNameTextStyle;
        private String emptyTextStyle;
        /**
         * Has no initializer, so an absent notSupportDeviceAlpha reads 0, while deviceIconAlpha
         * falls back to 0.25.
         */
        private float notSupportDeviceAlpha;
        private float deviceIconAlpha = 0.25f;
        private int deviceIconColor;

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public float getDeviceIconAlpha() {
            return deviceIconAlpha;
        }

        public int getDeviceIconColor() {
            return deviceIconColor;
        }

        public String getDeviceNameTextStyle() {
            return deviceNameTextStyle;
        }

        public String getEmptyTextStyle() {
            return emptyTextStyle;
        }

        public String getHeaderTextStyle() {
            return headerTextStyle;
        }

        public float getNotSupportDeviceAlpha() {
            return notSupportDeviceAlpha;
        }

        public float getSeparatorAlpha() {
            return separatorAlpha;
        }

        public int getSeparatorColor() {
            return separatorColor;
        }

    }

    /**
     * Device Setup Screen
     */

    public static final class DeviceSetupScreenStyle {

        /**
         * Text styles for the setup step, title and message.
         */
        private String stepTextStyle;
        private String titleTextStyle;
        private String messageTextStyle;

        /**
         * Progress bar colors with their alphas. Both alphas default to 1.0 and both colors to 0.
         */
        private int progressBarBgColor;
        private float progressBarBgAlpha = 1.f;
        private int progressBarProgressColor;
        private float progressBarProgressAlpha = 1.f;
        private int iconColor;

        /**
         * Styling for the recent section: header text, layout background, corner radius and drag
         * color, with each alpha defaulting to 1.0.
         */
        private String recentHeaderTextStyle;

        private float recentLayoutAlpha = 1.f;
        private int recentLayoutBg;
        private int recentLayoutCornersRadius;
        private float recentDragAlpha = 1.f;
        private int recentDragColor;

        /**
         * Per-device entries in the recent section: icon background color and alpha, name text
         * style and corner radius. The radius reads 0 when absent.
         */
        private float recentDeviceIconBgAlpha = 1.f;
        private int recentDeviceIconBgColor;
        private String recentDeviceNameTextStyle;
        private int recentDeviceCornersRadius;

        /**
         * Text styles for recent metadata names and values.
         */
        private String recentMetaNameTextStyle;
        private String recentMetaValueTextStyle;

        /**
         * Kept as a raw string exactly as read; this class does not resolve it.
         */
        private String recentElementShadow;

        public int getIconColor() {
            return iconColor;
        }

        public String getMessageTextStyle() {
            return messageTextStyle;
        }

        public float getProgressBarBgAlpha() {
            return progressBarBgAlpha;
        }

        public int getProgressBarBgColor() {
            return progressBarBgColor;
        }

        public float getProgressBarProgressAlpha() {
            return progressBarProgressAlpha;
        }

        public int getProgressBarProgressColor() {
            return progressBarProgressColor;
        }

        public int getRecentDeviceCornersRadius() {
            return recentDeviceCornersRadius;
        }

        public float getRecentDeviceIconBgAlpha() {
            return recentDeviceIconBgAlpha;
        }

        public int getRecentDeviceIconBgColor() {
            return recentDeviceIconBgColor;
        }

        public String getRecentDeviceNameTextStyle() {
            return recentDeviceNameTextStyle;
        }

        public float getRecentDragAlpha() {
            return recentDragAlpha;
        }

        public int getRecentDragColor() {
            return recentDragColor;
        }

        public String getRecentElementShadow() {
            return recentElementShadow;
        }

        public String getRecentHeaderTextStyle() {
            return recentHeaderTextStyle;
        }

        public float getRecentLayoutAlpha() {
            return recentLayoutAlpha;
        }

        public int getRecentLayoutBg() {
            return recentLayoutBg;
        }

        public int getRecentLayoutCornersRadius() {
            return recentLayoutCornersRadius;
        }

        public String getRecentMetaNameTextStyle() {
            return recentMetaNameTextStyle;
        }

        public String getRecentMetaValueTextStyle() {
            return recentMetaValueTextStyle;
        }

        public String getStepTextStyle() {
            return stepTextStyle;
        }

        public String getTitleTextStyle() {
            return titleTextStyle;
        }
    }

}
