/*
 * Parses a JSON array of tags, replaces the tag list of the requesting project with it, and
 * returns the tags in a GetTagsResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.tag.GetTagsAction;
import com.zenbefen.android.model.protocol.response.GetTagsResponse;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

final class GetTagsResponseOperator extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(final ResponseWithBody response, ServerAction serverAction,
                                        CommunicationService communicationService) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Tag> type at runtime, so
        // Gson builds Tag objects and not generic maps.
        Type type = new TypeToken<ArrayList<Tag>>() {
        }.getType();
        Gson gson = GsonFactory.getGson();
        ArrayList<Tag> tags = gson.fromJson(response.getBodyAsString(), type);

        if (serverAction instanceof GetTagsAction) {
            GetTagsAction getTagsAction = (GetTagsAction) serverAction;
            int projectId = getTagsAction.getProjectId();

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            // An unknown project id skips the update silently; the parsed tags are still returned.
            if (project != null) {
                ArrayList<Tag> projectTags = project.getTags();
                // Clearing and refilling changes the project's own list in place, so anything
                // holding that list sees the new tags. Tags absent from the reply are dropped
                // locally too.
                projectTags.clear();
                projectTags.addAll(tags);
            }
        }

        return new GetTagsResponse(response.getMessageId(), tags);
    }

}
