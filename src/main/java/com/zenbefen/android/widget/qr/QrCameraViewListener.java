/*
 * Callbacks through which a QR camera view reports a decoded code or a camera failure.
 */
package com.zenbefen.android.widget.qr;

public interface QrCameraViewListener {
    void onCameraError();
    void onQrDetected(String code);
}
