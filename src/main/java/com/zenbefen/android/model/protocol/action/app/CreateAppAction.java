package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.util.GsonFactory;

/**
 * Create App Action model.
 *
 */
public class CreateAppAction  extends ServerAction {

    /**
     * Builds the create request with command code 55; UpdateAppAction uses 56 and DeleteAppAction
     * 57.
     */
    public CreateAppAction(App app) {
        super(Action.CREATE_APP);

        // The Gson JSON of app is the entire body; nothing else of the app is kept on
        // this object.
        String body = GsonFactory.getGson().toJson(app);
        setBody(body);
    }

    private CreateAppAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CreateAppAction> CREATOR = new Parcelable.Creator<CreateAppAction>() {
        public CreateAppAction createFromParcel(Parcel source) {
            return new CreateAppAction(source);
        }

        public CreateAppAction[] newArray(int size) {
            return new CreateAppAction[size];
        }
    };
}
