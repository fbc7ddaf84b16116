// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls. No callback or handler is ever set on a batch here.
package com.facebook;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch extends ArrayList<GraphRequest> {
    private final List<Callback> callbacks = new ArrayList<>();

    public List<Callback> getCallbacks() {
        return callbacks;
    }

    public Handler getCallbackHandler() {
        return null;
    }

    public interface Callback {
    }

    public interface OnProgressCallback extends Callback {
        void onProgress(GraphRequestBatch batch, long current, long max);
    }
}
