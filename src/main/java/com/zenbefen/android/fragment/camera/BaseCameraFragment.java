/*
 * Empty subclass that adds nothing to FirebaseQrScannerFragment and inherits its behaviour
 * unchanged.
 */
package com.zenbefen.android.fragment.camera;

public class BaseCameraFragment extends FirebaseQrScannerFragment {

}
