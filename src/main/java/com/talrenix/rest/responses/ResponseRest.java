/*
 * Generic envelope that pairs a header with a typed body. Its status checks read the header code,
 * and jsonResponse rebuilds the pair as an org.json object.
 */
package com.talrenix.rest.responses;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResponseRest<T> {

    private TalrenixHeader header;
    private T body;

    /**
     * Throws NullPointerException when no header was parsed, and so do both status checks.
     */
    public int getResponseCode() {
        return header.getCode();
    }

    public boolean isSessionExpired() {
        return (getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED);
    }

    /**
     * Any code under 300 counts as success, e.g. 200 or 204, while 301 or 401 do not.
     */
    public boolean isSuccessful() {
        return (getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE);
    }

    public JSONObject jsonResponse() {
        JSONObject headerObject = null;

        // Without a header, headerObject stays null and is put into the map as such, in place of
        // the message, code and body type object.
        if (getHeader() != null) {
            Map<String, Object> mapHeader = new HashMap<>();
            mapHeader.put("message", getHeader().getMessage());
            mapHeader.put("code", getHeader().getCode());
            mapHeader.put("bodyType", getHeader().getBodyType());
            headerObject = new JSONObject(mapHeader);
        }

        Map<String, Object> mapResponse = new HashMap<>();
        mapResponse.put("body", getBody());
        mapResponse.put("header", headerObject);

        return new JSONObject(mapResponse);
    }

    @Override
    public String toString() {
        return "Header: " + ((header != null) ? header.toString() : "null") + "\n" +
                "Body: " + ((body != null) ? body.toString() : "null");
    }

    public T getBody() {
        return body;
    }

    public TalrenixHeader getHeader() {
        return header;
    }
}
