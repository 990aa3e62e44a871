/*
 * Stand-in for Firebase ML Vision barcode detection (com.google.firebase.ml.vision), for this
 * build: the real library is not served. Holds only what the app uses and decodes QR codes with the
 * zxing core library.
 */
package com.google.firebase.ml.vision.common;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * An image to look for barcodes in, kept as its upright grey levels (one byte a pixel), so the
 * frame it came from can be closed at once.
 */
public class FirebaseVisionImage {

    private final byte[] luminance;
    private final int width;
    private final int height;

    private FirebaseVisionImage(byte[] luminance, int width, int height) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies a camera frame in YUV_420_888 format. rotation is how far the frame must be turned
     * clockwise to stand upright: 0, 1, 2 or 3 quarter turns.
     */
    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Only YUV_420_888 images are supported, not format "
                    + image.getFormat());
        }
        if (rotation < 0 || rotation > 3) {
            throw new IllegalArgumentException("Rotation must be 0 to 3, not " + rotation);
        }

        int width = image.getWidth();
        int height = image.getHeight();

        // The Y plane holds the grey levels; its rows may be padded and its pixels spaced.
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] grey = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                grey[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }

        return rotate(grey, width, height, rotation);
    }

    private static FirebaseVisionImage rotate(byte[] src, int width, int height, int rotation) {
        if (rotation == 0) {
            return new FirebaseVisionImage(src, width, height);
        }
        byte[] dst = new byte[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte value = src[y * width + x];
                switch (rotation) {
                    case 1: // a quarter turn clockwise: the bottom-left pixel goes to the top left
                        dst[x * height + (height - 1 - y)] = value;
                        break;
                    case 2:
                        dst[(height - 1 - y) * width + (width - 1 - x)] = value;
                        break;
                    default: // three quarter turns: the top-right pixel goes to the top left
                        dst[(width - 1 - x) * height + y] = value;
                        break;
                }
            }
        }
        return rotation == 2
                ? new FirebaseVisionImage(dst, width, height)
                : new FirebaseVisionImage(dst, height, width);
    }

    public byte[] getLuminance() {
        return luminance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
