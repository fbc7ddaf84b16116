// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls. Runs the batch on the calling thread.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GraphRequestAsyncTask {
    private final List<GraphRequest> requests;

    GraphRequestAsyncTask(Collection<GraphRequest> requests) {
        this.requests = new ArrayList<>(requests);
    }

    /**
     * Runs synchronously, unlike the SDK's AsyncTask.
     */
    GraphRequestAsyncTask execute() {
        GraphRequest.executeBatchAndWait(requests);
        return this;
    }
}
