/*
 * Base class for one transport's action dispatch, built on a Handler so actions posted from any
 * thread reach handleAction on the thread that built the processor. It holds three shared pieces
 * of state. A PendingActionStore keeps sent actions until a reply's message id takes them back. A
 * per-project table of read actions is reposted by PollingTask while running is true. A
 * WriteThrottler shares the same handler, so its delayed writes reach processAction on that thread
 * too. Subclasses decide which projects may be polled, on which connection types, and whether
 * pings are needed.
 */
package com.zenbefen.android.communication.dispatch;

import android.os.Handler;
import android.os.Message;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;

import java.util.Collection;

public abstract class ActionProcessor {

    // actions kept by action type and message id until taken back by their message id
    private final PendingActionStore pending = new PendingActionStore();

    // read actions per pin, polled by PollingTask
    final ReadValueAction.FrequencyReadValueHelper frequencyHelper = new ReadValueAction.FrequencyReadValueHelper();

    private final int transportId;

    protected Handler handler;
    protected CommunicationService service;
    protected ResponseCallback listener;

    protected WriteThrottler writeThrottler;

    /**
     * PollingTask loops on another thread while this is true, and volatile lets it see a false
     * written by another thread so its loop ends.
     */
    public volatile boolean running = false;

    public ActionProcessor(int transportId, CommunicationService service) {
        this.transportId = transportId;
        this.service = service;

        // dispatches actions posted by postAction to handleAction
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // 100 is the code postAction uses, so the callback handles only those messages;
                // any other code returns false and goes on to the handler's default handling.
                if (message.what == 100) {
                    Object obj = message.obj;
                    if (obj instanceof ServerAction) {
                        handleAction((ServerAction) obj);
                    }
                    // The message counts as handled even when obj is not a ServerAction, in which
                    // case it is dropped.
                    return true;
                }
                return false;
            }
        });

        // The listener is read once here, so changing the service's listener later does not reach
        // this processor.
        this.listener = service.getTransportListener();

        // The throttler must be built after the handler, which it keeps for its delayed flushes.
        this.writeThrottler = new WriteThrottler(this, handler);
    }

    public final int getTransportId() {
        return transportId;
    }

    protected ReadValueAction.FrequencyReadValueHelper getFrequencyHelper() {
        return frequencyHelper;
    }

    public abstract void stopProcessing();

    protected abstract void processAction(ServerAction action);

    protected abstract Collection<Integer> getPolledProjectIds();

    protected abstract ConnectionType[] getConnectionTypes();

    protected abstract boolean needsPing();

    public abstract boolean handleAction(ServerAction action);

    public final void addPending(ServerAction action) {
        pending.add(action);
    }

    public final ServerAction takePending(int messageId) {
        return pending.remove(messageId);
    }

    /**
     * Only the table for requestActionId is searched, so an action stored under another type is
     * not returned.
     */
    public final ServerAction takePendingFor(short requestActionId, int messageId) {
        return pending.removeByActionId(requestActionId, messageId);
    }

    protected final boolean isPending(ServerAction action) {
        return pending.contains(action);
    }

    protected final void clearPending() {
        pending.clear();
    }

    protected abstract boolean isProjectAllowed(Project project);

    protected void postAction(ServerAction action) {
        // Messages are queued in order, so actions posted from one thread reach handleAction in
        // the order they were posted.
        Message message = Message.obtain();
        message.what = 100;
        message.obj = action;
        handler.sendMessage(message);
    }

    protected void offerProject(Project project) {
        // Projects rejected by isProjectAllowed never enter the frequency table, so PollingTask
        // never polls their reads.
        if (isProjectAllowed(project)) {
            frequencyHelper.offer(project, getConnectionTypes());
        }
    }

    protected void removeProject(Project project) {
        frequencyHelper.remove(project);
    }

}
