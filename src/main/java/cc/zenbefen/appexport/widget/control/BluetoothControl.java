/*
 * Makes the Bluetooth widget's icon blink while the named Bluetooth device is unavailable, and
 * stops the blink once the device is available or the views are released.
 */
package cc.zenbefen.appexport.widget.control;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.other.BluetoothWidgetController;

public class BluetoothControl extends BluetoothWidgetController {

    /**
     * Non-null only while a blink is running; the null check keeps repeated binds from starting a
     * second animator.
     */
    private ObjectAnimator blinkAnimator;

    @Override
    public void onBind(View rootView, Project project, Widget widget) {
        super.onBind(rootView, project, widget);

        Bluetooth bluetooth = (Bluetooth) widget;
        String btDeviceName = bluetooth.getName();

        // When the device is available, end() stops the loop and leaves the icon at its final
        // keyframe alpha of 1, fully visible.
        if (OsUtil.isBluetoothDeviceAvailable(rootView.getContext(), btDeviceName)) {
            if (blinkAnimator != null) {
                blinkAnimator.end();
                blinkAnimator = null;
            }
        } else {
            if (blinkAnimator == null) {
                // Alpha goes from 1 to 0 and back to 1 over the platform's long animation time,
                // and restarts until it is ended or cancelled.
                blinkAnimator = ObjectAnimator.ofFloat(getIconView(), "alpha", 1f, 0f, 1f);

                Resources resources = rootView.getResources();
                long period = resources.getInteger(android.R.integer.config_longAnimTime);
                blinkAnimator.setDuration(period);
                blinkAnimator.setRepeatMode(ObjectAnimator.RESTART);
                blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                blinkAnimator.start();
            }
        }
    }

    @Override
    protected void releaseViews(View rootView) {
        // cancel() stops the blink where it is, and clearing the field lets a later bind start a
        // new one.
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
    }

}
