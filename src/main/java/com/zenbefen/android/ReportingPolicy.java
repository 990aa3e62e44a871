package com.zenbefen.android;

import com.zenbefen.android.model.widget.Widget;

/**
 * What the app allows around reports and device settings. The base policy is the full one:
 * reports open, can be edited and exported, adding one costs energy, and device icons can be
 * changed.
 */
public class ReportingPolicy {

    /**
     * Whether the reports list opens from the report widget.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Whether the reports of this widget can only be viewed.
     */
    public boolean isReadOnly(Widget widget) {
        return false;
    }

    public boolean isExportEnabled() {
        return true;
    }

    /**
     * Whether adding a report needs enough energy on the account.
     */
    public boolean isEnergyRequired() {
        return true;
    }

    /**
     * Whether the device screen hides the button that changes the device icon.
     */
    public boolean isDeviceIconHidden() {
        return false;
    }

    /**
     * Policy of an exported app: no energy is spent on reports, and the device icon can be
     * changed only when the build allows it.
     */
    public static class RestrictedReportingPolicy extends ReportingPolicy {

        private final boolean deviceIconChangeAllowed;

        public RestrictedReportingPolicy(boolean deviceIconChangeAllowed) {
            this.deviceIconChangeAllowed = deviceIconChangeAllowed;
        }

        @Override
        public boolean isEnergyRequired() {
            return false;
        }

        @Override
        public boolean isDeviceIconHidden() {
            return !deviceIconChangeAllowed;
        }
    }
}
