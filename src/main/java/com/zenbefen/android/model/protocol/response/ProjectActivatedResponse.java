package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Tells listeners that a project became active: code 200 under the activate command (7), with no
 * message id of its own.
 */
public final class ProjectActivatedResponse extends ServerResponse {

    public ProjectActivatedResponse(int projectId) {
        super(-1, ServerResponse.OK, Action.ACTIVATE_PROJECT);
        setProjectId(projectId);
    }
}
