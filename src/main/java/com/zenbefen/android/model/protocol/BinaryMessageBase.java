package com.zenbefen.android.model.protocol;

import java.nio.charset.StandardCharsets;

/**
 * A frame whose body came compressed (profile, project by token or clone code, graph data) and
 * holds the inflated bytes. Not pooled.
 */
public final class BinaryMessageBase extends ResponseWithBody<byte[]> {

    private final byte[] body;

    public BinaryMessageBase(short actionId, int messageId, byte[] body) {
        super(actionId, messageId);
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    /**
     * The bytes read as UTF-8 text, as the server sends its JSON.
     */
    @Override
    public String getBodyAsString() {
        if (body == null) {
            return null;
        }
        return new String(body, StandardCharsets.UTF_8);
    }
}
