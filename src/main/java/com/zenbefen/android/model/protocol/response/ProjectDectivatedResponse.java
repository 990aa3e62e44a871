package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;

/**
 * Tells listeners that a project was deactivated: code 200 under the deactivate command (8),
 * with no message id of its own.
 */
public final class ProjectDectivatedResponse extends ServerResponse {

    public ProjectDectivatedResponse(int projectId) {
        super(-1, ServerResponse.OK, Action.DEACTIVATE_PROJECT);
        setProjectId(projectId);
    }
}
