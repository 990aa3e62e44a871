package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;

/**
 * Server action to send email.
 */
public final class SendEmailAction extends ProjectServerAction {

    /**
     * True only for actions from newEmailDeviceTokenAction. The template action also takes a
     * device id but leaves this false.
     */
    private boolean isDeviceTokenAction = false;

    //---------------------------------------------------------------------------------------------

    /**
     * Creates action to email the token of a device
     *
     * @param projectId Project id
     * @param deviceId  Device ID
     * @return New action
     */
    public static SendEmailAction newEmailDeviceTokenAction(int projectId, int deviceId) {
        return new SendEmailAction(projectId, deviceId);
    }

    /**
     * Creates action to email the tokens of a project
     *
     * @param projectId Project id
     * @return New action
     */
    public static SendEmailAction newEmailProjectTokensAction(int projectId) {
        return new SendEmailAction(projectId);
    }

    /**
     * Creates action to email a template id
     *
     * @param projectId Project id
     * @param deviceId  Device ID
     * @param templateId the template id
     * @return New action
     */
    public static SendEmailAction newEmailTemplateIdAction(int projectId, int deviceId, int templateId) {
        return new SendEmailAction(projectId, deviceId, templateId);
    }

    public boolean isDeviceTokenAction() {
        return isDeviceTokenAction;
    }

    //-----------------------------------------------------------------
    //
    // Parcelable
    //
    //-----------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        // Stored as int 1 or 0 after the parent's fields, and read back as true only for 1.
        parcel.writeInt(isDeviceTokenAction ? 1 : 0);
    }

    private SendEmailAction(int projectId) {
        // All three constructors send action code 13 and differ only in the body. The body is the
        // project id alone, the project and device ids, or "template" with the project, device and
        // template ids.
        super(projectId, Action.EMAIL);
        setBody(String.valueOf(projectId));
    }

    private SendEmailAction(int projectId, int deviceId) {
        super(projectId, Action.EMAIL);
        isDeviceTokenAction = true;
        setBody(HardwareMessage.create(projectId, deviceId));
    }

    /**
     * Differs from the two-id constructor only by arity.
     */
    private SendEmailAction(int projectId, int deviceId, int templateId) {
        super(projectId, Action.EMAIL);
        setBody(HardwareMessage.create("template", projectId, deviceId, templateId));
    }

    private SendEmailAction(Parcel parcel) {
        super(parcel);
        isDeviceTokenAction = parcel.readInt() == 1;
    }

    public static final Parcelable.Creator<SendEmailAction> CREATOR = new Parcelable.Creator<SendEmailAction>() {
        @Override
        public SendEmailAction createFromParcel(Parcel in) {
            return new SendEmailAction(in);
        }

        @Override
        public SendEmailAction[] newArray(int size) {
            return new SendEmailAction[size];
        }
    };

}
