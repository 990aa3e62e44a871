/*
 * Typed reply for a project fetched by token. One constructor keeps only a status code, and the
 * other a Project body under the same action.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class GetProjectByTokenResponse extends BodyServerResponse<Project> {

    public GetProjectByTokenResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.GET_PROJECT_BY_TOKEN);
    }

    public GetProjectByTokenResponse(int msgId, Project project) {
        super(msgId, Action.GET_PROJECT_BY_TOKEN, project);
    }
}
