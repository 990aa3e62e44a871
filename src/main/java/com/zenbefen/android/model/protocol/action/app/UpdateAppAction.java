/*
 * Builds the server request that updates an app, with the app's Gson JSON as the whole body. No
 * app fields are kept on the object, so a Parcel round trip carries only the superclass state.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.util.GsonFactory;

/**
 * Update App Action model.
 *
 */
public class UpdateAppAction extends ServerAction {

    public UpdateAppAction(App app) {
        super(Action.UPDATE_APP);

        // The shared Gson instance serializes the whole app, so every field it includes reaches
        // the server.
        String body = GsonFactory.getGson().toJson(app);
        setBody(body);
    }

    /**
     * Reads only what the superclass wrote, since this class writes nothing extra.
     */
    private UpdateAppAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UpdateAppAction> CREATOR = new Parcelable.Creator<UpdateAppAction>() {
        public UpdateAppAction createFromParcel(Parcel source) {
            return new UpdateAppAction(source);
        }

        public UpdateAppAction[] newArray(int size) {
            return new UpdateAppAction[size];
        }
    };
}
