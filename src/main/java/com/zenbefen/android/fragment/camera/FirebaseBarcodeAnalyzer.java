/*
 * CameraX analyzer that runs each camera frame through a Firebase ML barcode detector limited to
 * QR codes and passes every decoded raw value to a single QrCodeListener. setRotation turns the
 * camera rotation in degrees into the detector's rotation constant, which analyze uses when
 * wrapping each frame. Detection is asynchronous: results arrive later in successListener, while
 * analyze closes the frame right after submitting it.
 */
package com.zenbefen.android.fragment.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.Image;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.zenbefen.android.AppLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.List;

/**
 * Detects QR codes in camera frames with Firebase ML Vision.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FirebaseBarcodeAnalyzer implements ImageAnalysis.Analyzer {

    private final FirebaseVisionBarcodeDetector barcodeDetector;

    /**
     * Each barcode that has a raw value is forwarded, so a frame holding two codes produces two
     * calls. The boolean the listener returns is ignored, and with no listener set the results are
     * dropped.
     */
    private final OnSuccessListener<List<FirebaseVisionBarcode>> successListener = new OnSuccessListener<List<FirebaseVisionBarcode>>() {
        @Override
        public void onSuccess(List<FirebaseVisionBarcode> barcodes) {
            for (FirebaseVisionBarcode barcode : barcodes) {
                if (listener != null) {
                    String rawValue = barcode.getRawValue();
                    if (rawValue != null) {
                        listener.onCodeScanned(rawValue);
                    }
                }
            }
        }
    };

    /**
     * Detection failures are dropped, and the next frame is analyzed as usual.
     */
    private final OnFailureListener failureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
        }
    };

    private QrCodeListener listener;
    /**
     * Holds 0 to 3 as set by setRotation, and stays 0 until setRotation is first called.
     */
    private int rotation = 0;

    FirebaseBarcodeAnalyzer() {
        AppLogger.getFactory().getLogger("ImageAnalyzer");

        // Restricting the formats keeps other barcode types out of the results.
        FirebaseVisionBarcodeDetectorOptions options = new FirebaseVisionBarcodeDetectorOptions.Builder()
                .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE)
                .build();
        barcodeDetector = FirebaseVision.getInstance()
                .getVisionBarcodeDetector(options);
    }

    @SuppressLint("UnsafeExperimentalUsageError")
    @Override
    public void analyze(ImageProxy image) {
        Image mediaImage = image.getImage();
        // CameraX delivers the next frame only after the current one is closed, so every exit path
        // closes it.
        if (mediaImage == null) {
            image.close();
            return;
        }

        FirebaseVisionImage im;
        try {
            im = FirebaseVisionImage.fromMediaImage(mediaImage, rotation);
        } catch (Throwable t) {
            image.close();
            return;
        }

        barcodeDetector.detectInImage(im)
                .addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener);

        image.close();
    }

    void setListener(QrCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a rotation in degrees to the Firebase image rotation constant
     */
    void setRotation(int rotation) {
        // For example, 270 gives 3. Any value other than 90, 180 or 270, such as -90 or 360, gives
        // 0.
        switch (rotation) {
            case 90:
                this.rotation = 1;
                break;
            case 180:
                this.rotation = 2;
                break;
            case 270:
                this.rotation = 3;
                break;
            default:
                this.rotation = 0;
        }
    }
}
