/*
 * Stand-in for Firebase ML Vision barcode detection (com.google.firebase.ml.vision), for this
 * build: the real library is not served. Holds only what the app uses and decodes QR codes with the
 * zxing core library.
 */
package com.google.firebase.ml.vision.barcode;

/**
 * A barcode found in an image.
 */
public class FirebaseVisionBarcode {

    /** The QR code format, a flag of the detector's options. */
    public static final int FORMAT_QR_CODE = 1;

    private final String rawValue;

    public FirebaseVisionBarcode(String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * The text that the code holds, as encoded.
     */
    public String getRawValue() {
        return rawValue;
    }
}
