/*
 * Stand-in for Firebase ML Vision barcode detection (com.google.firebase.ml.vision), for this
 * build: the real library is not served. Holds only what the app uses and decodes QR codes with the
 * zxing core library.
 */
package com.google.firebase.ml.vision.barcode;

/**
 * Which barcode formats a detector looks for.
 */
public class FirebaseVisionBarcodeDetectorOptions {

    private final int formats;

    private FirebaseVisionBarcodeDetectorOptions(int formats) {
        this.formats = formats;
    }

    /**
     * The formats as flags of FirebaseVisionBarcode's FORMAT_ constants.
     */
    int getFormats() {
        return formats;
    }

    public static class Builder {

        private int formats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int more : moreFormats) {
                formats |= more;
            }
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(formats);
        }
    }
}
