/*
 * Carries a Tag body for a create-tag reply, or only a status code under the same action.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class TagResponse extends BodyServerResponse<Tag> {

    public TagResponse(int msgId, Tag tag) {
        super(msgId, Action.CREATE_TAG, tag);
    }

    public Tag getTag() {
        return getObjectBody();
    }

    public TagResponse(int msgId, short responseCode) {
        super(msgId, responseCode, Action.CREATE_TAG);
    }
}
