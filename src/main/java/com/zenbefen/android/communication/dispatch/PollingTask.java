/*
 * Runnable for a background thread that repeats while processor.running is true. Every 250 ms it
 * posts the stored read actions to the processor's handler, either for every polled project or for
 * one given project. When the processor needs pings, it also posts a PingAction whenever more than
 * 30 seconds have passed since the last one. After the loop ends it drops its processor reference.
 */
package com.zenbefen.android.communication.dispatch;

import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;

public class PollingTask implements Runnable {

    private static final int PING_PERIOD_MS = 30000;
    private static final long POLLING_PERIOD_MS = 250;

    private ActionProcessor processor;
    private int projectId = -1;
    private long lastPingTime;

    public PollingTask(ActionProcessor processor, int projectId) {
        this.processor = processor;
        // The timer starts at construction, so the first ping comes only after the first 30
        // seconds, not on the first pass.
        this.lastPingTime = System.currentTimeMillis();
        this.projectId = projectId;
    }

    @Override
    public void run() {
        // Read once before the loop, so a later change in the processor's answer has no effect on
        // a task that is already running.
        boolean needsPing = processor.needsPing();
        while (processor.running) {
            // -1 polls every project from getPolledProjectIds, and any other value polls only that
            // project.
            if (projectId == -1) {
                for (int key : processor.getPolledProjectIds()) {
                    ReadValueAction[] actions = processor.frequencyHelper.get(key);
                    if (actions == null) {
                        continue;
                    }
                    for (ReadValueAction action : actions) {
                        processor.postAction(action);
                    }
                }
            } else {
                ReadValueAction[] actions = processor.frequencyHelper.get(projectId);
                if (actions != null) {
                    for (ReadValueAction action : actions) {
                        processor.postAction(action);
                    }
                }
            }
            if (needsPing) {
                long now = System.currentTimeMillis();
                // The comparison is strict: with the last ping at t=0, a pass at exactly 30000 ms
                // sends nothing, and the first pass after that sends one.
                if (now - lastPingTime > PING_PERIOD_MS) {
                    processor.postAction(PingAction.obtain());
                    lastPingTime = now;
                }
            }
            try {
                // An interrupt only cuts the sleep short; the loop still ends only when running
                // becomes false.
                Thread.sleep(POLLING_PERIOD_MS);
            } catch (InterruptedException e) {
                //ignore
            }
        }
        processor = null;
    }
}
