// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls. Only the automatic event logging setting is kept (in memory); nothing is sent anywhere.
package com.facebook;

public final class FacebookSdk {
    private static volatile boolean autoLogAppEventsEnabled = true;
    private static volatile long onProgressThreshold = 65536;

    private FacebookSdk() {
    }

    /**
     * Ignored here, unlike the Facebook SDK, which keeps this setting.
     */
    public static void setAutoInitEnabled(boolean flag) {
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean flag) {
    }

    public static void setCodelessDebugLogEnabled(boolean flag) {
    }

    public static long getOnProgressThreshold() {
        return onProgressThreshold;
    }
}
