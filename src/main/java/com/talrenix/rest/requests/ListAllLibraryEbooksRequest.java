/*
 * Carries the token, source id, timestamp and signature for listing library ebooks, exposed as a
 * parameter map.
 */
package com.talrenix.rest.requests;

import java.util.HashMap;
import java.util.Map;

public class ListAllLibraryEbooksRequest {

    private String token;
    private String idSource;
    private String timestamp;
    private String signature;


    public ListAllLibraryEbooksRequest(String token, String idSource, String timestamp, String signature) {
        this.token = token;
        this.idSource = idSource;
        this.timestamp = timestamp;
        this.signature = signature;
    }

    public Map<String, String> getRequestAsMap() {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("idsource", idSource);
        map.put("timestamp", timestamp);
        map.put("signature", signature);
        return map;
    }

    /**
     * Leaves every field null, so getRequestAsMap then returns four null values.
     */
    public ListAllLibraryEbooksRequest() {
    }
}
