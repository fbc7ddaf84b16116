// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls. There is no Graph API here: every request of a batch gets an empty response.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GraphRequest {
    /**
     * Sends nothing, unlike the Facebook SDK.
     */
    public static List<GraphResponse> executeBatchAndWait(Collection<GraphRequest> requests) {
        List<GraphResponse> responses = new ArrayList<>();
        for (GraphRequest request : requests) {
            responses.add(new GraphResponse());
        }
        return responses;
    }

    public static GraphRequestAsyncTask executeBatchAsync(Collection<GraphRequest> requests) {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(requests);
        task.execute();
        return task;
    }
}
