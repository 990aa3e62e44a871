package com.zenbefen.android.fragment.camera;

/**
 * QR Camera reader listener
 */
public interface QrCodeListener {

    /**
     * Indicate whether code processing completed or not
     *
     * @return true if code processing completed
     */
    boolean onCodeScanned(String data);

}
