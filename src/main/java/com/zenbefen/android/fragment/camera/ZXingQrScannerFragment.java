/*
 * Base for scanners built on the ZXing camera view, limited to QR codes. onCreateView finds the
 * camera view and the snackbar anchor and registers this fragment as the camera view's listener,
 * so detections reach the base class. onResume starts the camera and onPause stops it.
 */
package com.zenbefen.android.fragment.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.widget.qr.ZXingQRCameraView;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;

import java.util.Collections;

abstract class ZXingQrScannerFragment extends BaseQrScannerFragment {

    protected CoordinatorLayout coordinatorLayout;
    ZXingQRCameraView cameraView;

    @Override
    protected void setAutoFocusEnabled(boolean enabled) {
        // The camera view is null before onCreateView, and a toggle in that state is ignored.
        if (cameraView != null) {
            cameraView.setAutoFocus(enabled);
        }
    }

    @Override
    protected void showSnackbar(int messageResId, int duration) {
        // The snackbar is anchored to this layout's coordinator, so it appears inside this screen.
        Snackbar.make(coordinatorLayout, messageResId, duration).show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fr_qr_scanner_zxing, container, false);

        cameraView = rootView.findViewById(ViewIds.qrdecoderview);
        coordinatorLayout = rootView.findViewById(ViewIds.layout_top);

        cameraView.setQrCameraViewListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener stops the camera view from calling back into the fragment after
        // its view is destroyed.
        cameraView.setQrCameraViewListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super.onViewCreated has already loaded autoFocus from saved state or preferences, so the
        // camera starts in the stored mode.
        cameraView.setAutoFocus(autoFocus);
        cameraView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
    }

}
