/*
 * Holds sent actions until their replies come back, grouped by action type and then by message id.
 * A second index maps each message id to its type, so a reply that carries only a message id can
 * still find its table. Each removal calls release() on the action before returning it, and
 * clear() releases every stored action. ForwardHardwareAction instances are never stored.
 */
package com.zenbefen.android.communication.dispatch;

import android.util.SparseArray;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.ForwardHardwareAction;

import java.util.concurrent.ConcurrentHashMap;

public final class PendingActionStore {

    private final ConcurrentHashMap<Short, ConcurrentHashMap<Integer, ServerAction>> actionsByType = new ConcurrentHashMap<>();
    private final SparseArray<Short> actionIds = new SparseArray<>();

    public void clear() {
        for (ConcurrentHashMap<Integer, ServerAction> typeActions : actionsByType.values()) {
            for (ServerAction action : typeActions.values()) {
                action.release();
            }
            typeActions.clear();
        }
        actionsByType.clear();
        actionIds.clear();
    }

    /**
     * Matches on both action type and message id, so the same id stored under a different type
     * gives false.
     */
    public boolean contains(ServerAction action) {
        ConcurrentHashMap<Integer, ServerAction> typeActions = actionsByType.get(action.getActionId());
        if (typeActions == null) {
            return false;
        }
        return typeActions.containsKey(action.getId());
    }

    ServerAction remove(int messageId) {
        Short type = actionIds.get(messageId);
        // The index entry is dropped even when the type table turns out to be missing.
        actionIds.remove(messageId);
        if (type == null) {
            return null;
        }
        ConcurrentHashMap<Integer, ServerAction> typeActions = actionsByType.get(type);
        if (typeActions == null) {
            return null;
        }
        ServerAction action = typeActions.remove(messageId);
        if (action != null) {
            // release() runs before the action is handed back to the caller.
            action.release();
        }
        return action;
    }

    ServerAction removeByActionId(short requestActionId, int messageId) {
        ConcurrentHashMap<Integer, ServerAction> typeActions = actionsByType.get(requestActionId);
        if (typeActions == null) {
            return null;
        }
        // The index entry is removed only when a table exists for requestActionId.
        actionIds.remove(messageId);
        ServerAction action = typeActions.remove(messageId);
        if (action != null) {
            action.release();
        }
        return action;
    }

    public void add(ServerAction action) {
        // Forwarded hardware actions never become pending, so later lookups by their message id
        // return null.
        if (action instanceof ForwardHardwareAction) {
            return;
        }
        short actionId = action.getActionId();
        ConcurrentHashMap<Integer, ServerAction> typeActions = actionsByType.get(actionId);
        if (typeActions == null) {
            typeActions = new ConcurrentHashMap<>();
            actionsByType.put(actionId, typeActions);
        }
        int messageId = action.getId();
        // A second action with the same type and message id replaces the first in the table.
        typeActions.put(messageId, action);
        try {
            // If this put throws IndexOutOfBoundsException, the action stays in its type table but
            // is not indexed, so remove(messageId) cannot find it; only removeByActionId can.
            actionIds.put(messageId, actionId);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }
}
