// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls. An object whose callback threw once is marked crashing and skipped afterwards.
package com.facebook.internal.instrument.crashshield;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class CrashShieldHandler {
    private static final Set<Object> crashingObjects = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));
    private static volatile boolean enabled;

    private CrashShieldHandler() {
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isObjectCrashing(Object o) {
        return crashingObjects.contains(o);
    }

    public static void handleThrowable(Throwable e, Object o) {
        if (!enabled) {
            throw new RuntimeException(e);
        }
        crashingObjects.add(o);
    }
}
