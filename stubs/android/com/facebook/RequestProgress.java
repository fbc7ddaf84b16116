// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls. Counts the bytes of one request.
package com.facebook;

public class RequestProgress {
    private final GraphRequest request;
    private long progress;
    private boolean completed;

    public RequestProgress(GraphRequest request) {
        this.request = request;
    }

    public void addProgress(long size) {
        progress += size;
    }

    public void complete() {
        completed = true;
    }

    public long getProgress() {
        return progress;
    }

    public boolean isCompleted() {
        return completed;
    }
}
