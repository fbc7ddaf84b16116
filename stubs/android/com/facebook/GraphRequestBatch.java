// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls.
package com.facebook;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch extends ArrayList<GraphRequest> {
    private final List<Callback> callbacks = new ArrayList<>();
    private Handler callbackHandler;

    public List<Callback> getCallbacks() {
        return callbacks;
    }

    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public Handler getCallbackHandler() {
        return callbackHandler;
    }

    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    public interface OnProgressCallback extends Callback {
        void onProgress(GraphRequestBatch batch, long current, long max);
    }
}
