// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls.
package com.facebook.internal.instrument;

public final class ExceptionAnalyzer {
    private static volatile boolean enabled;

    private ExceptionAnalyzer() {
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
