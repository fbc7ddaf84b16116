// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls.
package com.facebook;

public interface RequestOutputStream {
    void setCurrentRequest(GraphRequest request);
}
