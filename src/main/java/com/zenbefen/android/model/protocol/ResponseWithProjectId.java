package com.zenbefen.android.model.protocol;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A code-only reply that also names a project: the server sends it with code 18 (a device went
 * offline), followed by the project id as a 4-byte int. Pooled apart from plain responses.
 */
public final class ResponseWithProjectId extends Response {

    private static final AbstractQueue<ResponseWithProjectId> pool = new ConcurrentLinkedQueue<>();

    private int projectId;

    private ResponseWithProjectId(int messageId, int responseCode, int projectId) {
        super(messageId, responseCode);
        this.projectId = projectId;
    }

    public static ResponseWithProjectId obtain(int messageId, int responseCode, int projectId) {
        ResponseWithProjectId response = pool.poll();
        if (response == null) {
            response = new ResponseWithProjectId(messageId, responseCode, projectId);
        } else {
            response.set(messageId, responseCode);
            response.projectId = projectId;
        }
        return response;
    }

    public int getProjectId() {
        return projectId;
    }

    @Override
    public void release() {
        pool.offer(this);
    }
}
