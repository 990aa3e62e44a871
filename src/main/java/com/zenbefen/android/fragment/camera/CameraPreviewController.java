package com.zenbefen.android.fragment.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraControl;
import androidx.camera.core.a1;
import androidx.camera.core.d1;
import androidx.camera.core.o1;
import androidx.camera.core.q1;
import androidx.camera.core.r0;
import androidx.camera.core.v0;
import androidx.camera.core.y1;
import androidx.camera.view.PreviewView;

import com.zenbefen.android.util.Orientations;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@TargetApi(21)
class CameraPreviewController {

    private ExecutorService executor;

    @Nullable
    private d.c.a.b cameraProvider;

    @Nullable
    private r0 camera;

    private PreviewView previewView;

    @Nullable
    private QrCodeListener statusListener;

    @Nullable
    private FirebaseBarcodeAnalyzer imageAnalyzer;

    private boolean autoFocusEnabled = false;
    private int rotation = 0;

    @SuppressLint("RestrictedApi")
    CameraPreviewController(@NonNull PreviewView previewView) {
        this.previewView = previewView;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns 0 when the long-to-short side ratio is closer to 4:3, or exactly as close to both,
     * and 1 otherwise. For example, 1080x1920 gives 1.78, so 1; 1200x1600 gives 1.33, so 0; a
     * square gives 1.0, so 0.
     */
    private static int getAspectRatioIndex(int width, int height) {
        //allow option for both 4:3 and 16:9. Best effort: pick closest to one of these
        float previewRatio = 1.0f * Math.max(width, height) / Math.min(width, height);
        if (Math.abs(previewRatio - 4.0f / 3.0f) <= Math.abs(previewRatio - 16.0f / 9.0f)) {
            return 0;
        }
        return 1;
    }

    @NonNull
    private d1 createImageAnalysis(Context context) {
        d1.c_2 imageAnalyzerBuilder = new d1.c_2();
        imageAnalyzerBuilder.f(0);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        imageAnalyzerBuilder.s(rotation);
        imageAnalyzerBuilder.o(getAspectRatioIndex(metrics.widthPixels, metrics.heightPixels));

        // Each call replaces the analyzer, so applySettings only reaches the analyzer from the
        // latest bind.
        imageAnalyzer = new FirebaseBarcodeAnalyzer();
        imageAnalyzer.setListener(forwardingListener);
        final d1 analysis = imageAnalyzerBuilder.c();
        // Frames are analyzed on the single-thread executor, so the analyzer never sees two frames
        // at once.
        analysis.J(executor, imageAnalyzer);
        return analysis;
    }

    // Preview and image analysis are bound to the lifecycle in a single call.
    @SuppressLint("RestrictedApi")
    private void startCamera(@NonNull Context context,
                             @NonNull androidx.lifecycle.g_2 cameraLifecycleOwner) {
        // This stops any earlier binding and swaps in a fresh executor before new use cases are
        // built, so the analysis created below runs on the new executor.
        restart();

        v0.a builder = new v0.a();
        builder.d(1);
        final v0 useCase = builder.b();

        final f.a.b.a.a.a cameraProviderFuture = d.c.a.b.b(context);
        // The callback runs on the executor given as the second argument, after the provider
        // future completes.
        cameraProviderFuture.a(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = (d.c.a.b) cameraProviderFuture.get();
                } catch (ExecutionException | InterruptedException | CancellationException ignored) {
                    // If the provider cannot be obtained, nothing is bound and camera stays null,
                    // so no focus is scheduled.
                    return;
                }

                // metrics based on the given context
                final q1.d_2 previewBuilder = new q1.d_2();
                previewBuilder.o("ZenbefenPreview");
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Rotation is read when the callback runs, so an applySettings call made after
                // start but before this point still takes effect.
                previewBuilder.p(rotation);
                previewBuilder.l(getAspectRatioIndex(metrics.widthPixels, metrics.heightPixels));

                q1 preview = previewBuilder.c();

                // stopCamera makes the same call; it is repeated here right before binding again.
                cameraProvider.d();
                try {
                    // A failed bind is swallowed. camera was cleared by restart and stays null, so
                    // the focus step below is skipped.
                    camera = cameraProvider.a(cameraLifecycleOwner, useCase, preview, createImageAnalysis(context));
                    preview.I(previewView.c());
                } catch (IllegalArgumentException | IllegalStateException ignored) {
                }

                if (camera != null && autoFocusEnabled) {
                    // The first focus request waits 1000 ms after binding. focusRunnable runs
                    // autoFocus once and does not reschedule itself.
                    previewView.postDelayed(focusRunnable, 1000);
                }
            }
        }, androidx.core.content.a.i(context));
    }

    /**
     * The flag is stored even when no camera is bound, so the next successful start honours it.
     * The metering point is the view centre, for example (540, 960) for a 1080x1920 view.
     */
    void autoFocus(boolean enable) {
        autoFocusEnabled = enable;
        if (camera == null) {
            return;
        }

        y1 factory = new y1(previewView.getWidth(), previewView.getHeight());
        o1 point = factory.b(previewView.getWidth() / 2.0F, previewView.getHeight() / 2.0F);

        final CameraControl cameraControl = camera.a();
        a1.a actionBuilder = new a1.a(point, 1);
        actionBuilder.c(5, TimeUnit.SECONDS);

        final a1 action = actionBuilder.b();
        cameraControl.c(action);
    }

    @SuppressLint("RestrictedApi")
    void restart() {
        stopCamera();

        // The old executor accepts no new work; the next createImageAnalysis uses the replacement.
        executor.shutdown();
        executor = Executors.newSingleThreadExecutor();
    }

    void setStatusListener(QrCodeListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Call before start. The target rotation is only read when use cases are built, while an
     * existing analyzer gets the image rotation right away.
     */
    void applySettings(@NonNull Orientations.ScreenOrientation orientation) {
        //----- CameraX rotation
        rotation = orientation.getTargetRotation();
        if (imageAnalyzer != null) {
            imageAnalyzer.setRotation(orientation.getImageRotation());
        }
    }

    void start(Context context, @NonNull androidx.lifecycle.g_2 cameraLifecycleOwner) {
        // Does nothing unless the camera permission is already granted; the caller must request it
        // and call start again.
        if (androidx.core.content.a.a(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera(context, cameraLifecycleOwner);
        }
    }

    @SuppressLint("RestrictedApi")
    void stopCamera() {
        // Works before any provider has arrived. Removing the pending focus callback keeps a
        // delayed focus from firing after stop.
        if (cameraProvider != null) {
            cameraProvider.d();
        }
        camera = null;
        previewView.removeCallbacks(focusRunnable);
    }

    private final QrCodeListener forwardingListener = new QrCodeListener() {
        @Override
        public boolean onCodeScanned(String code) {
            if (statusListener != null) {
                statusListener.onCodeScanned(code);
            }
            // The outer listener's result is ignored; this always returns false.
            return false;
        }
    };

    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            autoFocus(true);
        }
    };
}
