/*
 * Handles replies to tag actions. A status reply becomes a TagResponse with the server's code. A
 * reply with a body is parsed from JSON into a Tag and returned. For project-scoped actions that
 * tag is also added to the local project, whose update time is set to now.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.response.TagResponse;
import com.zenbefen.android.util.GsonFactory;

class TagActionHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse buildResponse(Response response, ServerAction serverAction, CommunicationService service) {
        return new TagResponse(response.getMessageId(), response.getResponseCode());
    }

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction serverAction, CommunicationService service) {
        String body = response.getBodyAsString();
        // Gson returns null for an empty or null body, and that case is answered with
        // ILLEGAL_COMMAND_BODY.
        Tag tag = GsonFactory.getGson().fromJson(body, Tag.class);

        ServerResponse serverResponse;
        if (tag == null) {
            serverResponse = new TagResponse(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        } else {
            serverResponse = new TagResponse(response.getMessageId(), tag);
        }
        // The project id is attached even when parsing failed, but the tag is stored only when
        // both the project and the tag exist.
        if (serverAction instanceof ProjectServerAction) {
            int projectId = ((ProjectServerAction) serverAction).getProjectId();
            serverResponse.setProjectId(projectId);

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null && tag != null) {
                project.addTag(tag);
                // Stamping the current time records that the project changed locally when the tag
                // was added.
                project.setUpdatedAt(System.currentTimeMillis());
            }
        }

        return serverResponse;
    }

}
