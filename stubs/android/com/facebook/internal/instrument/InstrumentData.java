// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls.
package com.facebook.internal.instrument;

public final class InstrumentData {
    private InstrumentData() {
    }

    public enum Type {
        Analysis, CrashReport, CrashShield, ThreadCheck
    }
}
