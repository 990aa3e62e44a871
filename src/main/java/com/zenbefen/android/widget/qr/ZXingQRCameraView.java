/*
 * Wraps a ZXing scanner view so that it decodes only QR codes, hands each decoded text to a
 * QrCameraViewListener and paints its own viewfinder. A caller sets the listener, calls start,
 * calls onCodeHandled after each onQrDetected to get further results, and calls stop when done.
 * Exceptions thrown while processing a preview frame are logged and turned into onCameraError,
 * while flash failures are only logged. The nested FinderOverlay computes a centred square framing
 * rect from the view size, dims everything outside it and marks its corners.
 */
package com.zenbefen.android.widget.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.RColor;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.util.Collections;

public class ZXingQRCameraView extends ZXingScannerView {

    /**
     * Optional receiver of results and errors; each use checks it for null, so events that arrive
     * before it is set are dropped.
     */
    private QrCameraViewListener cameraListener;
    /**
     * Kept so that onCodeHandled resumes the preview with the same handler that init registered.
     */
    private ZXingScannerView.ResultHandler resultHandler;

    public ZXingQRCameraView(Context context) {
        super(context);
        init();
    }

    public ZXingQRCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
        // Forwards only the decoded text; the Result's format and points are not passed on.
        resultHandler = new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {
                if (cameraListener != null) {
                    cameraListener.onQrDetected(result.getText());
                }
            }
        };
        setResultHandler(resultHandler);
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        // Replaces the library's default viewfinder, so styling values given to the IViewFinder
        // setters reach FinderOverlay's empty methods.
        return new FinderOverlay(context);
    }

    public void start() {
        startCamera();
        // setFlash resolves to the override below, so a flash failure during start is logged
        // rather than aborting start.
        setAutoFocus(true);
        setFlash(false);
    }

    public void stop() {
        stopCamera();
    }

    /**
     * Resumes decoding after a result: the base view pauses the preview on each result it hands
     * over.
     */
    public void onCodeHandled() {
        resumeCameraPreview(resultHandler);
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        try {
            // Any exception from decoding a frame is caught here so it does not leave the camera
            // callback; that frame is skipped and the listener is told.
            super.onPreviewFrame(bytes, camera);
        } catch (Exception e) {
            AppLogger.logError(ZXingQRCameraView.class.getSimpleName(), "onPreviewFrame", e);
            // The field is read once, so the null check and the call use the same listener even if
            // it is replaced in between.
            QrCameraViewListener listener = cameraListener;
            if (listener != null) {
                listener.onCameraError();
            }
        }
    }

    @Override
    public void setFlash(boolean on) {
        try {
            // Flash errors are logged only; the listener is not notified and scanning carries on.
            super.setFlash(on);
        } catch (RuntimeException re) {
            AppLogger.logError(ZXingQRCameraView.class.getSimpleName(), "setFlash", re);
        }
    }

    public void setQrCameraViewListener(QrCameraViewListener cameraViewListener) {
        this.cameraListener = cameraViewListener;
    }

    /**
     * Viewfinder drawn over the preview: a mask outside a square framing rect plus corner marks.
     * Its colours and sizes are fixed by initPaints and updateFramingRect, not by the IViewFinder
     * setters.
     */
    private static class FinderOverlay extends View implements IViewFinder {
        private Paint maskPaint;
        private Paint borderPaint;
        /**
         * Arm length of each corner mark, one eighth of the framing rect side, set together with
         * the rect.
         */
        private int cornerLength;
        private Paint cornerPaint;

        /**
         * Null until updateFramingRect first runs, so getFramingRect can return null to the base
         * view early on.
         */
        private Rect framingRect;

        public FinderOverlay(Context context) {
            super(context);
            initPaints();
        }

        private void drawCorners(Canvas canvas) {
            // Each corner is two 12 px strokes that start 6 px outside the rect, half the stroke
            // width, so they meet in a square outer corner. Example: rect left 100, top 200,
            // cornerLength 100 gives a vertical stroke at x 100 from y 194 to 300 and a horizontal
            // one at y 200 from x 94 to 200.
            canvas.drawLine(framingRect.left,           framingRect.top - 6,        framingRect.left,               framingRect.top + cornerLength,     cornerPaint);
            canvas.drawLine(framingRect.left - 6,       framingRect.top,            framingRect.left + cornerLength,framingRect.top,                    cornerPaint);

            canvas.drawLine(framingRect.left,           framingRect.bottom + 6,     framingRect.left,               framingRect.bottom - cornerLength,  cornerPaint);
            canvas.drawLine(framingRect.left - 6,       framingRect.bottom,         framingRect.left + cornerLength,framingRect.bottom,                 cornerPaint);

            canvas.drawLine(framingRect.right,          framingRect.top - 6,        framingRect.right,              framingRect.top + cornerLength,     cornerPaint);
            canvas.drawLine(framingRect.right + 6,      framingRect.top,            framingRect.right - cornerLength,framingRect.top,                   cornerPaint);

            canvas.drawLine(framingRect.right,          framingRect.bottom + 6,     framingRect.right,              framingRect.bottom - cornerLength,  cornerPaint);
            canvas.drawLine(framingRect.right + 6,      framingRect.bottom,         framingRect.right - cornerLength,framingRect.bottom,                cornerPaint);
        }

        private void initPaints() {
            // Transparent so the camera preview shows through wherever the mask and corners do not
            // paint.
            this.setBackgroundColor(Color.TRANSPARENT);

            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(ContextCompat.getColor(getContext(), RColor.zenbefen_red));
            borderPaint.setStrokeWidth(6);

            cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cornerPaint.setColor(ContextCompat.getColor(getContext(), RColor.zenbefen_green));
            // This 12 px width is why the corner and mask coordinates use a 6 px margin around the
            // rect.
            cornerPaint.setStrokeWidth(12);
            cornerPaint.setStyle(Paint.Style.STROKE);

            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Fill for the area outside the framing rect; its colour resource decides how strongly
            // that area is covered.
            maskPaint.setColor(ContextCompat.getColor(getContext(), RColor.qrcode_mask));
            maskPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void setupViewFinder() {
            // Recomputes the rect from the current size and requests a redraw so the overlay
            // matches it.
            updateFramingRect();
            invalidate();
        }

        /**
         * This and the following IViewFinder setters do nothing, so values the base scanner passes
         * to them leave the overlay unchanged.
         */
        @Override
        public void setSquareViewFinder(boolean b) {
        }

        @Override
        public void setLaserEnabled(boolean b) {
        }

        @Override
        public void setBorderCornerRounded(boolean b) {
        }

        @Override
        public void setBorderCornerRadius(int i) {
        }

        @Override
        public void setBorderAlpha(float v) {
        }

        @Override
        public void setBorderColor(int i) {
        }

        @Override
        public void setLaserColor(int i) {
        }

        @Override
        public void setMaskColor(int i) {
        }

        @Override
        public void setBorderStrokeWidth(int i) {
        }

        @Override
        public void setBorderLineLength(int i) {
        }

        @Override
        public void setViewFinderOffset(int i) {
        }

        public void drawMask( Canvas canvas ) {
            // The four bands below cover the canvas except the framing rect grown by 6 px on each
            // side. Example: a 1000 by 1600 canvas with rect 100,400,900,1200 leaves x 94 to 906
            // and y 394 to 1206 unmasked.
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // Draw the exterior (i.e. outside the framing rect) darkened
            canvas.drawRect(0, 0, width, framingRect.top - 6, maskPaint);
            canvas.drawRect(0, framingRect.top - 6, framingRect.left - 6, framingRect.bottom + 6, maskPaint);
            canvas.drawRect(framingRect.right + 6, framingRect.top - 6, width, framingRect.bottom + 6, maskPaint);
            canvas.drawRect(0, framingRect.bottom + 6, width, height, maskPaint);
        }

        public synchronized void updateFramingRect() {
            // When this returns 1 the side is taken from the width, otherwise from the height, and
            // then scaled by 0.8.
            int orientation = DisplayUtils.getScreenOrientation(getContext());
            float ratio = 0.8f;
            // Example: orientation 1 on a 1000 by 1600 view gives side 800, cornerLength 100,
            // offsets 100 and 400, and rect 100,400,900,1200. Before layout both sizes are 0,
            // giving an empty rect at 0,0. If the height branch runs on a view taller than wide,
            // the side exceeds the width and leftOffset turns negative.
            int dimension = (int)((orientation != 1 ? getHeight() : getWidth()) * ratio);

            cornerLength = dimension / 8;

            int leftOffset = (getWidth() - dimension) / 2;
            int topOffset = (getHeight() - dimension) / 2;

            framingRect = new Rect(leftOffset, topOffset, leftOffset + dimension, topOffset + dimension);

        }

        @Override
        public Rect getFramingRect() {
            return framingRect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // framingRect stays null until the first size change or setupViewFinder() call, so nothing is drawn
            // before that.
            if (framingRect == null) {
                return;
            }

            drawMask(canvas);
            drawCorners(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Only the rect and corner length change on resize; the paints made at construction
            // are reused.
            updateFramingRect();
        }
    }
}
