/*
 * Frame that shows at most one of three child views, found by the ids connect, connecting and
 * disconnect, according to a numeric state. All three are hidden after inflation, so nothing is
 * visible until the first showState or setState call.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cc.zenbefen.appexport.modelaiot.R;

public class ConnectBlock extends FrameLayout {

    private View connectView;
    private View connectingView;
    private View disconnectView;

    private View currentView = null;

    public ConnectBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectBlock(Context context) {
        super(context);
    }

    // 0 - connect, 1 - connecting, 2 - disconnect
    private View viewForState(int state) {
        switch (state) {
            case 0:
                return connectView;
            case 1:
                return connectingView;
            case 2:
                return disconnectView;
        }
        return null;
    }

    public void showState(int state) {
        setState(state, true);
    }

    public void setState(int state, boolean enabled) {
        // Unknown states give null and change nothing; asking for the state already shown also
        // returns early without touching its enabled flag, so setState(1, false) then setState(1,
        // true) leaves the connecting view disabled.
        View view = viewForState(state);
        if (view != null && view != currentView) {
            if (currentView != null) {
                currentView.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);
            view.setEnabled(enabled);
            currentView = view;
        }
    }

    public View getConnect() {
        return connectView;
    }

    public View getDisconnect() {
        return disconnectView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain all three ids, since each lookup is used without a null check.
        connectView = findViewById(R.id.connect);
        connectView.setVisibility(View.GONE);
        connectingView = findViewById(R.id.connecting);
        connectingView.setVisibility(View.GONE);
        disconnectView = findViewById(R.id.disconnect);
        disconnectView.setVisibility(View.GONE);
    }
}
