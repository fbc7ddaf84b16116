// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls. The progress of one request, which nothing reads here.
package com.facebook;

public class RequestProgress {
    /**
     * Counts nothing, unlike the SDK.
     */
    public void addProgress(long size) {
    }

    public void complete() {
    }
}
