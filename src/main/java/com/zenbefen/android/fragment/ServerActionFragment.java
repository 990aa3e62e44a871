/*
 * Base for fragments that listen for server responses. They register with the host
 * AbstractActivity in onResume and unregister in onPause, so callbacks arrive only while the
 * fragment is resumed. Under any other kind of activity nothing is registered and
 * handleServerAction does nothing. handleServerAction passes an action and this fragment to
 * AbstractActivity's static dispatcher, and onServerError does nothing unless a subclass overrides
 * it.
 */
package com.zenbefen.android.fragment;

import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.activity.AbstractActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.ServerAction;

public abstract class ServerActionFragment extends BaseFragment implements CommunicationService.OnServerResponseListener {

    protected void handleServerAction(ServerAction serverAction) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractActivity) {
            AbstractActivity.dispatchAction(serverAction, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractActivity) {
            ((AbstractActivity) activity).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractActivity) {
            ((AbstractActivity) activity).addListener(this);
        }
    }

    @Override
    public void onServerError(int transportId, int transportKind, int code) {

    }
}
