package com.zenbefen.android.communication.dispatch;

import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;

/**
 * Listener the processor takes from CommunicationService, for responses and pin value changes.
 */
public interface ResponseCallback {

    void onResponse(int dispatchId, Response response);

    void onResponseBody(int dispatchId, ResponseWithBody responseWithBody);

    void onPinChanged(int deviceId, int pinIndex, int value);

}
