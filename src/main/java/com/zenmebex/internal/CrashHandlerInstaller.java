/*
 * Swaps the process-wide default uncaught-exception handler for a CrashReporter that wraps the
 * previous one, and can put that previous handler back.
 */
package com.zenmebex.internal;

public final class CrashHandlerInstaller {
    public static final CrashHandlerInstaller instance = new CrashHandlerInstaller();
    private static Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandlerInstaller() {
    }

    public static void install() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(previousHandler));
    }

    public static void restore() {
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = previousHandler;
        // If install never ran, or no handler existed before it, nothing is restored and the
        // current handler stays in place.
        if (uncaughtExceptionHandler == null) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }
}
