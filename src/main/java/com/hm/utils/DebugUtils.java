/*
 * Routes debug output to logcat and stdout behind a static flag and tag that loadLogTag sets from
 * the application's debuggable flag and a string resource. Until loadLogTag runs, sDebug is false
 * and the default tag applies, so log, warn, error and printMotionEvent emit nothing. verbose is
 * gated by the release build type instead. log and verbose prefix each message with a file, line
 * and method taken from the current thread's stack trace.
 */
package com.hm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.hm.R;

public class DebugUtils {
    /**
     * False until loadLogTag is called; gates every logging method except verbose.
     */
    private static boolean sDebug;
    private static String sLogTag = "H&M :";

    public static void printMotionEvent(MotionEvent event) {
        if (!sDebug) {
            return;
        }

        System.out.println(" # Motion event on (x, y) (" + event.getX() + ", " + event.getY() + ") " + "with action " + getActionString(event)
                + " on time: " + event.getEventTime());
    }

    private static String getActionString(MotionEvent event) {
        // Only these five actions get names; any other action value, including pointer actions
        // carrying index bits, yields UNKNOWN.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            return "DOWN";
        case MotionEvent.ACTION_UP:
            return "UP";
        case MotionEvent.ACTION_MOVE:
            return "MOVE";
        case MotionEvent.ACTION_CANCEL:
            return "CANCEL";
        case MotionEvent.ACTION_OUTSIDE:
            return "OUTSIDE";
        }
        return "UNKNOWN";
    }

    public static final void loadLogTag(Context context) {
        sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
        sLogTag = context.getString(R.string.log_tag);
    }

    public static final String getLogTag() {
        return sLogTag;
    }

    /**
     * Logs a debug statement with filename, line number, and method name into
     * Android logcat.
     *
     * @param debugStrings
     */
    public static final void log(String... debugStrings) {
        if (!sDebug) {
            return;
        }

        final StringBuilder messageBuilder = getMessage(debugStrings);

        // The builder is empty only when no stack prefix was added and no strings were passed, so
        // nothing is logged then.
        if (!TextUtils.isEmpty(messageBuilder)) {
            Log.d(sLogTag, messageBuilder.toString());
        }
    }

    /**
     * Logs a verbose statement with filename, line number, and method name into
     * Android logcat only if we are not on release mode.
     *
     * @param debugStrings
     */
    public static final void verbose(String... debugStrings) {
        // Checks the build type rather than sDebug, so debug and preview builds log here even
        // before loadLogTag runs.
        if (BuildConfigUtil.isReleaseBuildType()) {
            return;
        }
        final StringBuilder messageBuilder = getMessage(debugStrings);

        if (!TextUtils.isEmpty(messageBuilder)) {
            Log.v(sLogTag, messageBuilder.toString());
        }
    }

    private static StringBuilder getMessage(String[] debugStrings) {
        final StackTraceElement[] element = Thread.currentThread().getStackTrace();
        final StringBuilder messageBuilder = new StringBuilder();
        try {
            // A fixed depth into the stack picks the frame reported as the caller; adding or
            // removing a wrapper around getMessage shifts which frame this is. If the stack is
            // shorter, the exception is thrown before any append, so the message simply has no
            // prefix.
            final StackTraceElement caller = element[3];
            messageBuilder.append(caller.getFileName());
            messageBuilder.append("(");
            messageBuilder.append(caller.getLineNumber());
            messageBuilder.append(")::");
            messageBuilder.append(caller.getMethodName());
            messageBuilder.append("(): ");
        } catch (final IndexOutOfBoundsException e) {
            // Do nothing.
        }
        // Strings are joined with no separator, so log("a", "b") appends "ab".
        for (final String debugString : debugStrings) {
            messageBuilder.append(debugString);
        }
        return messageBuilder;
    }

    public static final void warn(String message) {
        if (sDebug) {
            Log.w(sLogTag, message);
        }
    }

    public static final void warn(String message, Throwable t) {
        if (sDebug) {
            Log.w(sLogTag, message, t);
        }
    }

    /**
     * Uses the throwable's own message as the log text; a null throwable throws when sDebug is
     * true.
     */
    public static final void error(Throwable t) {
        if (sDebug) {
            Log.e(sLogTag, t.getMessage(), t);
        }
    }

    public static final void error(String message, Throwable t) {
        if (sDebug) {
            Log.e(sLogTag, message, t);
        }

    }
}
