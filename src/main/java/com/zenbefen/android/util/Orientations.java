package com.zenbefen.android.util;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Follows how the device is held and reports the screen orientation it comes to, once per
 * change. Device angles within 45 degrees of upright count as portrait, and so on around the
 * circle; a device lying flat (no angle) leaves the orientation as it was.
 */
public class Orientations extends OrientationEventListener {

    /**
     * The four ways a screen can face, with the display rotation each one is and the rotation of
     * the back camera's image in it.
     */
    public enum ScreenOrientation {
        UNKNOWN(Surface.ROTATION_0, 90),
        PORTRAIT(Surface.ROTATION_0, 90),
        LANDSCAPE(Surface.ROTATION_90, 0),
        REVERSED_PORTRAIT(Surface.ROTATION_180, 270),
        REVERSED_LANDSCAPE(Surface.ROTATION_270, 180);

        private final int targetRotation;
        private final int imageRotation;

        ScreenOrientation(int targetRotation, int imageRotation) {
            this.targetRotation = targetRotation;
            this.imageRotation = imageRotation;
        }

        /**
         * One of the Surface.ROTATION_ constants.
         */
        public int getTargetRotation() {
            return targetRotation;
        }

        /**
         * Degrees: 0, 90, 180 or 270.
         */
        public int getImageRotation() {
            return imageRotation;
        }

        /**
         * The orientation for a device angle from OrientationEventListener, 0..359 clockwise.
         */
        static ScreenOrientation fromAngle(int angle) {
            if (angle == ORIENTATION_UNKNOWN) {
                return UNKNOWN;
            }
            angle = ((angle % 360) + 360) % 360;
            if (angle >= 315 || angle < 45) {
                return PORTRAIT;
            } else if (angle < 135) {
                return REVERSED_LANDSCAPE;
            } else if (angle < 225) {
                return REVERSED_PORTRAIT;
            } else {
                return LANDSCAPE;
            }
        }
    }

    public interface OrientationCallback {
        void onScreenOrientationChanged(ScreenOrientation orientation);
    }

    private OrientationCallback callback;
    private ScreenOrientation orientation = ScreenOrientation.UNKNOWN;

    /**
     * @param rate a SensorManager.SENSOR_DELAY_ constant
     */
    public Orientations(Context context, int rate) {
        super(context, rate);
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOrientationChanged(int angle) {
        ScreenOrientation newOrientation = ScreenOrientation.fromAngle(angle);
        if (newOrientation == ScreenOrientation.UNKNOWN || newOrientation == orientation) {
            return;
        }
        orientation = newOrientation;
        if (callback != null) {
            callback.onScreenOrientationChanged(newOrientation);
        }
    }
}
