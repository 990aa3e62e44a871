/*
 * Hosts a SurfaceView for a camera preview, lays it out to fill this view's bounds while keeping a
 * preview aspect ratio, and tries to start the camera source only while both its start-requested
 * and surface-ready flags are set. The surface callback and onLayout each make that attempt. Start
 * errors are logged, except that a RuntimeException during layout is reported through the
 * QrCameraViewListener.
 */
package com.zenbefen.android.widget.qr.google;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.widget.qr.QrCameraViewListener;
import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {
    private Context context;
    private SurfaceView surfaceView;
    /**
     * Both flags must be true for startCameraIfReady to act; surfaceReady follows the
     * SurfaceView's create and destroy callbacks.
     */
    private boolean startRequested;
    private boolean surfaceReady;
    private CameraSource cameraSource;

    private QrCameraViewListener qrViewListener;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        startRequested = false;
        surfaceReady = false;

        surfaceView = new SurfaceView(context);
        // The callback keeps surfaceReady in step with the surface and retries the start when the
        // surface appears.
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    private boolean isPortrait() {
        // Only ORIENTATION_PORTRAIT counts as portrait; landscape or any other value gives false
        // and so the landscape fallback size.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    private void startCameraIfReady() throws IOException, SecurityException {
        if (startRequested && surfaceReady) {
            cameraSource.start(surfaceView.getHolder());
            throw null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (cameraSource != null) {
            cameraSource.getPreviewSize();
            throw null;
        }

        // Fallback preview size used without a camera source, turned to match the screen so the
        // ratios below compare matching sides.
        Size size = isPortrait() ? new Size(240, 320) : new Size(320, 240);

        int width = size.getWidth();
        int height = size.getHeight();

        // Scale factors from preview to view on each axis; the larger one is applied so the
        // preview covers the view and is cropped, never letterboxed. Example: portrait 240 by 320
        // in a 1080 by 1920 view gives 4.5 and 6.0, so width becomes 1440 and xOffset 180.
        float previewRatio = (float)(right - left) / width;
        float previewHeightRatio = (float)(bottom - top) / height;

        int childWidth = right - left;
        int childHeight = bottom - top;

        int xOffset = 0;
        int yOffset = 0;

        // The axis with the smaller factor is stretched by the larger one, and its overflow is
        // split evenly by the offset so the preview stays centred.
        if (previewRatio > previewHeightRatio) {
            height = (int)((float)height * previewRatio);
            childHeight = height;
            yOffset = (childHeight - (bottom - top)) / 2;
        } else {
            width = (int)((float)width * previewHeightRatio);
            childWidth = width;
            xOffset = (childWidth - (right - left)) / 2;
        }

        for (int i = 0; i < this.getChildCount(); i++) {
            // Every child gets the same rect shifted by minus the offsets; in the example the
            // child spans x -180 to 1260 and y 0 to 1920, hiding 180 px on each side.
            this.getChildAt(i).layout(-1 * xOffset, -1 * yOffset, childWidth - xOffset, childHeight - yOffset);
        }

        try {
            // Layout is a second point, besides surfaceCreated, where the start is attempted.
            startCameraIfReady();
        } catch (SecurityException e) {
            AppLogger.logError(CameraSourcePreview.class.getSimpleName(),
                    "Do not have permission to start the camera", e);
        } catch (IOException e) {
            AppLogger.logError(CameraSourcePreview.class.getSimpleName(),
                    "Could not start camera source.", e);
        } catch (RuntimeException e) {
            if (qrViewListener != null) {
                qrViewListener.onCameraError();
            }
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // Set before the attempt so startCameraIfReady sees the surface as available.
            surfaceReady = true;
            try {
                startCameraIfReady();
            } catch (SecurityException e) {
                AppLogger.logError(CameraSourcePreview.class.getSimpleName(),
                        "Do not have permission to start the camera", e);
            } catch (IOException | RuntimeException e) {
                AppLogger.logError(CameraSourcePreview.class.getSimpleName(),
                        "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Clearing this blocks further start attempts until a new surface is created.
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    public void setQrViewListener(QrCameraViewListener qrViewListener) {
        this.qrViewListener = qrViewListener;
    }
}
