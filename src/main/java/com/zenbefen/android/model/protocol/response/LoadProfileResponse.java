/*
 * Holds the reply carrying a list of projects as its body, tagged with the gzipped-profile load
 * action. getProjects returns that body typed as a List.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

import java.util.List;

public final class LoadProfileResponse extends BodyServerResponse<List<Project>> {

    public LoadProfileResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.LOAD_GZIPPED_PROFILE);
    }

    public List<Project> getProjects() {
        return getObjectBody();
    }

    public LoadProfileResponse(int msgId, List<Project> projects) {
        super(msgId, Action.LOAD_GZIPPED_PROFILE, projects);
    }
}
