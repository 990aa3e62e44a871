/*
 * Limits how often writes to each pin go out. throttleWrite lets a write through when the pin's
 * last write is older than the widget's frequency. Otherwise it keeps only the newest write per
 * pin and schedules flushTask. flushTask runs on the processor's handler, sends each queued write
 * once its interval has passed, and reschedules itself until nothing is left. The two maps and the
 * scheduled flag are shared between throttleWrite callers and flushTask, and both paths stamp
 * lastWriteTimes when a write goes out.
 */
package com.zenbefen.android.communication.dispatch;

import android.os.Handler;

import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public final class WriteThrottler {

    private static class WriteEntry {
        WriteValueAction action;
        /**
         * Minimum gap in milliseconds between sends for this pin, taken from the widget when the
         * entry is created.
         */
        int frequency;

        WriteEntry(WriteValueAction action, int frequency) {
            this.action = action;
            this.frequency = frequency;
        }
    }

    private final ConcurrentHashMap<FastActionKey, WriteEntry> entries = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<FastActionKey, Long> lastWriteTimes = new ConcurrentHashMap<>();

    private final Handler handler;
    private final ActionProcessor processor;
    /**
     * True from the moment flushTask is posted until a pass finds the queue empty or stop() runs;
     * it keeps flushTask from being posted twice.
     */
    private boolean scheduled = false;

    // sends queued writes whose frequency interval has passed and reschedules while any remain
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            if (entries.size() > 0) {
                Enumeration<FastActionKey> enumeration = entries.keys();
                // The next pass is half of the smallest queued frequency, capped at 1000. For
                // example, frequencies 400 and 600 give a 200 ms delay, and only frequencies of
                // 1000 or more give 500 ms.
                int nextDelay = 1000;
                while (enumeration.hasMoreElements()) {
                    FastActionKey key = enumeration.nextElement();
                    WriteEntry entry = entries.get(key);
                    if (entry == null) {
                        entries.remove(key);
                        continue;
                    }
                    Long lastTime = lastWriteTimes.get(key);
                    // The minimum includes entries sent in this pass, so the delay is set before
                    // knowing whether anything remains.
                    nextDelay = Math.min(nextDelay, entry.frequency);

                    if (lastTime == null || (System.currentTimeMillis() - lastTime) >= entry.frequency) {
                        entries.remove(key);
                        lastWriteTimes.put(key, System.currentTimeMillis());
                        // Called directly rather than through postAction, because this already
                        // runs on the handler's thread.
                        processor.processAction(entry.action);
                    }
                }
                // The task reschedules even if it emptied the queue; the following pass then finds
                // no entries and clears scheduled.
                handler.postDelayed(this, nextDelay / 2);
            } else {
                scheduled = false;
            }
        }
    };

    WriteThrottler(ActionProcessor processor, Handler handler) {
        this.handler = handler;
        this.processor = processor;
    }

    public void stop() {
        // Queued entries are kept, but their write times are cleared, so a later flush sends each
        // of them at once.
        handler.removeCallbacks(flushTask);
        scheduled = false;
        lastWriteTimes.clear();
    }

    // returns true when the write was queued to be sent later
    public boolean throttleWrite(WriteValueAction action, WriteFrequencyWidget widget) {
        FastActionKey key = new FastActionKey(action);

        // An immediate write drops any queued write for the pin and stamps the send time, and
        // false tells the caller to send it now; the flush is cancelled only if nothing else is
        // queued.
        if (action.isImmediate()) {
            entries.remove(key);
            lastWriteTimes.put(key, System.currentTimeMillis());
            if (entries.size() == 0 && scheduled) {
                handler.removeCallbacks(flushTask);
                scheduled = false;
            }
            return false;
        }

        WriteEntry entry = entries.get(key);

        int frequency = widget.getFrequency();
        // A pin that is already queued keeps its stored frequency and timing; only the action is
        // swapped, so the newest value is the one sent.
        if (entry != null) {
            entry.action = action;
            entries.put(key, entry);
            if (!scheduled) {
                // The first flush pass runs 100 ms after the first write is queued.
                handler.postDelayed(flushTask, 100);
                scheduled = true;
            }
            return true;
        }

        Long lastWriteTime = lastWriteTimes.get(key);
        // With frequency 200, a write 250 ms after the last send passes and stamps a new time,
        // while one 150 ms after is queued; this check uses a strict greater-than, while flushTask
        // uses greater-or-equal.
        if (lastWriteTime == null || (System.currentTimeMillis() - lastWriteTime) > frequency) {
            lastWriteTimes.put(key, System.currentTimeMillis());
            return false;
        }
        entries.put(key, new WriteEntry(action, frequency));
        if (!scheduled) {
            handler.postDelayed(flushTask, 100);
            scheduled = true;
        }
        return true;
    }
}
