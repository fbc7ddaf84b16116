// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls. The answer to one request of a batch; the app reads nothing of it.
package com.facebook;

public class GraphResponse {
}
