package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.BodyServerResponse;

public class TagResponse extends BodyServerResponse<Tag> {

    public TagResponse(int msgId, Tag tag) {
        super(msgId, (short) 46, tag);
    }

    public Tag getTag() {
        return getObjectBody();
    }

    /**
     * Error form with no Tag body. Both forms carry action id 46.
     */
    public TagResponse(int msgId, short responseCode) {
        super(msgId, responseCode, (short) 46);
    }
}
