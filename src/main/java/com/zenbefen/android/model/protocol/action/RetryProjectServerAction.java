/*
 * Adds to a project action a retry count that starts at 1 and a maximum that defaults to 3. Both
 * values go into the parcel after the project fields.
 */
package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

/**
 * Server action model that keeps a retry count, by default up to 3 retries
 */
@SuppressLint("ParcelCreator")
public class RetryProjectServerAction extends ProjectServerAction {

    private static final int DEFAULT_MAX_RETRY_COUNT = 3;

    /**
     * Only subclasses can change the maximum, through the protected setter.
     */
    private int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    /**
     * Nothing here compares the count with the maximum or raises it; callers update it through
     * setRetryCount.
     */
    private int retryCount = 1;

    /**
     * Public constructor
     *
     * @param code      Server action code
     * @param projectId Project id
     */
    public RetryProjectServerAction(int projectId, short code) {
        super(projectId, code);
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    protected void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    //-----------------------------------------------------------------
    //
    // Parcelable
    //
    //-----------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        // The maximum is written before the count, and the parcel constructor reads them in that
        // order.
        parcel.writeInt(maxRetryCount);
        parcel.writeInt(retryCount);
    }

    /**
     * No Creator here, so concrete subclasses provide their own Creator.
     */
    protected RetryProjectServerAction(Parcel parcel) {
        super(parcel);

        this.maxRetryCount = parcel.readInt();
        this.retryCount = parcel.readInt();
    }

}
