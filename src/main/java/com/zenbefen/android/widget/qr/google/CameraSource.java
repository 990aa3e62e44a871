/*
 * Declares the preview-size query and surface-holder start that CameraSourcePreview calls on its
 * camera source.
 */
package com.zenbefen.android.widget.qr.google;

import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSource {
    public Size getPreviewSize() {
        throw null;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        throw null;
    }
}
