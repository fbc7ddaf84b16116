// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls.
package com.facebook.internal.instrument.errorreport;

public final class ErrorReportHandler {
    private static volatile boolean enabled;

    private ErrorReportHandler() {
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
