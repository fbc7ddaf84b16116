/*
 * Authenticates by synchronizing the session manager singleton's data session, rethrowing any
 * failure unchecked.
 */
package com.talrenix.rest;

import com.talrenix.utils.SessionManager;

public class StreamingAuthenticator implements Authenticator {

    @Override
    public void authenticate() {
        try {
            SessionManager.getInstance().synchronizeDataSession();
        } catch (Exception ex) {
            // The cause is not chained, so only its message reaches the caller.
            throw new RuntimeException(ex.getMessage());
        }
    }
}
