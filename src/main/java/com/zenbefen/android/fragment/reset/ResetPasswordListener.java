/*
 * Callbacks that a host activity implements for the reset screens. The fragments here call them
 * only after checking that the activity is an instance of this type.
 */
package com.zenbefen.android.fragment.reset;

public interface ResetPasswordListener {

    void onEmailSubmitted(String email);

    void onPasswordResetSuccess(String email);

    void onRestartReset();

    void onBack(String email);

    void onRetry();


    void showProgress();

    void hideProgress();


    void onScanQr();
}
