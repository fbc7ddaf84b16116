// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls.
package com.facebook;

public class GraphResponse {
    private final GraphRequest request;
    private final String error;

    public GraphResponse(GraphRequest request, String error) {
        this.request = request;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public String getError() {
        return error;
    }
}
