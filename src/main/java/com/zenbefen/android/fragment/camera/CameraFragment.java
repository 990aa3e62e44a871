/*
 * Scanner fragment built on ZXingQrScannerFragment that ignores server responses and connection
 * changes, and tells its camera view a code was handled after each detection.
 */
package com.zenbefen.android.fragment.camera;

import com.zenbefen.android.model.protocol.ServerResponse;

public class CameraFragment extends ZXingQrScannerFragment {

    @Override
    public void onServerResponse(ServerResponse response) {
        //ignored
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        //ignored
    }

    @Override
    public void onQrDetected(String code) {
        super.onQrDetected(code);
        // Runs only after the inherited detection handling has returned.
        cameraView.onCodeHandled();
    }
}
