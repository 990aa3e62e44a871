/*
 * Keeps a static pool of ping requests for reuse: obtain takes one from a shared
 * ConcurrentLinkedQueue or makes a new one when the queue is empty, and release puts the instance
 * back. A released instance may be handed out again by the next obtain, so callers must stop using
 * it after release.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PingAction extends ServerAction {

    /**
     * Unbounded and shared by every thread; it grows by one entry for each release not matched by
     * a later obtain.
     */
    private static final AbstractQueue<PingAction> pingActions = new ConcurrentLinkedQueue<>();

    private PingAction() {
        super(Action.PING);
    }

    private PingAction(Parcel source) {
        super(source);
    }

    public static PingAction obtain() {
        PingAction pingAction = pingActions.poll();
        if (pingAction == null) {
            pingAction = new PingAction();
        }
        return pingAction;
    }

    @Override
    public void release() {
        // Any PingAction, including one rebuilt by CREATOR from a Parcel, joins the pool here.
        pingActions.offer(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    public static final Parcelable.Creator<PingAction> CREATOR = new Parcelable.Creator<PingAction>() {
        @Override
        public PingAction createFromParcel(Parcel source) {
            return new PingAction(source);
        }

        @Override
        public PingAction[] newArray(int size) {
            return new PingAction[size];
        }
    };

}
