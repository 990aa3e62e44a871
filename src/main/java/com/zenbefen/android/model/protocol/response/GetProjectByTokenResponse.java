package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class GetProjectByTokenResponse extends BodyServerResponse<Project> {

    /**
     * Action id 58 in both forms. This form has only a response code and no Project body.
     */
    public GetProjectByTokenResponse(int msgId, short responseCode) {
        super(msgId, responseCode, (short) 58);
    }

    public GetProjectByTokenResponse(int msgId, Project project) {
        super(msgId, (short) 58, project);
    }
}
