// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls. Runs the batch on the calling thread and keeps the responses.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GraphRequestAsyncTask {
    private final List<GraphRequest> requests;
    private List<GraphResponse> responses;

    public GraphRequestAsyncTask(Collection<GraphRequest> requests) {
        this.requests = new ArrayList<>(requests);
    }

    GraphRequestAsyncTask execute() {
        responses = GraphRequest.executeBatchAndWait(requests);
        return this;
    }

    public List<GraphResponse> getResponses() {
        return responses;
    }
}
