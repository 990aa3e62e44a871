/*
 * obtain takes an instance from a static lock-free queue or builds one, add grows the child array,
 * and release frees every child before returning the instance to the queue for the next obtain.
 */
package com.zenbefen.android.model.protocol;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Response that bundles several server responses; instances are pooled.
 */
public class CombinedResponse extends ServerResponse {

    /**
     * Shared by all threads; ConcurrentLinkedQueue allows concurrent poll and offer without
     * locking.
     */
    private static final AbstractQueue<CombinedResponse> queue = new ConcurrentLinkedQueue<>();

    private ServerResponse[] responses;

    private CombinedResponse(byte actionId) {
        super(-1, ServerResponse.OK, (short) actionId);
        responses = new ServerResponse[0];
    }

    /**
     * New instances start with message id -1, OK status and no children.
     */
    private CombinedResponse(short actionId) {
        super(-1, ServerResponse.OK, actionId);
        responses = new ServerResponse[0];
    }

    public static CombinedResponse obtain(short actionId) {
        CombinedResponse response = queue.poll();
        if (response == null) {
            response = new CombinedResponse(actionId);
        } else {
            // A reused instance only has its action id reset here; its child array was already
            // emptied by release.
            response.setActionId(actionId);
        }
        return response;
    }

    public void add(ServerResponse response) {
        // ArrayUtils.add returns a new array one slot longer, so each add copies every current
        // child, and arrays returned earlier by getResponses are not changed.
        this.responses = ArrayUtils.add(this.responses, response);
    }

    public ServerResponse[] getResponses() {
        return responses;
    }

    @Override
    public void release() {
        super.release();

        // Children are released before the instance goes back to the queue, so none is still
        // attached when another caller obtains it; the caller must not touch this object after
        // release.
        for (ServerResponse serverResponse : responses) {
            serverResponse.release();
        }

        responses = new ServerResponse[0];

        queue.offer(this);
    }
}
