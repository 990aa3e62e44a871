/*
 * Scanner fragment that shows a CameraX preview and feeds its detections into the base class's
 * onQrDetected. onViewCreated builds the preview controller and an orientation listener that
 * passes screen orientation changes to the controller. onResume starts the camera and the
 * orientation listener, and onPause stops both. The view is created before onResume, so both
 * objects exist whenever the lifecycle methods use them; onDestroyView detaches their callbacks.
 */
package com.zenbefen.android.fragment.camera;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.util.Orientations;

public class FirebaseQrScannerFragment extends BaseQrScannerFragment {

    private Orientations orientationListener;
    private CameraPreviewController decoder;

    @Override
    protected void setAutoFocusEnabled(boolean enabled) {
        // This works only after onViewCreated has created the controller; the base class calls it
        // from the menu toggle.
        decoder.autoFocus(enabled);
    }

    @Override
    protected void showSnackbar(int messageResId, int duration) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fr_qr_scanner_firebase_ml, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callbacks are cleared so the controller and the orientation listener no longer call
        // into this fragment once its view is gone.
        orientationListener.setCallback(null);
        decoder.setStatusListener(null);
        decoder.restart();
    }

    @Override
    public void onConnectionChanged(boolean isOnline) {
    }

    @Override
    public void onServerResponse(ServerResponse serverResponse) {
    }

    @Override
    public void onPause() {
        super.onPause();
        orientationListener.disable();
        decoder.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        decoder.start(getContext(), this);
        orientationListener.enable();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PreviewView previewView = view.findViewById(ViewIds.decoderview);
        decoder = new CameraPreviewController(previewView);
        // Every detection goes through onQrDetected, which skips repeats and notifies the
        // registered listeners; this callback always returns false.
        decoder.setStatusListener(new QrCodeListener() {
            @Override
            public boolean onCodeScanned(String data) {
                onQrDetected(data);
                return false;
            }
        });
        orientationListener = new Orientations(getContext(), SensorManager.SENSOR_DELAY_NORMAL);
        // Each orientation change reapplies the controller's settings for the new screen
        // orientation.
        orientationListener.setCallback(new Orientations.OrientationCallback() {
            @Override
            public void onScreenOrientationChanged(Orientations.ScreenOrientation screenOrientation) {
                decoder.applySettings(screenOrientation);
            }
        });
    }
}
