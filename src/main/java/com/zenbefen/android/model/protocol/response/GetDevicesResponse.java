/*
 * Carries a list of devices as the body of a get-devices reply; only a constructor that takes a
 * body exists.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.BodyServerResponse;

import java.util.ArrayList;

public class GetDevicesResponse extends BodyServerResponse<ArrayList<Device>> {

    public GetDevicesResponse(int msgId, ArrayList<Device> devices) {
        super(msgId, Action.GET_DEVICES, devices);
    }

    /**
     * Overrides only to fix the return type to ArrayList; the value is the base class's body.
     */
    @Override
    public ArrayList<Device> getObjectBody() {
        return super.getObjectBody();
    }
}
