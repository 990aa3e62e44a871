package com.zenbefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every command the app sends to the server: the action id (command code), the message
 * id that the transport gives it before writing, and an optional text body. Subclasses that add
 * fields write them after these and read them back in the same order.
 */
public abstract class ServerAction implements Parcelable {

    private final short actionId;
    private int id;
    private String body;

    public ServerAction(short actionId) {
        this.actionId = actionId;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: action id, message id, body.
     */
    protected ServerAction(Parcel in) {
        this.actionId = (short) in.readInt();
        this.id = in.readInt();
        this.body = in.readString();
    }

    public short getActionId() {
        return actionId;
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    /**
     * Called once the action is no longer needed. Pooled actions put themselves back here; the
     * default does nothing.
     */
    public void release() {
    }

    protected void setBody(String body) {
        this.body = body;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionId);
        dest.writeInt(id);
        dest.writeString(body);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{actionId=" + actionId + ", id=" + id + ", body='" + body + "'}";
    }
}
