package com.zenbefen.android.widget.dashboard.views.joystick;

/**
 * Receives movement callbacks from a {@link JoystickView}.
 */
public interface JoystickMoveListener {

    void onJoystickMoved(JoystickView joystick, int valueX, int valueY);

    /**
     * Sent as the handle starts returning, before onCenterReached.
     */
    void onJoystickReleased(JoystickView joystick);

    void onCenterReached(JoystickView joystick);
}
