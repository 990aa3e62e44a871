/*
 * Defines the numeric action codes of the client-server protocol and the rules keyed on them:
 * which response object to build for a sent action, and which actions count as transport
 * independent, binary in response or energy affecting. getServerResponse reads the id from a
 * ServerAction and, for a few ids, also reads data from the action's concrete subtype to seed the
 * response. Any id without its own case goes to ServerResponse.obtain. Every method is static and
 * holds no state.
 */
package com.zenbefen.android.model.protocol;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.user.AddEnergyAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.AddEnergyResponse;
import com.zenbefen.android.model.protocol.response.GetEnergyResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.model.protocol.response.RegisterResponse;
import com.zenbefen.android.model.protocol.response.SendEmailResponse;
import com.zenbefen.android.model.protocol.response.ShareTokenResponse;
import com.zenbefen.android.model.protocol.response.TokenResponse;

public final class Action {

    /**
     * Codes are shorts and not contiguous, because several values are skipped, so no code can be
     * derived from its position in this list.
     */
    public static final short RESPONSE = 0;
    public static final short REGISTER = 1;
    public static final short LOGIN = 2;
    public static final short REDEEM = 3;
    public static final short DEVICE_CONNECTED = 4;
    public static final short GET_TOKEN = 5;
    public static final short PING = 6;
    public static final short ACTIVATE_PROJECT = 7;
    public static final short DEACTIVATE_PROJECT = 8;
    public static final short REFRESH_TOKEN = 9;
    public static final short UPDATE_DEVICE_METAFIELD = 11;
    public static final short TWEET = 12;
    public static final short EMAIL = 13;
    public static final short PUSH_NOTIFICATION = 14;
    public static final short ZENBEFEN_INTERNAL = 17;
    public static final short SET_WIDGET_PROPERTY = 19;
    public static final short HARDWARE = 20;
    public static final short CREATE_PROJECT = 21;
    public static final short SAVE_PROJECT = 22;
    public static final short DELETE_PROJECT = 23;
    public static final short LOAD_GZIPPED_PROFILE = 24;
    public static final short SYNC = 25;
    public static final short SHARING = 26;
    public static final short ADD_PUSH = 27;
    public static final short EXPORT_GRAPH_DATA = 28;
    public static final short BLUETOOTH_LOGIN = 29;
    public static final short GET_SHARED_PROJECT = 29;
    public static final short GET_SHARE_TOKEN = 30;
    public static final short REFRESH_SHARE_TOKEN = 31;
    public static final short SHARE_LOGIN = 32;
    public static final short CREATE_WIDGET = 33;
    public static final short UPDATE_WIDGET = 34;
    public static final short DELETE_WIDGET = 35;
    public static final short GET_ENERGY = 36;
    public static final short ADD_ENERGY = 37;
    public static final short SAVE_PROJECT_SETTINGS = 38;
    public static final short ASSIGN_TOKEN = 39;
    public static final short GET_SERVER = 40;
    public static final short CREATE_DEVICE = 42;
    public static final short UPDATE_DEVICE = 43;
    public static final short DELETE_DEVICE = 44;
    public static final short GET_DEVICES = 45;
    public static final short CREATE_TAG = 46;
    public static final short UPDATE_TAG = 47;
    public static final short DELETE_TAG = 48;
    public static final short GET_TAGS = 49;
    public static final short MOBILE_GET_DEVICE = 50;
    public static final short UPDATE_FACES = 51;
    public static final short CREATE_APP = 55;
    public static final short UPDATE_APP = 56;
    public static final short DELETE_APP = 57;
    public static final short GET_PROJECT_BY_TOKEN = 58;
    public static final short EMAIL_QR = 59;
    public static final short GET_GRAPH_DATA = 60;
    public static final short CLEAR_GRAPH_DATA = 61;
    public static final short GET_PROJECT_CLONE_CODE = 62;
    public static final short GET_PROJECT_BY_CLONE_CODE = 63;
    public static final short FORWARD_HARDWARE = 65;
    public static final short LOGOUT = 66;
    public static final short CREATE_TILE_TEMPLATE = 67;
    public static final short UPDATE_TILE_TEMPLATE = 68;
    public static final short DELETE_TILE_TEMPLATE = 69;
    public static final short GET_WIDGET = 70;
    public static final short DEVICE_OFFLINE = 71;
    public static final short OUTDATED_APP_NOTIFICATION = 72;
    public static final short GET_PROVISION_TOKEN = 74;
    public static final short CREATE_REPORT = 77;
    public static final short UPDATE_REPORT = 78;
    public static final short DELETE_REPORT = 79;
    public static final short EXPORT_REPORT = 80;
    public static final short RESET_PASSWORD = 81;
    public static final short ERASE_REPORTS_DATA = 76;
    public static final short MOBILE_GET_DEVICES_BY_REFERENCE_METAFIELD = 130;

    /**
     * Builds the response object for a reply to serverAction; the action's id picks the response
     * class, and paired ids such as LOGIN and SHARE_LOGIN share one class. Example: id 2 or id 32
     * yields a LoginResponse with the given messageId and statusCode.
     */
    public static ServerResponse getServerResponse(final ServerAction serverAction, int messageId, short statusCode) {
        switch (serverAction.getActionId()) {
            case REGISTER:
                return new RegisterResponse(messageId, statusCode);
            case LOGIN:
            case SHARE_LOGIN:
                return new LoginResponse(messageId, statusCode);
            case GET_TOKEN:
            case REFRESH_TOKEN:
                return new TokenResponse(messageId, statusCode);
            case GET_SHARE_TOKEN:
            case REFRESH_SHARE_TOKEN:
                // The project id is taken only from a ProjectServerAction; any other action type
                // gets -1 as its project id.
                if (serverAction instanceof ProjectServerAction) {
                    return new ShareTokenResponse(((ProjectServerAction) serverAction).getProjectId(), messageId, statusCode);
                } else {
                    return new ShareTokenResponse(-1, messageId, statusCode);
                }
            case EMAIL:
                return new SendEmailResponse(messageId, statusCode);
            case GET_GRAPH_DATA:
                // For a GetSuperGraphDataAction the statusCode argument is not passed on; the
                // response gets true and the action itself instead.
                if (serverAction instanceof GetSuperGraphDataAction) {
                    return new GetSuperGraphDataResponse(messageId, true, (GetSuperGraphDataAction) serverAction);
                } else {
                    return new GetSuperGraphDataResponse(messageId, statusCode);
                }
            case ADD_ENERGY:
                // The energy amount, product id and purchase token are copied from the
                // AddEnergyAction into the response.
                if (serverAction instanceof AddEnergyAction) {
                    AddEnergyAction addEnergyAction = (AddEnergyAction) serverAction;
                    return new AddEnergyResponse(messageId, statusCode,
                                                 addEnergyAction.getEnergyAmount(),
                                                 addEnergyAction.getProductId(),
                                                 addEnergyAction.getPurchaseToken());
                }
                // Any other action type that carries the ADD_ENERGY id gets the fixed code 6
                // instead of the given statusCode.
                return new AddEnergyResponse(messageId, (short) 6);
            case GET_ENERGY:
                return new GetEnergyResponse(messageId, statusCode);
            case LOAD_GZIPPED_PROFILE:
                return new LoadProfileResponse(messageId, statusCode);
            default:
                // Every id without its own case, RESPONSE and PING included, goes to the generic
                // factory, which also receives the action id.
                return ServerResponse.obtain(messageId, statusCode, serverAction.getActionId());
        }
    }

    /**
     * True for exactly five ids: PING, ACTIVATE_PROJECT, DEACTIVATE_PROJECT, ZENBEFEN_INTERNAL and
     * HARDWARE; any other id gives false.
     */
    public static boolean isTransportIndependent(final ServerAction serverAction) {
        return (serverAction.getActionId() == PING ||
                serverAction.getActionId() == ACTIVATE_PROJECT ||
                serverAction.getActionId() == DEACTIVATE_PROJECT ||
                serverAction.getActionId() == ZENBEFEN_INTERNAL ||
                serverAction.getActionId() == HARDWARE);
    }

    /**
     * Takes a bare id, unlike the other checks; true for exactly four ids: GET_PROJECT_BY_TOKEN,
     * GET_GRAPH_DATA, LOAD_GZIPPED_PROFILE and GET_PROJECT_BY_CLONE_CODE.
     */
    public static boolean isBinaryResponse(short actionId) {
        return actionId == GET_PROJECT_BY_TOKEN ||
                actionId == GET_GRAPH_DATA ||
                actionId == LOAD_GZIPPED_PROFILE ||
                actionId == GET_PROJECT_BY_CLONE_CODE;
    }

    /**
     * True for nine ids: the listed create, save and delete ids for projects, widgets, tile
     * templates and reports, plus ADD_ENERGY. Update ids such as UPDATE_WIDGET fall through to
     * false.
     */
    public static boolean isEnergyAffecting(final ServerAction serverAction) {
        switch (serverAction.getActionId()) {
            case CREATE_PROJECT:
            case SAVE_PROJECT:
            case DELETE_PROJECT:
            case CREATE_WIDGET:
            case DELETE_WIDGET:
            case ADD_ENERGY:
            case DELETE_TILE_TEMPLATE:
            case CREATE_REPORT:
            case DELETE_REPORT:
                return true;
        }
        return false;
    }

}
