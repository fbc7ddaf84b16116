// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls. Settings are kept in memory; nothing is sent anywhere.
package com.facebook;

public final class FacebookSdk {
    private static volatile boolean autoInitEnabled = true;
    private static volatile boolean autoLogAppEventsEnabled = true;
    private static volatile boolean advertiserIDCollectionEnabled = true;
    private static volatile boolean codelessDebugLogEnabled = false;
    private static volatile long onProgressThreshold = 65536;

    private FacebookSdk() {
    }

    public static boolean getAutoInitEnabled() {
        return autoInitEnabled;
    }

    public static void setAutoInitEnabled(boolean flag) {
        autoInitEnabled = flag;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    public static boolean getAdvertiserIDCollectionEnabled() {
        return advertiserIDCollectionEnabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean flag) {
        advertiserIDCollectionEnabled = flag;
    }

    public static boolean getCodelessDebugLogEnabled() {
        return codelessDebugLogEnabled;
    }

    public static void setCodelessDebugLogEnabled(boolean flag) {
        codelessDebugLogEnabled = flag;
    }

    public static long getOnProgressThreshold() {
        return onProgressThreshold;
    }
}
