/*
 * Static logging facade over android.util.Log. setup reads the app's package name and debuggable
 * flag and sets the tag and minimum level that every later call uses. The level methods drop a
 * message below that level and return 0 without formatting it. Otherwise they format it and hand
 * it to println. println passes the raw text to the listener when one is non-null, then writes it
 * with a prefix; at DEBUG or lower the prefix adds the caller's file, line, method and thread
 * name.
 */
package de.belvivel.log;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.Locale;

public final class Ln {
    /**
     * Log priorities rise from VERBOSE to ASSERT, so a message is written only when its level is
     * at least this value; stays VERBOSE until setup runs.
     */
    protected static int minimumLogLevel = Log.VERBOSE;
    protected static String packageName = "";
    /**
     * Empty until setup runs.
     */
    protected static String tag = "";
    private static IListener listener;

    public interface IListener {
        void onLog(String text);
    }

    /**
     * Sets up logging. Sets the log priority based on the
     * debug build flag.
     */
    public static void setup(Application context) {
        try {
            // Assigned first so the catch block can still log under the package name if the
            // package lookup below fails.
            packageName = context.getPackageName();
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            // A debuggable build gets VERBOSE, so v and d write; any other build gets INFO, so v
            // and d return 0 and only w and e write.
            minimumLogLevel = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? Log.VERBOSE
                    : Log.INFO;
            tag = packageName.toUpperCase(Locale.US);
            // Logged through d, so it only appears on debuggable builds.
            d("Configuring Logging, minimum log level is %s", logLevelToString(minimumLogLevel));

        } catch (final Exception e) {
            try {
                // Wrapped in its own try so that a failure inside Log.e itself does not escape
                // setup.
                Log.e(packageName, "Error configuring logger", e);
            } catch (RuntimeException ignored) {
            }
        }
    }

    public static int v(Object msg, Object... args) {
        // Returns 0 when filtered, otherwise the result of Log.println.
        return (minimumLogLevel > Log.VERBOSE) ? 0
                : println(Log.VERBOSE, formatArgs(Strings.toString(msg), args));
    }

    public static int d(Object msg, Object... args) {
        return (minimumLogLevel > Log.DEBUG) ? 0 : println(Log.DEBUG, formatArgs(Strings.toString(msg), args));
    }

    public static int w(Object msg, Object... args) {
        return (minimumLogLevel > Log.WARN) ? 0 : println(Log.WARN, formatArgs(Strings.toString(msg), args));
    }

    public static int e(Throwable t) {
        return (minimumLogLevel > Log.ERROR) ? 0 : println(Log.ERROR, Log.getStackTraceString(t));
    }

    public static int e(Throwable t, Object msg, Object... args) {
        // The formatted message comes first, then a newline, then the full stack trace of t.
        return (minimumLogLevel > Log.ERROR) ? 0 : println(Log.ERROR,
                formatArgs(Strings.toString(msg), args) + '\n' + Log.getStackTraceString(t));
    }

    public static int e(Object msg, Object... args) {
        return (minimumLogLevel > Log.ERROR) ? 0 : println(Log.ERROR, formatArgs(Strings.toString(msg), args));
    }

    /**
     * Maps a Log priority constant to its name; any other value, such as 0, gives UNKNOWN.
     */
    public static String logLevelToString(int loglevel) {
        String level;
        switch (loglevel) {
            case Log.ASSERT:
                level = "ASSERT";
                break;
            case Log.VERBOSE:
                level = "VERBOSE";
                break;
            case Log.DEBUG:
                level = "DEBUG";
                break;
            case Log.ERROR:
                level = "ERROR";
                break;
            case Log.INFO:
                level = "INFO";
                break;
            case Log.WARN:
                level = "WARN";
                break;
            default:
                level = "UNKNOWN";
        }
        return level;
    }

    public static int getLoggingLevel() {
        return minimumLogLevel;
    }

    /**
     * Does no level check of its own, so a direct call always writes. The listener gets the text
     * before the tag and thread name are added.
     */
    public static int println(int level, String msg) {
        if (listener != null)
            listener.onLog(msg);
        // Output looks like "(Foo.java:42) bar: main text" at DEBUG or lower, and "TAG: text"
        // otherwise.
        return Log.println(level, tag, String.format("%s: %s", getTag(), processMessage(msg)));
    }

    protected static String processMessage(String msg) {
        // Adds the current thread's name in front only when the threshold is DEBUG or lower.
        return (minimumLogLevel <= Log.DEBUG) ? String.format("%s %s", Thread.currentThread().getName(), msg) : msg;
    }

    protected static String getTag() {
        // The fixed frame index assumes the chain caller, level method, println, getTag; a call
        // through a different chain reads a different frame.
        if (getLoggingLevel() <= Log.DEBUG) {
            // skips the logging frames to reach the calling method
            StackTraceElement el = Thread.currentThread().getStackTrace()[5];
            return String.format("(%s:%d) %s", el.getFileName(), el.getLineNumber(), el.getMethodName());
        }
        // Above DEBUG the prefix is just the package-name tag.
        return tag;
    }

    protected static String formatArgs(String msg, Object... args) {
        // Formats only when arguments are given. d("100%") is written unchanged; d("%d%%", 5)
        // becomes "5%".
        if (args == null || args.length != 0) {
            msg = String.format(msg, args);
        }
        return msg;
    }
}
