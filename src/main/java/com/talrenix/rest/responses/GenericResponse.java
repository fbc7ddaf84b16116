/*
 * Response with a header and a string-to-string body map; success and session expiry are judged
 * from the header code, and a missing header counts as neither.
 */
package com.talrenix.rest.responses;

import java.net.HttpURLConnection;
import java.util.Map;

public class GenericResponse {
    private TalrenixHeader header;
    private Map<String, String> body;

    /**
     * Only code 401 counts as expired.
     */
    public boolean isSessionExpired() {
        return ((getHeader() != null) && (getHeader().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED));
    }

    public Map<String, String> getBody() {
        return body;
    }

    public TalrenixHeader getHeader() {
        return header;
    }

    /**
     * Only exactly 200 counts as success; 201 or 204 return false.
     */
    public boolean isSuccessful() {
        return ((getHeader() != null) && (getHeader().getCode() == HttpURLConnection.HTTP_OK));
    }

    @Override
    public String toString() {
        return (header != null) ? header.toString() : "null header";
    }
}
