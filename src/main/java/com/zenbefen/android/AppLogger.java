/*
 * Routes the app's slf4j logging to logcat and, selectively, to one append-only file. Factory
 * hands out one cached AndroidLogger per name; each call on it prints to logcat and then calls
 * write. write appends a line only when init has set logFile and attachLogger has registered that
 * logger's name, so nothing reaches the file before init. The shared state is static: the volatile
 * file, the synchronized set of attached names, and the class lock that serialises appends.
 */
package com.zenbefen.android;

import android.content.Context;
import android.util.Log;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's logging. Every logger writes to logcat under its name. A logger that was attached
 * with attachLogger also appends its lines to the app's log file, once BaseApplication has turned
 * file logs on; clearLogs deletes that file.
 */
public final class AppLogger {

    /**
     * Name of the root logger that logDebug and Factory.getLogger() use.
     */
    private static final String ROOT = "App";
    private static final String LOG_DIR = "logs";
    private static final String LOG_FILE = "app.log";

    private static final Factory factory = new Factory();
    /**
     * Holds names, not logger instances; synchronized because write reads it from any logging
     * thread.
     */
    private static final Set<String> attached = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Null means file logging is off; volatile so a change made by init is seen by logging threads
     * without a lock.
     */
    private static volatile File logFile;

    private AppLogger() {
    }

    public static Factory getFactory() {
        return factory;
    }

    /**
     * Turns the log file on (in the app's files dir) or off.
     */
    static void init(Context context, boolean fileLogsEnabled) {
        if (fileLogsEnabled) {
            File dir = new File(context.getFilesDir(), LOG_DIR);
            // If the directory neither exists nor can be made, logFile keeps its previous value,
            // which is null before the first successful init.
            if (dir.isDirectory() || dir.mkdirs()) {
                logFile = new File(dir, LOG_FILE);
            }
        } else {
            logFile = null;
        }
    }

    /**
     * From now on the lines of this logger also go to the log file.
     */
    public static void attachLogger(Logger logger) {
        attached.add(logger.getName());
    }

    /**
     * Deletes every entry directly in the logs directory, not only app.log. logFile stays set, so
     * the next attached line recreates app.log, because FileWriter creates a missing file.
     */
    public static void clearLogs(Context context) {
        File dir = new File(context.getFilesDir(), LOG_DIR);
        // listFiles returns null when the directory does not exist, and then nothing is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void logDebug(String format, Object... args) {
        // Goes to the root logger "App", so it reaches the file only if a logger named "App" was
        // attached.
        factory.getLogger().debug(format, args);
    }

    public static void logError(String tag, String message, Throwable e) {
        // The tag becomes a logger name, and Factory keeps one logger per distinct tag for the
        // life of the process.
        factory.getLogger(tag).error(message, e);
    }

    private static void write(String name, String level, String message, Throwable t) {
        // Reads the volatile field once, so a concurrent init(false) cannot null it between the
        // check and the FileWriter.
        File file = logFile;
        if (file == null || !attached.contains(name)) {
            return;
        }
        // The class lock keeps lines from different threads from interleaving. The file is opened
        // in append mode and closed again for each line, so no handle stays open between calls.
        synchronized (AppLogger.class) {
            Writer writer = null;
            try {
                writer = new FileWriter(file, true);
                // One line per call, e.g. "<millis> E Crash: uncaught in main". It uses the full
                // logger name rather than the shortened logcat tag, and a throwable's stack trace
                // follows on its own lines.
                writer.write(System.currentTimeMillis() + " " + level + " " + name + ": " + message + "\n");
                if (t != null) {
                    writer.write(Log.getStackTraceString(t) + "\n");
                }
            } catch (IOException ignored) {
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Hands out one logger per name; getLogger() is the app's root logger.
     */
    public static final class Factory implements ILoggerFactory {

        private final ConcurrentHashMap<String, Logger> loggers = new ConcurrentHashMap<>();

        private Factory() {
        }

        @Override
        public Logger getLogger(String name) {
            // Tries a plain get first. On a miss, putIfAbsent settles any race, so two threads
            // asking for the same new name both get the instance stored first.
            Logger logger = loggers.get(name);
            if (logger == null) {
                logger = new AndroidLogger(name);
                Logger existing = loggers.putIfAbsent(name, logger);
                if (existing != null) {
                    logger = existing;
                }
            }
            return logger;
        }

        public Logger getLogger() {
            return getLogger(ROOT);
        }

        public Logger getLogger(Class<?> clazz) {
            // Keyed by simple name, so same-named classes in different packages share one logger
            // and one attachment.
            return getLogger(clazz.getSimpleName());
        }
    }

    /**
     * slf4j logger over android.util.Log. Logcat tags are cut to 23 characters.
     */
    private static final class AndroidLogger extends MarkerIgnoringBase {

        private final String tag;

        AndroidLogger(String name) {
            // name is the protected field of the slf4j base class that getName returns, so
            // attachLogger and write match on this full name.
            this.name = name;
            // Example: "DeviceReferenceMetaFieldFragment" (32 characters) logs under the tag
            // "DeviceReferenceMetaFiel".
            this.tag = name.length() > 23 ? name.substring(0, 23) : name;
        }

        /**
         * MessageFormatter has already filled the {} placeholders. The tuple also carries a
         * trailing Throwable argument that no placeholder used, and that throwable then gets a
         * stack trace.
         */
        private void log(int priority, String level, FormattingTuple tuple) {
            log(priority, level, tuple.getMessage(), tuple.getThrowable());
        }

        private void log(int priority, String level, String message, Throwable t) {
            if (t == null) {
                // String.valueOf turns a null message into "null", since Log.println needs
                // non-null text.
                Log.println(priority, tag, String.valueOf(message));
            } else {
                Log.println(priority, tag, message + "\n" + Log.getStackTraceString(t));
            }
            write(name, level, message, t);
        }

        /**
         * Only the trace check consults Log.isLoggable, and the trace methods log regardless of
         * it. The other levels always report enabled and always print.
         */
        @Override public boolean isTraceEnabled() { return Log.isLoggable(tag, Log.VERBOSE); }
        @Override public void trace(String msg) { log(Log.VERBOSE, "T", msg, null); }
        @Override public void trace(String format, Object arg) { log(Log.VERBOSE, "T", MessageFormatter.format(format, arg)); }
        @Override public void trace(String format, Object arg1, Object arg2) { log(Log.VERBOSE, "T", MessageFormatter.format(format, arg1, arg2)); }
        @Override public void trace(String format, Object... arguments) { log(Log.VERBOSE, "T", MessageFormatter.arrayFormat(format, arguments)); }
        @Override public void trace(String msg, Throwable t) { log(Log.VERBOSE, "T", msg, t); }

        @Override public boolean isDebugEnabled() { return true; }
        @Override public void debug(String msg) { log(Log.DEBUG, "D", msg, null); }
        @Override public void debug(String format, Object arg) { log(Log.DEBUG, "D", MessageFormatter.format(format, arg)); }
        @Override public void debug(String format, Object arg1, Object arg2) { log(Log.DEBUG, "D", MessageFormatter.format(format, arg1, arg2)); }
        @Override public void debug(String format, Object... arguments) { log(Log.DEBUG, "D", MessageFormatter.arrayFormat(format, arguments)); }
        @Override public void debug(String msg, Throwable t) { log(Log.DEBUG, "D", msg, t); }

        @Override public boolean isInfoEnabled() { return true; }
        @Override public void info(String msg) { log(Log.INFO, "I", msg, null); }
        @Override public void info(String format, Object arg) { log(Log.INFO, "I", MessageFormatter.format(format, arg)); }
        @Override public void info(String format, Object arg1, Object arg2) { log(Log.INFO, "I", MessageFormatter.format(format, arg1, arg2)); }
        @Override public void info(String format, Object... arguments) { log(Log.INFO, "I", MessageFormatter.arrayFormat(format, arguments)); }
        @Override public void info(String msg, Throwable t) { log(Log.INFO, "I", msg, t); }

        @Override public boolean isWarnEnabled() { return true; }
        @Override public void warn(String msg) { log(Log.WARN, "W", msg, null); }
        @Override public void warn(String format, Object arg) { log(Log.WARN, "W", MessageFormatter.format(format, arg)); }
        @Override public void warn(String format, Object arg1, Object arg2) { log(Log.WARN, "W", MessageFormatter.format(format, arg1, arg2)); }
        @Override public void warn(String format, Object... arguments) { log(Log.WARN, "W", MessageFormatter.arrayFormat(format, arguments)); }
        @Override public void warn(String msg, Throwable t) { log(Log.WARN, "W", msg, t); }

        @Override public boolean isErrorEnabled() { return true; }
        @Override public void error(String msg) { log(Log.ERROR, "E", msg, null); }
        @Override public void error(String format, Object arg) { log(Log.ERROR, "E", MessageFormatter.format(format, arg)); }
        @Override public void error(String format, Object arg1, Object arg2) { log(Log.ERROR, "E", MessageFormatter.format(format, arg1, arg2)); }
        @Override public void error(String format, Object... arguments) { log(Log.ERROR, "E", MessageFormatter.arrayFormat(format, arguments)); }
        @Override public void error(String msg, Throwable t) { log(Log.ERROR, "E", msg, t); }
    }
}
