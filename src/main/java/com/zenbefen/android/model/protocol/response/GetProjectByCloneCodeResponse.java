/*
 * Typed reply for a project fetched by clone code. One constructor records only a status code, and
 * the other a Project body under the same action.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class GetProjectByCloneCodeResponse extends BodyServerResponse<Project> {

    public GetProjectByCloneCodeResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.GET_PROJECT_BY_CLONE_CODE);
    }

    public GetProjectByCloneCodeResponse(int msgId, Project project) {
        super(msgId, Action.GET_PROJECT_BY_CLONE_CODE, project);
    }
}
