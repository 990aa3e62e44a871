/*
 * Drives a back-camera CameraX session that shows a preview and feeds frames to a barcode
 * analyzer. start checks the camera permission and then calls startCamera. startCamera resets the
 * session and gets the camera provider asynchronously. When the provider is ready, a main-thread
 * callback binds the preview and image analysis together and may schedule autofocus. Orientation
 * from applySettings is stored in fields and read when the next use cases are built. Decoded codes
 * pass through forwardingListener to whichever statusListener is set at that moment.
 */
package com.zenbefen.android.fragment.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraControl;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import com.zenbefen.android.util.Orientations;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Holds the session state between start, applySettings, autoFocus and stopCamera, and is meant to
 * be used from the main thread.
 */
@TargetApi(21)
class CameraPreviewController {

    /**
     * Single-threaded, so frames are analysed one at a time; restart shuts it down and replaces
     * it.
     */
    private ExecutorService executor;

    @Nullable
    private ProcessCameraProvider cameraProvider;

    @Nullable
    private Camera camera;

    private PreviewView previewView;

    @Nullable
    private QrCodeListener statusListener;

    @Nullable
    private FirebaseBarcodeAnalyzer imageAnalyzer;

    /**
     * Remembered even while no camera is bound, so startCamera can schedule focus once binding
     * succeeds.
     */
    private boolean autoFocusEnabled = false;
    /**
     * CameraX target rotation for both use cases; stays 0 until applySettings is called.
     */
    private int rotation = 0;

    @Nullable
    private Orientations.ScreenOrientation screenOrientation;

    @SuppressLint("RestrictedApi")
    CameraPreviewController(@NonNull PreviewView previewView) {
        this.previewView = previewView;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Maps any size to the nearer of 4:3 and 16:9, independent of orientation. For 1080x2340 the
     * ratio is 2.17, which is 0.83 from 4:3 and 0.39 from 16:9, giving 16:9. For a square view the
     * ratio is 1.0, giving 4:3, and ties also go to 4:3 because of the <=.
     */
    private static int getAspectRatioIndex(int width, int height) {
        //allow option for both 4:3 and 16:9. Best effort: pick closest to one of these
        float previewRatio = 1.0f * Math.max(width, height) / Math.min(width, height);
        if (Math.abs(previewRatio - 4.0f / 3.0f) <= Math.abs(previewRatio - 16.0f / 9.0f)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    /**
     * Keep-only-latest backpressure drops stale frames while the analyzer is busy instead of
     * queuing them. Each call replaces imageAnalyzer with a new instance.
     */
    @NonNull
    private ImageAnalysis createImageAnalysis(Context context) {
        ImageAnalysis.Builder imageAnalyzerBuilder = new ImageAnalysis.Builder();
        imageAnalyzerBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        imageAnalyzerBuilder.setTargetRotation(rotation);
        imageAnalyzerBuilder.setTargetAspectRatio(getAspectRatioIndex(metrics.widthPixels, metrics.heightPixels));

        imageAnalyzer = new FirebaseBarcodeAnalyzer();
        imageAnalyzer.setListener(forwardingListener);
        // Null until applySettings has run; in that case the new analyzer keeps its own default
        // rotation.
        if (screenOrientation != null) {
            imageAnalyzer.setRotation(screenOrientation.getImageRotation());
        }
        final ImageAnalysis analysis = imageAnalyzerBuilder.build();
        // Uses the current executor, so this must run after restart has replaced the shut-down
        // one.
        analysis.setAnalyzer(executor, imageAnalyzer);
        return analysis;
    }

    // Preview and image analysis are bound to the lifecycle in a single call.
    @SuppressLint("RestrictedApi")
    private void startCamera(@NonNull Context context,
                             @NonNull LifecycleOwner cameraLifecycleOwner) {
        // Unbinds any earlier session and replaces the executor before the new analysis is
        // created.
        restart();

        CameraSelector.Builder builder = new CameraSelector.Builder();
        builder.requireLensFacing(CameraSelector.LENS_FACING_BACK);
        final CameraSelector useCase = builder.build();

        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(context);
        // The listener runs on the main thread once the provider future completes.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = cameraProviderFuture.get();
                } catch (ExecutionException | InterruptedException | CancellationException ignored) {
                    // On failure, camera stays null (restart cleared it), so no focus is
                    // scheduled.
                    return;
                }

                // metrics based on the given context
                final Preview.Builder previewBuilder = new Preview.Builder();
                previewBuilder.setTargetName("ZenbefenPreview");
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                previewBuilder.setTargetRotation(rotation);
                previewBuilder.setTargetAspectRatio(getAspectRatioIndex(metrics.widthPixels, metrics.heightPixels));

                Preview preview = previewBuilder.build();

                // Clears use cases from any earlier run so the new binding does not conflict with
                // them.
                cameraProvider.unbindAll();
                try {
                    // Binding errors are swallowed, which leaves camera null and skips the focus
                    // step below.
                    camera = cameraProvider.bindToLifecycle(cameraLifecycleOwner, useCase, preview, createImageAnalysis(context));
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());
                } catch (IllegalArgumentException | IllegalStateException ignored) {
                }

                if (camera != null && autoFocusEnabled) {
                    // Focus is delayed one second through the view's handler; stopCamera removes
                    // it if still pending.
                    previewView.postDelayed(focusRunnable, 1000);
                }
            }
        }, ContextCompat.getMainExecutor(context));
    }

    /**
     * Focuses at the centre of the preview, for example at (540, 960) on a 1080x1920 view. The
     * request auto-cancels after 5 seconds. Does nothing but store the flag when no camera is
     * bound.
     */
    void autoFocus(boolean enable) {
        autoFocusEnabled = enable;
        if (camera == null) {
            return;
        }

        SurfaceOrientedMeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(previewView.getWidth(), previewView.getHeight());
        MeteringPoint point = factory.createPoint(previewView.getWidth() / 2.0F, previewView.getHeight() / 2.0F);

        final CameraControl cameraControl = camera.getCameraControl();
        FocusMeteringAction.Builder actionBuilder = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF);
        actionBuilder.setAutoCancelDuration(5, TimeUnit.SECONDS);

        final FocusMeteringAction action = actionBuilder.build();
        cameraControl.startFocusAndMetering(action);
    }

    /**
     * Shutdown lets queued analysis tasks finish but accepts no new ones, so a fresh executor is
     * created for the next binding.
     */
    @SuppressLint("RestrictedApi")
    void restart() {
        stopCamera();

        executor.shutdown();
        executor = Executors.newSingleThreadExecutor();
    }

    void setStatusListener(QrCodeListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Call before start so the target rotation reaches the next builders. A live analyzer gets the
     * new image rotation at once, but a bound preview keeps its old rotation until the camera is
     * restarted.
     */
    void applySettings(@NonNull Orientations.ScreenOrientation orientation) {
        //----- CameraX rotation
        rotation = orientation.getTargetRotation();
        screenOrientation = orientation;
        if (imageAnalyzer != null) {
            imageAnalyzer.setRotation(orientation.getImageRotation());
        }
    }

    /**
     * Silently does nothing without the CAMERA permission; requesting it is the caller's job.
     */
    void start(Context context, @NonNull LifecycleOwner cameraLifecycleOwner) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera(context, cameraLifecycleOwner);
        }
    }

    /**
     * The provider is kept for reuse. Clearing camera makes autoFocus a no-op until the next
     * successful bind.
     */
    @SuppressLint("RestrictedApi")
    void stopCamera() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        camera = null;
        previewView.removeCallbacks(focusRunnable);
    }

    /**
     * Lets the status listener be set or replaced after the analyzer exists. It always returns
     * false, whatever the outer listener does.
     */
    private final QrCodeListener forwardingListener = new QrCodeListener() {
        @Override
        public boolean onCodeScanned(String code) {
            if (statusListener != null) {
                statusListener.onCodeScanned(code);
            }
            return false;
        }
    };

    /**
     * A single shared instance, so removeCallbacks in stopCamera can cancel the delayed post.
     */
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            autoFocus(true);
        }
    };
}
