package com.zenbefen.android;

import android.content.Context;

/**
 * Reports crashes of the app: installed once at start, it hands every uncaught exception to its
 * reporter before the platform's own handler ends the process.
 */
public final class CrashNotifier {

    /**
     * Where a crash goes.
     */
    public interface Reporter {
        void report(Context context, Thread thread, Throwable throwable);
    }

    /**
     * Writes the crash to the app's log.
     */
    public static final class LogReporter implements Reporter {
        @Override
        public void report(Context context, Thread thread, Throwable throwable) {
            AppLogger.logError("Crash", "uncaught in " + thread.getName(), throwable);
        }
    }

    private Context context;
    private Reporter reporter;

    /**
     * Installs the notifier as the default uncaught exception handler. The handler that was set
     * before still runs after the report.
     */
    public void install(Context context, Reporter reporter) {
        this.context = context.getApplicationContext();
        this.reporter = reporter;

        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                notifyCrash(thread, throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    void notifyCrash(Thread thread, Throwable throwable) {
        if (reporter != null) {
            reporter.report(context, thread, throwable);
        }
    }
}
