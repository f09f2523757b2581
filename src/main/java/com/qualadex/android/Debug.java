/*
 * Writes to android.util.Log under one tag, prefixing each message with the simple class and
 * method name of the first stack frame outside Debug. Format overloads use String.format with the
 * US locale, while Object overloads log a Throwable's stack trace or the object's string.
 */
package com.qualadex.android;

import android.util.Log;

import java.util.Locale;

/**
 * A thin logger over android.util.Log: each line is tagged with the calling class and method.
 */
public final class Debug {
    private static final String TAG = "Qualadex";

    private Debug() {
    }

    public static void v() {
        Log.v(TAG, caller());
    }

    public static void v(Object message) {
        log(Log.VERBOSE, message);
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, caller() + ": " + format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, caller() + ": " + format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, caller() + ": " + format(format, args));
    }

    public static void w(Object message) {
        log(Log.WARN, message);
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, caller() + ": " + format(format, args));
    }

    public static void e(Object message) {
        log(Log.ERROR, message);
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, caller() + ": " + format(format, args));
    }

    private static void log(int priority, Object message) {
        // A Throwable is logged with its full stack trace, and any other object by string
        // concatenation, so null prints as "null".
        if (message instanceof Throwable) {
            Log.println(priority, TAG, caller() + ": " + Log.getStackTraceString((Throwable) message));
        } else {
            Log.println(priority, TAG, caller() + ": " + message);
        }
    }

    private static String format(String format, Object... args) {
        // With no arguments the pattern is returned unparsed, so a literal "%" in a plain message
        // is kept as is.
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    private static String caller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (StackTraceElement element : trace) {
            // Every Debug frame is skipped, so for example "com.qualadex.android.QuizUtils" with
            // method checkForQuizStart yields "QuizUtils.checkForQuizStart".
            if (!Debug.class.getName().equals(element.getClassName())) {
                String className = element.getClassName();
                return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName();
            }
        }
        return "";
    }
}
