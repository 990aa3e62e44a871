/*
 * Carries a list of tags as the body of a get-tags reply, or only a status code under the same
 * action.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

import java.util.ArrayList;

public class GetTagsResponse extends BodyServerResponse<ArrayList<Tag>> {

    public GetTagsResponse(int msgId, ArrayList<Tag> tags) {
        super(msgId, Action.GET_TAGS, tags);
    }

    public GetTagsResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.GET_TAGS);
    }
}
