/*
 * Picks the scanner fragment by platform level: BaseCameraFragment on Lollipop and later,
 * CameraFragment on older versions.
 */
package com.zenbefen.android.fragment.camera;

import android.os.Build;

public final class QrFragmentFactory {

    public static BaseQrScannerFragment create() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new BaseCameraFragment();
        } else {
            return new CameraFragment();
        }
    }

}
