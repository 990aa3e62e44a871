package com.zenbefen.android.communication.dispatch;

import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;

/**
 * Listener the processor takes from CommunicationService, for responses and transport errors.
 */
public interface ResponseCallback {

    void onResponse(int transportId, Response response);

    void onResponseBody(int transportId, ResponseWithBody responseWithBody);

    void onTransportError(int transportId, int transportKind, int code);

}
