/*
 * Response envelope whose body is a Boolean; success means the header code is exactly 200.
 */
package com.talrenix.rest.responses;

import java.net.HttpURLConnection;

public class SimpleGenericResponse {
    private TalrenixHeader header;
    protected Boolean body;

    public Boolean getBody() {
        return body;
    }

    public TalrenixHeader getHeader() {
        return header;
    }

    /**
     * Requires a non-null header; the body is not checked, so it may be null or false even when
     * this returns true.
     */
    public boolean isSuccessful() {
        return getHeader().getCode() == HttpURLConnection.HTTP_OK;
    }
}
