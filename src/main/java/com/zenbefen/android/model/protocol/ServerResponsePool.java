/*
 * Recycles ServerResponse objects through one static concurrent queue shared by all threads. Both
 * obtain methods reuse a queued instance, or construct one when the queue is empty.
 * ServerResponse.release puts instances back here, but only plain ServerResponse objects and not
 * subclasses.
 */
package com.zenbefen.android.model.protocol;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Server response model class pool
 */
final class ServerResponsePool {

    private static final AbstractQueue<ServerResponse> responses = new ConcurrentLinkedQueue<>();

    /**
     * The class only holds static pool methods, so any instantiation fails at once.
     */
    private ServerResponsePool() {
        throw new RuntimeException("should not be instantiated");
    }

    static ServerResponse obtain(int messageId, short code) {
        ServerResponse response = responses.poll();
        if (response == null) {
            response = new ServerResponse(messageId, code);
        } else {
            // A reused instance keeps its previous body and projectId, and only the header fields
            // are overwritten here.
            response.setMessageId(messageId);
            response.setCode(code);
            // Resets actionId to 0 so a recycled object matches a freshly constructed one from the
            // two-argument constructor.
            response.setActionId((short) 0);
        }
        return response;
    }

    static void release(ServerResponse resp) {
        // The queue is unbounded, so offer always succeeds; an instance must be released only
        // once.
        responses.offer(resp);
    }

    static ServerResponse obtain(int messageId, short code, short actionId) {
        ServerResponse response = responses.poll();
        if (response == null) {
            response = new ServerResponse(messageId, code, actionId);
        } else {
            response.setMessageId(messageId);
            response.setCode(code);
            response.setActionId(actionId);
        }
        return response;
    }
}
